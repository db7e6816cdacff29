/*
 * Stand-in for the school portal's live lecture paths (lecture/*): part of the portal stand-in, see Portal.
 * The day's lectures of a student's class come from lectures.json, their times set from the request
 * time; joins are recorded on the student's entry in the seed (lectureAttendance).
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

final class Lectures {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    Lectures(Portal portal) throws IOException {
        JsonObject seed = Portal.seed("lectures.json");
        // std carries the student's asset id and div the academic year, as the app sends them.
        portal.on("lecture/getLiveLecturesStudent", (q, host) -> {
            JsonObject student = portal.student(q.get("std"));
            if (student == null || !student.get("ayrYear").getAsString().equals(q.get("div"))) {
                return Portal.reply("FAILURE", null);
            }
            JsonArray lectures = new JsonArray();
            int now = LocalTime.now().toSecondOfDay();
            for (JsonElement element : seed.getAsJsonArray("lectures")) {
                JsonObject lecture = element.getAsJsonObject().deepCopy();
                if (LocalDate.now().toString().equals(q.get("date"))
                        && lecture.get("school").equals(student.get("school"))
                        && lecture.get("stdId").equals(student.get("stdId")) && lecture.get("divId").equals(student.get("divId"))) {
                    lecture.remove("school");
                    int start = now + 60 * lecture.remove("startsInMinutes").getAsInt();
                    lecture.addProperty("startTime", time(start));
                    lecture.addProperty("endTime", time(start + 60 * lecture.remove("minutes").getAsInt()));
                    lectures.add(lecture);
                }
            }
            return Portal.reply("SUCCESS", lectures);
        });
        portal.on("lecture/saveLectureAttd", (q, host) -> {
            JsonObject student = portal.student(q.get("stuId"));
            if (student == null || !student.get("ayrYear").getAsString().equals(q.get("ayrYear"))) {
                return Portal.reply("FAILURE", "Attendance could not be marked.");
            }
            if (!student.has("lectureAttendance")) {
                student.add("lectureAttendance", new JsonArray());
            }
            JsonObject attendance = new JsonObject();
            for (String key : new String[]{"date", "stdId", "divId", "subId", "prdId", "tepPrdIndex", "stfId", "startTime", "endTime", "joinDateTime"}) {
                attendance.addProperty(key, q.get(key));
            }
            student.getAsJsonArray("lectureAttendance").add(attendance);
            return Portal.reply("SUCCESS", "Attendance marked at " + q.get("joinDateTime").substring(11) + ".");
        });
    }

    /** A second of the day as HH:mm:ss, kept within the day. */
    private static String time(int second) {
        return LocalTime.ofSecondOfDay(Math.max(0, Math.min(86399, second))).format(TIME);
    }
}
