/*
 * Stand-in for the school portal's subjective exam and answer paper paths (onlineExam/getOnlineExamsV2 and the answer sheet paths): part of the portal stand-in, see Portal.
 * Exams, their question papers and the evaluations come from answer-papers.json; exam dates are
 * its day offsets from the request day; saved uploads are kept in that seed's "uploads".
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

final class AnswerPapers {

    private final JsonObject seed;

    AnswerPapers(Portal portal) throws java.io.IOException {
        seed = Portal.seed("answer-papers.json");
        portal.on("onlineExam/getOnlineExamsV2", (q, host) -> {
            JsonArray exams = new JsonArray();
            for (JsonElement element : seed.getAsJsonArray("exams")) {
                JsonObject exam = element.getAsJsonObject();
                if (exam.get("stdId").getAsString().equals(q.get("stdId"))) {
                    exams.add(row(exam, q.get("ayrYear")));
                }
            }
            return Portal.reply("SUCCESS", exams);
        });
        portal.on("onlineExam/getExamQuestionPaperBinary", (q, host) -> {
            JsonObject exam = exam(q);
            if (exam == null || !exam.has("questionPaper")) {
                return Portal.reply("FAILURE", "No question paper");
            }
            StringBuilder bytes = new StringBuilder();
            for (byte b : Files.readAllBytes(new File("stubs/portal", exam.get("questionPaper").getAsString()).toPath())) {
                bytes.append(bytes.length() == 0 ? "" : ",").append(b);
            }
            return Portal.reply("SUCCESS", bytes.toString());
        });
        portal.on("onlineExam/saveUploadedExamPapers", (q, host) -> {
            if (exam(q) == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject upload = upload(q);
            if (upload == null) {
                upload = new JsonObject();
                for (String key : new String[]{"stuId", "exmId", "subId"}) {
                    upload.addProperty(key, q.get(key));
                }
                upload.addProperty("links", "");
                seed.getAsJsonArray("uploads").add(upload);
            }
            String links = upload.get("links").getAsString();
            upload.addProperty("links", links.isEmpty() ? q.get("csLinks") : links + "," + q.get("csLinks"));
            upload.addProperty("comment", q.get("stuComment"));
            return Portal.reply("SUCCESS", null);
        });
        portal.on("onlineExam/getUploadedAnswerSheetsForExam", (q, host) -> {
            JsonObject upload = upload(q);
            return Portal.reply("SUCCESS", upload == null ? "" : upload.get("links").getAsString());
        });
        portal.on("onlineExam/getEvaluatedAnswerSheetsWithMarksForExam", (q, host) -> {
            JsonObject student = portal.student(q.get("stuId"));
            if (student == null || exam(q) == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject result = new JsonObject();
            boolean feesPending = student.get("feesPending").getAsString().equals("Y");
            result.addProperty("feesPaid", feesPending ? "N" : "Y");
            result.addProperty("message", feesPending ? student.get("feesPendingMessage").getAsString() : "");
            result.addProperty("totalMarks", 0);
            result.add("data", new JsonArray());
            for (JsonElement element : seed.getAsJsonArray("evaluations")) {
                JsonObject evaluation = element.getAsJsonObject();
                if (evaluation.get("stuId").getAsString().equals(q.get("stuId"))
                        && evaluation.get("exmId").getAsString().equals(q.get("exmId"))) {
                    result.add("totalMarks", evaluation.get("totalMarks"));
                    result.add("data", evaluation.get("sheets"));
                }
            }
            JsonArray reply = Portal.reply("SUCCESS", null);
            reply.add(result);
            return reply;
        });
    }

    /** An exam as the list gives it: its dates are the seed's day offsets from today. */
    private static JsonObject row(JsonObject exam, String ayrYear) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"stdId", "divId", "subId", "exmId", "subName", "exmName", "exmType",
                "exmMaxMarks", "exmMinPassingMarks", "lvlExamYn", "displayEvaluatedAnsSheet"}) {
            row.add(key, exam.get(key));
        }
        row.addProperty("ayrYear", ayrYear);
        LocalDate today = LocalDate.now();
        row.addProperty("exmDuration", today.plusDays(exam.get("startDay").getAsInt()) + "@" + today.plusDays(exam.get("endDay").getAsInt()));
        row.add("exmStartTimeEndTime", exam.get("times"));
        row.addProperty("exmQuestionPaperLink", "");
        row.addProperty("exmAllowDownloadingQuestionPaper", exam.has("questionPaper") ? "Y" : "N");
        row.addProperty("exmAllowUploadAnswerPaper", "Y");
        return row;
    }

    private JsonObject exam(Map<String, String> q) {
        for (JsonElement element : seed.getAsJsonArray("exams")) {
            JsonObject exam = element.getAsJsonObject();
            if (exam.get("exmId").getAsString().equals(q.get("exmId")) && exam.get("subId").getAsString().equals(q.get("subId"))) {
                return exam;
            }
        }
        return null;
    }

    private JsonObject upload(Map<String, String> q) {
        for (JsonElement element : seed.getAsJsonArray("uploads")) {
            JsonObject upload = element.getAsJsonObject();
            if (upload.get("stuId").getAsString().equals(q.get("stuId")) && upload.get("exmId").getAsString().equals(q.get("exmId"))
                    && upload.get("subId").getAsString().equals(q.get("subId"))) {
                return upload;
            }
        }
        return null;
    }
}
