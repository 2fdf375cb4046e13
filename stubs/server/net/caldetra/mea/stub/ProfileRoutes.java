// Part of the backend replacement (see BackendServer.java): the user's profile and account.
// A profile save takes the profile's fields (a picture as Base64 becomes a data address, "" deletes
// it) and its field values; a convention save also takes the privacy choices and the matchmaking
// tags for that convention, keeping those that it does not send. A new user finishes the setup of
// a mail link without a session: the setup token comes as "mail;token" in personEmail. User names
// and e-mail addresses are unique, new passwords must differ from the current one and not be weak.
// Answers are the saved profile.
package net.caldetra.mea.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void add(BackendServer s) {
        s.route("POST", "/user/profile", r -> saveProfile(s, r, null));
        s.route("POST", "/conventions/(\\d+)/profile", r -> saveProfile(s, r, Long.valueOf(r.param(1))));
        s.route("POST", "/user/account", r -> changeAccount(s, r));
        s.route("POST", "/user/account/delete", r -> deleteAccount(s, r));
    }

    private static BackendServer.Res saveProfile(BackendServer s, BackendServer.Req r, Long conventionId) {
        JsonObject user = s.sessionUser(r);
        JsonObject setup = user != null || conventionId != null ? null : setupOf(s, BackendServer.str(r.body(), "personEmail"));
        if (setup != null) user = s.users.get(setup.get("username").getAsString());
        if (user == null) return BackendServer.error(401, "session_expired", "The session has expired.");
        if (conventionId != null && !mayEnter(s, user, conventionId)) {
            return BackendServer.error(404, "unknown_convention", "No such convention.");
        }
        JsonObject body = r.body();

        String name = BackendServer.str(user, "username");
        String newName = BackendServer.str(body, "username");
        boolean rename = newName != null && !newName.trim().isEmpty() && !newName.trim().equals(name);
        if (rename && s.users.containsKey(newName.trim())) return usernameTaken(s, newName.trim());

        String personEmail = BackendServer.str(body, "personEmail");
        if (personEmail != null && personEmail.contains(";")) personEmail = personEmail.substring(0, personEmail.indexOf(';'));
        if (personEmail != null && !personEmail.trim().isEmpty() && mailUsedByOther(s, user, personEmail.trim())) {
            return BackendServer.error(409, "mail_exists", "mail already exists");
        }

        String password = BackendServer.str(body, "password");
        if (password != null && !password.isEmpty()) {
            BackendServer.Res refused = checkNewPassword(s, user, password);
            if (refused != null) return refused;
            if (!password.equals(BackendServer.str(body, "passwordConfirm"))) {
                return BackendServer.error(400, "password_mismatch", "The passwords differ.");
            }
        }

        // all checks passed: take the changes
        if (setup != null) setup.addProperty("done", true);
        if (password != null && !password.isEmpty()) user.addProperty("password", password);
        if (rename) renameUser(s, name, newName.trim());
        for (String key : new String[]{"firstName", "lastName", "personTitle"}) {
            if (body.has(key)) user.add(key, body.get(key));
        }
        if (personEmail != null) user.addProperty("personEmail", personEmail.trim());
        if (body.has("photo") && !body.get("photo").isJsonNull()) takePhoto(user, body.get("photo").getAsString());
        if (body.has("meta") && body.get("meta").isJsonArray()) takeMeta(user, body.getAsJsonArray("meta"));
        if (conventionId == null) {
            user.addProperty("needGlobalSetup", false);
        } else {
            JsonObject part = conventionProfiles(user).has(String.valueOf(conventionId))
                    ? conventionProfiles(user).getAsJsonObject(String.valueOf(conventionId)) : new JsonObject();
            for (String key : new String[]{"emailFlag", "chat", "visible", "hasTags", "searchTags"}) {
                if (body.has(key) && !body.get(key).isJsonNull()) part.add(key, body.get(key));
            }
            conventionProfiles(user).add(String.valueOf(conventionId), part);
            JsonObject userProfile = new JsonObject();
            userProfile.addProperty("conventionId", conventionId);
            for (String key : new String[]{"emailFlag", "chat", "visible"}) {
                if (part.has(key)) userProfile.add(key, part.get(key));
            }
            user.add("userProfile", userProfile);
        }
        return BackendServer.ok(answer(s, user, conventionId));
    }

    /** The validated, unfinished registration of a mail link that personEmail "mail;token" names. */
    private static JsonObject setupOf(BackendServer s, String personEmail) {
        int i = personEmail == null ? -1 : personEmail.indexOf(';');
        JsonObject setup = i < 0 ? null : s.setupTokens.get(personEmail.substring(i + 1));
        if (setup == null || !setup.get("used").getAsBoolean() || setup.has("done")) return null;
        JsonObject user = s.users.get(setup.get("username").getAsString());
        return user != null && personEmail.substring(0, i).equalsIgnoreCase(BackendServer.str(user, "email")) ? setup : null;
    }

    /** Changes user name, e-mail address and password; each change needs the current password. */
    private static BackendServer.Res changeAccount(BackendServer s, BackendServer.Req r) {
        JsonObject user = s.sessionUser(r);
        if (user == null) return BackendServer.error(401, "session_expired", "The session has expired.");
        JsonObject body = r.body();
        String current = BackendServer.str(body, "currentPassword");
        if (current == null || !current.equals(BackendServer.str(user, "password"))) {
            return BackendServer.error(400, "wrong_password", "The current password is wrong.");
        }
        String name = BackendServer.str(user, "username");
        String newName = BackendServer.str(body, "newUsername");
        boolean rename = newName != null && !newName.trim().isEmpty() && !newName.trim().equals(name);
        if (rename && s.users.containsKey(newName.trim())) return usernameTaken(s, newName.trim());
        String newEmail = BackendServer.str(body, "newEmail");
        if (newEmail != null) {
            if (!newEmail.contains("@")) return BackendServer.error(400, "invalid_email", "Please enter a valid e-mail address.");
            if (mailUsedByOther(s, user, newEmail.trim())) return BackendServer.error(409, "mail_exists", "mail already exists");
        }
        String newPassword = BackendServer.str(body, "newPassword");
        if (newPassword != null) {
            BackendServer.Res refused = checkNewPassword(s, user, newPassword);
            if (refused != null) return refused;
        }

        if (newPassword != null) user.addProperty("password", newPassword);
        if (newEmail != null) user.addProperty("email", newEmail.trim());
        if (rename) renameUser(s, name, newName.trim());
        return BackendServer.ok(answer(s, user, null));
    }

    private static BackendServer.Res deleteAccount(BackendServer s, BackendServer.Req r) {
        JsonObject user = s.sessionUser(r);
        if (user == null) return BackendServer.error(401, "session_expired", "The session has expired.");
        if (!String.valueOf(BackendServer.str(user, "password")).equals(r.form.get("password"))) {
            return BackendServer.error(409, "authentication_failed", "The password is wrong.");
        }
        String name = BackendServer.str(user, "username");
        s.users.remove(name);
        s.sessions.values().removeIf(name::equals);
        s.refreshTokens.values().removeIf(name::equals);
        return BackendServer.status("deleted", null);
    }

    // ---- rules ----

    private static BackendServer.Res checkNewPassword(BackendServer s, JsonObject user, String password) {
        if (password.equals(BackendServer.str(user, "password"))) {
            return BackendServer.error(424, "password_policy", "password already used");
        }
        boolean weak = password.length() < 8;
        for (JsonElement w : s.seed.getAsJsonArray("weakPasswords")) {
            if (w.getAsString().equalsIgnoreCase(password)) weak = true;
        }
        return weak ? BackendServer.error(424, "password_policy", "not dictionary attack safe") : null;
    }

    private static BackendServer.Res usernameTaken(BackendServer s, String name) {
        int n = 1;
        while (s.users.containsKey(name + n)) n++;
        JsonObject body = new JsonObject();
        body.addProperty("code", "username_taken");
        body.addProperty("message", "username already exists");
        body.addProperty("suggestion", name + n);
        return new BackendServer.Res(409, body);
    }

    private static boolean mailUsedByOther(BackendServer s, JsonObject user, String mail) {
        for (JsonObject other : s.users.values()) {
            if (other == user) continue;
            if (mail.equalsIgnoreCase(BackendServer.str(other, "email")) || mail.equalsIgnoreCase(BackendServer.str(other, "personEmail"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean mayEnter(BackendServer s, JsonObject user, long conventionId) {
        for (JsonElement c : s.seed.getAsJsonArray("conventions")) {
            JsonObject convention = c.getAsJsonObject();
            if (convention.get("id").getAsLong() != conventionId) continue;
            return convention.get("is_public").getAsBoolean() || user.getAsJsonArray("conventions").contains(convention.get("id"));
        }
        return false;
    }

    // ---- changes ----

    private static void renameUser(BackendServer s, String oldName, String newName) {
        JsonObject user = s.users.remove(oldName);
        user.addProperty("username", newName);
        s.users.put(newName, user);
        for (Map.Entry<String, String> e : s.sessions.entrySet()) if (e.getValue().equals(oldName)) e.setValue(newName);
        for (Map.Entry<String, String> e : s.refreshTokens.entrySet()) if (e.getValue().equals(oldName)) e.setValue(newName);
    }

    private static void takePhoto(JsonObject user, String photo) {
        if (photo.isEmpty()) {
            user.remove("photo");
            user.remove("fotoPath");
            return;
        }
        if (!photo.startsWith("data:") && !photo.startsWith("http")) {
            photo = "data:" + (photo.startsWith("/9j/") ? "image/jpeg" : "image/png") + ";base64," + photo;
        }
        user.addProperty("photo", photo);
        user.addProperty("fotoPath", photo);
    }

    /** A value replaces the user's value of the same field in the same convention. */
    private static void takeMeta(JsonObject user, JsonArray values) {
        JsonArray meta = user.has("meta") ? user.getAsJsonArray("meta") : new JsonArray();
        for (JsonElement v : values) {
            JsonObject value = v.getAsJsonObject().deepCopy();
            if (!value.has("fieldId")) continue;
            value.addProperty("personId", BackendServer.str(user, "personId"));
            for (Iterator<JsonElement> it = meta.iterator(); it.hasNext(); ) {
                JsonObject old = it.next().getAsJsonObject();
                if (old.get("fieldId").equals(value.get("fieldId")) && String.valueOf(old.get("conventionId")).equals(String.valueOf(value.get("conventionId")))) {
                    it.remove();
                }
            }
            meta.add(value);
        }
        user.add("meta", meta);
    }

    private static JsonObject conventionProfiles(JsonObject user) {
        if (!user.has("conventionProfiles")) user.add("conventionProfiles", new JsonObject());
        return user.getAsJsonObject("conventionProfiles");
    }

    /** The profile as the app takes it; for a convention with that convention's part and the person's tags there. */
    private static JsonObject answer(BackendServer s, JsonObject user, Long conventionId) {
        JsonObject profile = BackendServer.profile(user);
        profile.remove("conventionProfiles");
        if (conventionId != null) {
            JsonObject part = conventionProfiles(user).getAsJsonObject(String.valueOf(conventionId));
            if (part != null) for (Map.Entry<String, JsonElement> e : part.entrySet()) profile.add(e.getKey(), e.getValue());
            JsonObject persons = s.conventionData(String.valueOf(conventionId), "persons");
            JsonArray hasTags = new JsonArray();
            JsonArray searchTags = new JsonArray();
            for (JsonElement t : persons != null && persons.has("Tag") ? persons.getAsJsonArray("Tag") : new JsonArray()) {
                JsonObject tag = t.getAsJsonObject();
                if (!String.valueOf(BackendServer.str(user, "personId")).equals(BackendServer.str(tag, "person_id"))) continue;
                if ("ownTag".equals(BackendServer.str(tag, "type"))) hasTags.add(tag.get("name"));
                if ("searchTag".equals(BackendServer.str(tag, "type"))) searchTags.add(tag.get("name"));
            }
            profile.add("hasTags", hasTags);
            profile.add("searchTags", searchTags);
        }
        return profile;
    }
}
