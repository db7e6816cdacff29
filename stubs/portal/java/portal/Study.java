/*
 * Stand-in for the school portal's study material paths (subject/*, elearningContentsWs/*): part of the portal stand-in, see Portal.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class Study {

    private final JsonObject data;

    Study(Portal portal) throws IOException {
        data = Portal.seed("study.json");
        portal.on("subject/getAcademicStdSubForStu", (q, host) -> {
            JsonArray subjects = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("subjects")) {
                JsonObject subject = element.getAsJsonObject();
                if (subject.get("std").getAsString().equals(q.get("std"))) {
                    JsonObject row = new JsonObject();
                    row.add("subId", subject.get("subId"));
                    row.add("subName", subject.get("subName"));
                    subjects.add(row);
                }
            }
            return Portal.reply("SUCCESS", subjects);
        });
        portal.on("subject/getAcademicStdSubLinks", (q, host) -> {
            JsonObject subject = subject(q);
            if (subject == null || subject.get("subBookUrl").getAsString().isEmpty()) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject links = new JsonObject();
            links.add("subBookUrl", subject.get("subBookUrl"));
            links.add("subBookName", subject.get("subBookName"));
            JsonArray list = new JsonArray();
            list.add(links);
            return Portal.reply("SUCCESS", list);
        });
        portal.on("elearningContentsWs/getElearningContentsByStdV1", (q, host) -> {
            JsonObject subject = subject(q);
            if (subject == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonArray contents = new JsonArray();
            for (JsonElement element : subject.getAsJsonArray("contents")) {
                JsonObject content = element.getAsJsonObject().deepCopy();
                content.add("subId", subject.get("subId"));
                content.add("subName", subject.get("subName"));
                contents.add(content);
            }
            return Portal.reply("SUCCESS", contents);
        });
    }

    /** The seeded subject that the query's standard and subject ids name, or null. */
    private JsonObject subject(Map<String, String> q) {
        for (JsonElement element : data.getAsJsonArray("subjects")) {
            JsonObject subject = element.getAsJsonObject();
            if (subject.get("std").getAsString().equals(q.get("std")) && subject.get("subId").getAsString().equals(q.get("sub"))) {
                return subject;
            }
        }
        return null;
    }
}
