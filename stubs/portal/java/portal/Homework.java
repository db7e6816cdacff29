/*
 * Stand-in for the school portal's homework paths (homework/*): part of the portal stand-in, see Portal.
 * The homework comes from homework.json, its dates are that seed's day offsets from the request
 * day; each student's status, uploads and evaluation are the seed's "submissions" (none: "A").
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

final class Homework {

    private final JsonObject seed;

    Homework(Portal portal) throws java.io.IOException {
        seed = Portal.seed("homework.json");
        portal.on("homework/getHomeworkV1", (q, host) -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : seed.getAsJsonArray("homework")) {
                JsonObject homework = element.getAsJsonObject();
                if (homework.get("stdId").getAsString().equals(q.get("std")) && homework.get("divId").getAsString().equals(q.get("div"))) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"hwkId", "stdId", "divId", "subName", "hwkTitle", "hwkDesc", "hwkTypeHsro", "hwkUrl"}) {
                        row.add(key, homework.get(key));
                    }
                    row.addProperty("ayrYear", q.get("ayr"));
                    row.addProperty("hwkDateAssign", LocalDate.now().plusDays(homework.get("assignDay").getAsInt()).toString());
                    row.addProperty("dueDate", LocalDate.now().plusDays(homework.get("dueDay").getAsInt()).toString());
                    JsonObject submission = submission(q.get("stu"), homework.get("hwkId").getAsString());
                    row.addProperty("status", submission == null ? "A" : submission.get("status").getAsString());
                    list.add(row);
                }
            }
            return Portal.reply("SUCCESS", list);
        });
        portal.on("homework/saveUploadedHomeworkPapers", (q, host) -> {
            if (homework(q.get("hwkId")) == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject submission = submission(q.get("stuId"), q.get("hwkId"));
            if (submission == null) {
                submission = new JsonObject();
                submission.addProperty("stuId", q.get("stuId"));
                submission.addProperty("hwkId", q.get("hwkId"));
                submission.addProperty("links", "");
                seed.getAsJsonArray("submissions").add(submission);
            }
            String links = submission.get("links").getAsString();
            submission.addProperty("links", links.isEmpty() ? q.get("csLinks") : links + "," + q.get("csLinks"));
            submission.addProperty("comment", q.get("stuComment"));
            submission.addProperty("status", "S");
            return Portal.reply("SUCCESS", null);
        });
        portal.on("homework/getUploadedAnswerSheetsForHomework", (q, host) -> {
            JsonObject submission = submission(q.get("stuId"), q.get("hwkId"));
            return Portal.reply("SUCCESS", submission == null ? "" : submission.get("links").getAsString());
        });
        portal.on("homework/getEvaluatedAnswerSheetsForHomework", (q, host) -> {
            JsonObject submission = submission(q.get("stuId"), q.get("hwkId"));
            JsonObject evaluation = new JsonObject();
            for (String key : new String[]{"evaluatedUrls", "teacherRemarks", "marks", "grades"}) {
                evaluation.addProperty(key, submission != null && submission.has(key) ? submission.get(key).getAsString() : "");
            }
            return Portal.reply("SUCCESS", evaluation);
        });
    }

    private JsonObject homework(String hwkId) {
        for (JsonElement element : seed.getAsJsonArray("homework")) {
            if (element.getAsJsonObject().get("hwkId").getAsString().equals(hwkId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject submission(String stuId, String hwkId) {
        for (JsonElement element : seed.getAsJsonArray("submissions")) {
            JsonObject submission = element.getAsJsonObject();
            if (submission.get("stuId").getAsString().equals(stuId) && submission.get("hwkId").getAsString().equals(hwkId)) {
                return submission;
            }
        }
        return null;
    }
}
