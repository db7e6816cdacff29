/*
 * Stand-in for the school portal's timeline paths (timeline/*): part of the portal stand-in, see Portal.
 * A student's entries come from stubs/portal/timeline.json; opening one and marking it read change them.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Timeline {

    private final JsonArray entries;

    Timeline(Portal portal) throws java.io.IOException {
        entries = Portal.seed("timeline.json").getAsJsonArray("entries");
        portal.on("timeline/getTimelineDetails", (q, host) -> {
            JsonArray list = new JsonArray();
            for (JsonElement entry : entries) {
                if (entry.getAsJsonObject().get("stuId").getAsString().equals(q.get("stuId"))
                        && entry.getAsJsonObject().get("tilReadYn").getAsString().equals(q.get("tilReadYn"))) {
                    list.add(entry);
                }
            }
            return Portal.reply("SUCCESS", list);
        });
        portal.on("timeline/saveSystemHandledReadFlag", (q, host) -> {
            JsonObject entry = entry(q);
            if (entry == null) {
                return Portal.reply("FAILURE", null);
            }
            entry.addProperty("tilOpenedReadYn", "Y");
            return Portal.reply("SUCCESS", null);
        });
        portal.on("timeline/saveTimelineDetails", (q, host) -> {
            JsonObject entry = entry(q);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", entry == null ? "failure" : "success");
            if (entry != null) {
                entry.addProperty("tilReadYn", q.get("tilReadYn"));
            }
            return reply;
        });
    }

    /** The entry that a save call names by its student, month and id, or null. */
    private JsonObject entry(Map<String, String> q) {
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("stuId").getAsString().equals(q.get("stuId"))
                    && entry.get("yearMonthId").getAsString().equals(q.get("yearMonthId"))
                    && entry.get("tilId").getAsString().equals(q.get("tilId"))) {
                return entry;
            }
        }
        return null;
    }
}
