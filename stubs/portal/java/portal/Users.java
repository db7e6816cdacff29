/*
 * Stand-in for the school portal's account paths (users/*, institute/getAwsS3Credentials): part of
 * the portal stand-in, see Portal.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class Users {

    private final Portal portal;

    Users(Portal portal) {
        this.portal = portal;
        portal.on("users/authenticateUserV1", (q, host) -> {
            for (JsonElement element : portal.data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("school").getAsString().equalsIgnoreCase(q.get("login"))
                        && host.equals(portal.data.getAsJsonObject("schools").get(q.get("login")).getAsString())
                        && user.get("usrName").getAsString().equals(q.get("usrName"))
                        && hex(user.get("password").getAsString()).equals(q.get("pwd"))) {
                    return Portal.reply("SUCCESS", list(loginData(user)));
                }
            }
            return Portal.reply("FAILURE", null);
        });
        portal.on("users/setAndroidAnalyticsRegIdV1", (q, host) -> {
            JsonObject user = portal.user(q.get("usr"));
            if (user == null) {
                return Portal.reply("FAILURE", null);
            }
            user.addProperty("androidId", q.get("androidId"));
            return Portal.reply("SUCCESS", null);
        });
        portal.on("users/getUserInfoV1", (q, host) -> {
            JsonObject user = portal.user(q.get("usrId"));
            if (user == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"usrAssetName", "stdId", "divId"}) {
                info.add(key, user.get(key));
            }
            return Portal.reply("SUCCESS", info);
        });
        portal.on("users/isUserEnabled", (q, host) -> {
            JsonObject user = portal.user(q.get("usrId"));
            JsonObject enabled = new JsonObject();
            enabled.addProperty("usrEnabled", user != null && user.get("enabled").getAsBoolean());
            return Portal.reply("SUCCESS", enabled);
        });
        portal.on("users/setLatestLoginParameterVersion2", (q, host) -> {
            JsonObject user = portal.user(q.get("usrId"));
            if (user == null) {
                return Portal.reply("FAILURE", null);
            }
            JsonObject params = loginData(user);
            params.add("feesPending", user.get("feesPending"));
            params.addProperty("feesPendingMessage", user.has("feesPendingMessage") ? user.get("feesPendingMessage").getAsString() : "");
            return Portal.reply("SUCCESS", list(params));
        });
        portal.on("users/changePwdV2", (q, host) -> {
            JsonObject user = portal.user(q.get("usrId"));
            if (user == null || !user.get("password").getAsString().equals(q.get("old_password"))
                    || !q.get("new_password").equals(q.get("confirm_password"))) {
                return Portal.reply("FAILURE", null);
            }
            user.addProperty("password", q.get("new_password"));
            return Portal.reply("SUCCESS", null);
        });
        portal.on("users/forgotPassword", (q, host) -> {
            for (JsonElement element : portal.data.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("email").getAsString().equalsIgnoreCase(q.get("emailId"))
                        && user.get("usrName").getAsString().equalsIgnoreCase(q.get("userName"))
                        && user.get("school").getAsString().equalsIgnoreCase(q.get("dscCode"))) {
                    return Portal.reply("SUCCESS", null);
                }
            }
            return Portal.reply("FAILURE", null);
        });
        portal.on("institute/getAwsS3Credentials", (q, host) -> {
            JsonObject keys = portal.data.getAsJsonObject("s3").deepCopy();
            keys.addProperty("status", "SUCCESS");
            return keys;
        });
    }

    /** The ids that the login reply carries and every screen reads back from it. */
    private JsonObject loginData(JsonObject user) {
        JsonObject params = portal.data.getAsJsonObject("organisation").deepCopy();
        for (String key : new String[]{"usrId", "usrName", "ugpId", "ayrYear", "assetId1"}) {
            params.add(key, user.get(key));
        }
        return params;
    }

    private static JsonArray list(JsonElement element) {
        JsonArray list = new JsonArray();
        list.add(element);
        return list;
    }

    /** The form in which LoginActivity sends the password: lower-case hex of its bytes. */
    private static String hex(String password) {
        StringBuilder hex = new StringBuilder();
        for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
