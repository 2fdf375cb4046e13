// Part of the backend replacement (see BackendServer): the container's marketplace. It offers
// the seeded event instances ("instances"): public ones to all, private ones to their members
// (user names) when they are logged in; each instance opens with its event code.
package net.caldetra.mea.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static net.caldetra.mea.stub.BackendServer.error;
import static net.caldetra.mea.stub.BackendServer.ok;
import static net.caldetra.mea.stub.BackendServer.str;

final class MarketRoutes {

    private MarketRoutes() {
    }

    static void add(BackendServer s) {
        s.route("GET", "/market/version", r -> version(s));
        s.route("GET", "/market/instances", r -> instances(s, r));
        s.route("POST", "/market/instances/enter", r -> enter(s, r));
    }

    /** The marketplace's version: it changes whenever its instances change. */
    private static BackendServer.Res version(BackendServer s) {
        JsonObject body = new JsonObject();
        body.addProperty("version", BackendServer.version(s.seed.get("instances")));
        return ok(body);
    }

    /** The public instances and the private ones of the logged-in user. */
    private static BackendServer.Res instances(BackendServer s, BackendServer.Req r) {
        JsonObject user = s.sessionUser(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed.getAsJsonArray("instances")) {
            JsonObject instance = e.getAsJsonObject();
            boolean isPrivate = instance.get("is_private").getAsBoolean();
            if (!isPrivate || (user != null && instance.getAsJsonArray("members").contains(user.get("username")))) {
                out.add(shown(instance));
            }
        }
        return new BackendServer.Res(200, out);
    }

    /** The instance of an event code (any case). */
    private static BackendServer.Res enter(BackendServer s, BackendServer.Req r) {
        String code = r.form.getOrDefault("code", "").trim();
        for (JsonElement e : s.seed.getAsJsonArray("instances")) {
            if (code.equalsIgnoreCase(str(e.getAsJsonObject(), "code"))) return ok(shown(e.getAsJsonObject()));
        }
        return error(404, "unknown_event_code", "There is no event with this code.");
    }

    /** An instance as the app sees it: without its code and members. */
    private static JsonObject shown(JsonObject instance) {
        JsonObject copy = instance.deepCopy();
        copy.remove("code");
        copy.remove("members");
        return copy;
    }
}
