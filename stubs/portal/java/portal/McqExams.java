/*
 * Stand-in for the school portal's MCQ exam paths (onlineExam/getMCQExams, getMCQsWithAnswers, saveMCQsAnswers): part of the portal stand-in, see Portal.
 * Answers from stubs/portal/mcq.json: the exams of each standard, whose dates are given in days from the day the list
 * is asked for (startDay, endDay), each with its paper; the answers sent are kept under "results", one per student and exam.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;

final class McqExams {

    private final JsonObject data;

    McqExams(Portal portal) throws IOException {
        data = Portal.seed("mcq.json");
        portal.on("onlineExam/getMCQExams", (q, host) -> {
            LocalDate today = LocalDate.now();
            JsonArray exams = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("exams")) {
                JsonObject exam = element.getAsJsonObject();
                if (exam.get("stdId").getAsString().equals(q.get("stdId"))) {
                    JsonObject row = exam.deepCopy();
                    row.remove("startDay");
                    row.remove("endDay");
                    row.remove("paper");
                    row.addProperty("exmDuration", today.plusDays(exam.get("startDay").getAsLong()) + "@"
                            + today.plusDays(exam.get("endDay").getAsLong()));
                    JsonObject result = result(q.get("stuId"), exam.get("exmId").getAsString());
                    row.addProperty("exmMarksEnteredDate", result == null ? "" : result.get("marksEnteredDate").getAsString());
                    exams.add(row);
                }
            }
            return Portal.reply("SUCCESS", exams);
        });
        portal.on("onlineExam/getMCQsWithAnswers", (q, host) -> {
            JsonObject exam = exam(q.get("exmId"), q.get("subId"));
            if (exam == null) {
                return Portal.reply("FAILURE", "No question paper found for this exam");
            }
            if (result(q.get("stuId"), q.get("exmId")) != null) {
                return Portal.reply("FAILURE", "Already Appeared for Exam");
            }
            JsonArray papers = new JsonArray();
            papers.add(exam.get("paper"));
            return Portal.reply("SUCCESS", papers);
        });
        portal.on("onlineExam/saveMCQsAnswers", (q, host) -> {
            if (exam(q.get("exmId"), q.get("subId")) == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject result = result(q.get("stuId"), q.get("exmId"));
            if (result == null) {
                result = new JsonObject();
                data.getAsJsonArray("results").add(result);
            }
            for (String key : new String[]{"stuId", "exmId", "subId", "qphId", "qprId", "examTime", "startTime", "endTime", "score"}) {
                result.addProperty(key, q.get(key));
            }
            result.add("answers", JsonParser.parseString(q.get("quesAnsArray")));
            result.addProperty("marksEnteredDate", LocalDate.now().toString());
            return Portal.reply("SUCCESS", null);
        });
    }

    private JsonObject exam(String exmId, String subId) {
        for (JsonElement element : data.getAsJsonArray("exams")) {
            JsonObject exam = element.getAsJsonObject();
            if (exam.get("exmId").getAsString().equals(exmId) && exam.get("subId").getAsString().equals(subId)) {
                return exam;
            }
        }
        return null;
    }

    /** The answers that this student sent for this exam, or null. */
    private JsonObject result(String stuId, String exmId) {
        for (JsonElement element : data.getAsJsonArray("results")) {
            JsonObject result = element.getAsJsonObject();
            if (result.get("stuId").getAsString().equals(stuId) && result.get("exmId").getAsString().equals(exmId)) {
                return result;
            }
        }
        return null;
    }
}
