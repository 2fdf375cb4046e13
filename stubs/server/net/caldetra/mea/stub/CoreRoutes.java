// The backend replacement's core extras: tracking of full-screen ads (each tap or close is
// recorded, for a stored ad of the convention only) and a user's notifications of a convention.
package net.caldetra.mea.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static net.caldetra.mea.stub.BackendServer.error;
import static net.caldetra.mea.stub.BackendServer.ok;
import static net.caldetra.mea.stub.BackendServer.status;
import static net.caldetra.mea.stub.BackendServer.str;

public final class CoreRoutes {

    private static final Map<BackendServer, CoreRoutes> OF = new WeakHashMap<>();

    private final BackendServer server;
    /** the recorded ad trackings: {convention_id, ad_id, ad_fullscreen_click, user} */
    private final List<JsonObject> adTrackings = new ArrayList<>();

    private CoreRoutes(BackendServer server) {
        this.server = server;
    }

    static void add(BackendServer s) {
        CoreRoutes routes = new CoreRoutes(s);
        synchronized (OF) {
            OF.put(s, routes);
        }
        s.route("POST", "/conventions/(\\d+)/ads/tracking", routes::trackAd);
        s.route("GET", "/conventions/(\\d+)/notifications", routes::notifications);
    }

    /** The core part of a running backend replacement. */
    public static CoreRoutes of(BackendServer s) {
        synchronized (OF) {
            return OF.get(s);
        }
    }

    public List<JsonObject> adTrackings() {
        synchronized (server) {
            return new ArrayList<>(adTrackings);
        }
    }

    private BackendServer.Res trackAd(BackendServer.Req r) {
        synchronized (server) {
            JsonObject body = r.body();
            String click = str(body, "ad_fullscreen_click");
            if (!"on_ad".equals(click) && !"cancel".equals(click)) return error(400, "invalid_click", "Unknown click target.");
            if (!body.has("ad_id")) return error(400, "missing_ad", "No ad id.");
            long adId = body.get("ad_id").getAsLong();
            boolean known = false;
            for (JsonElement ad : rows(r.param(1), "FullScreenAds")) {
                if (ad.getAsJsonObject().get("id").getAsLong() == adId) known = true;
            }
            if (!known) return error(404, "unknown_ad", "No such ad in this convention.");
            JsonObject tracking = new JsonObject();
            tracking.addProperty("convention_id", Long.parseLong(r.param(1)));
            tracking.addProperty("ad_id", adId);
            tracking.addProperty("ad_fullscreen_click", click);
            JsonObject user = server.sessionUser(r);
            if (user != null) tracking.addProperty("user", str(user, "username"));
            adTrackings.add(tracking);
            return status("tracked", null);
        }
    }

    private BackendServer.Res notifications(BackendServer.Req r) {
        synchronized (server) {
            JsonObject user = server.sessionUser(r);
            if (user == null) return error(401, "session_expired", "The session has expired.");
            JsonArray out = new JsonArray();
            JsonObject all = server.seed.has("notifications") ? server.seed.getAsJsonObject("notifications") : new JsonObject();
            if (all.has(r.param(1))) {
                for (JsonElement n : all.getAsJsonArray(r.param(1))) {
                    String to = str(n.getAsJsonObject(), "to");
                    if (to == null || to.equals(str(user, "username"))) out.add(n);
                }
            }
            return ok(out);
        }
    }

    /** The seeded rows of an entity in a convention's offline data. */
    private JsonArray rows(String conventionId, String entity) {
        JsonObject offline = server.seed.getAsJsonObject("offline");
        if (!offline.has(conventionId) || !offline.get(conventionId).isJsonObject()) return new JsonArray();
        JsonObject data = offline.getAsJsonObject(conventionId);
        return data.has(entity) ? data.getAsJsonArray(entity) : new JsonArray();
    }
}
