// The backend replacement's agenda part: a user's own agenda data of a convention (planner
// entries, custom events, reminders, bookings), kept in the seed data's "userData" by user name
// and convention. A sync applies the rows the app changed and answers all the user holds;
// booking and cancelling change the user's bookings of a block of the convention.
package net.caldetra.mea.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;

import static net.caldetra.mea.stub.BackendServer.error;
import static net.caldetra.mea.stub.BackendServer.ok;
import static net.caldetra.mea.stub.BackendServer.str;

public final class AgendaRoutes {

    private static final String[] KINDS = {"planner", "customEvents", "reminders", "bookings"};

    private final BackendServer server;

    private AgendaRoutes(BackendServer server) {
        this.server = server;
    }

    static void add(BackendServer s) {
        AgendaRoutes routes = new AgendaRoutes(s);
        s.route("POST", "/conventions/(\\d+)/userdata", routes::sync);
        s.route("POST", "/conventions/(\\d+)/blocks/(\\d+)/booking", r -> routes.book(r, true));
        s.route("DELETE", "/conventions/(\\d+)/blocks/(\\d+)/booking", r -> routes.book(r, false));
    }

    /** The agenda data that the backend replacement holds for a user in a convention. */
    public static JsonObject userData(BackendServer s, String user, String conventionId) {
        synchronized (s) {
            JsonObject all = s.seed.has("userData") ? s.seed.getAsJsonObject("userData") : new JsonObject();
            s.seed.add("userData", all);
            JsonObject ofUser = all.has(user) ? all.getAsJsonObject(user) : new JsonObject();
            all.add(user, ofUser);
            JsonObject data = ofUser.has(conventionId) ? ofUser.getAsJsonObject(conventionId) : new JsonObject();
            ofUser.add(conventionId, data);
            for (String kind : KINDS) {
                if (!data.has(kind)) data.add(kind, new JsonArray());
            }
            return data;
        }
    }

    private BackendServer.Res sync(BackendServer.Req r) {
        JsonObject user = server.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        JsonObject data = userData(server, str(user, "username"), r.param(1));
        long conventionId = Long.parseLong(r.param(1));
        JsonObject changes = r.body();
        apply(changes, "planner", data, conventionId, "block_id");
        apply(changes, "reminders", data, conventionId, "block_id", "customEvent_id");
        apply(changes, "customEvents", data, conventionId, "id");
        return ok(data);
    }

    /** Each changed row replaces the held row with the same keys, or is dropped with it when deleted. */
    private static void apply(JsonObject changes, String kind, JsonObject data, long conventionId, String... keys) {
        if (!changes.has(kind)) return;
        JsonArray held = data.getAsJsonArray(kind);
        for (JsonElement element : changes.getAsJsonArray(kind)) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            if (kind.equals("customEvents") && !row.has("id")) continue;
            for (int i = held.size() - 1; i >= 0; i--) {
                if (sameKeys(held.get(i).getAsJsonObject(), row, keys)) held.remove(i);
            }
            boolean deleted = row.has("deleted") && row.get("deleted").getAsBoolean();
            for (String flag : new String[] {"id", "deleted", "needSync", "isTemp"}) {
                if (!flag.equals(keys[0])) row.remove(flag);
            }
            row.addProperty("convention_id", conventionId);
            if (!deleted) held.add(row);
        }
    }

    private static boolean sameKeys(JsonObject a, JsonObject b, String... keys) {
        for (String key : keys) {
            if (!Objects.equals(a.get(key), b.get(key))) return false;
        }
        return true;
    }

    private BackendServer.Res book(BackendServer.Req r, boolean book) {
        JsonObject user = server.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        long blockId = Long.parseLong(r.param(2));
        boolean known = false;
        JsonObject offline = server.seed.getAsJsonObject("offline").getAsJsonObject(r.param(1));
        for (JsonElement block : offline != null && offline.has("Block") ? offline.getAsJsonArray("Block") : new JsonArray()) {
            if (block.getAsJsonObject().get("id").getAsLong() == blockId) known = true;
        }
        if (!known) return error(404, "unknown_block", "No such session in this convention.");
        JsonObject data = userData(server, str(user, "username"), r.param(1));
        JsonArray bookings = data.getAsJsonArray("bookings");
        JsonObject row = new JsonObject();
        row.addProperty("convention_id", Long.parseLong(r.param(1)));
        row.addProperty("block_id", blockId);
        boolean booked = bookings.contains(row);
        if (book && booked) return error(409, "already_booked", "You have booked this session already.");
        if (!book && !booked) return error(404, "not_booked", "You have not booked this session.");
        if (book) bookings.add(row); else bookings.remove(row);
        return ok(data);
    }
}
