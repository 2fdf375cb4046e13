// The backend replacement's walls of ideas: a convention's walls come with its offline data
// (WallOfIdea rows, with the settings posting, comments, likes, anonymous, moderation and the
// points a post earns); their posts and comments are kept in the seed's "wallPosts". The feed
// holds the published ones; a post on a moderated wall waits unpublished; a like counts once per
// person; points go to the poster's score and rank where the convention ranks.
package net.caldetra.mea.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import static net.caldetra.mea.stub.BackendServer.error;
import static net.caldetra.mea.stub.BackendServer.ok;
import static net.caldetra.mea.stub.BackendServer.status;
import static net.caldetra.mea.stub.BackendServer.str;

public final class WallRoutes {

    private WallRoutes() {
    }

    static void add(BackendServer s) {
        s.route("GET", "/conventions/(\\d+)/walls/(\\d+)/posts", r -> feed(s, r));
        s.route("POST", "/conventions/(\\d+)/walls/(\\d+)/posts", r -> post(s, r));
        s.route("POST", "/conventions/(\\d+)/walls/(\\d+)/posts/(\\d+)/like", r -> like(s, r));
    }

    /** The stored posts and comments of all walls, published or not. */
    public static List<JsonObject> posts(BackendServer s) {
        synchronized (s) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonElement post : posts(s.seed)) copy.add(post.getAsJsonObject().deepCopy());
            return copy;
        }
    }

    private static JsonArray posts(JsonObject seed) {
        if (!seed.has("wallPosts")) seed.add("wallPosts", new JsonArray());
        return seed.getAsJsonArray("wallPosts");
    }

    private static JsonObject wall(BackendServer s, String conventionId, String wallId) {
        JsonObject offline = s.seed.getAsJsonObject("offline");
        JsonObject data = offline.has(conventionId) ? offline.getAsJsonObject(conventionId) : new JsonObject();
        if (!data.has("WallOfIdea")) return null;
        for (JsonElement wall : data.getAsJsonArray("WallOfIdea")) {
            if (wall.getAsJsonObject().get("id").getAsString().equals(wallId)) return wall.getAsJsonObject();
        }
        return null;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static boolean published(JsonObject post) {
        return !post.has("is_published") || post.get("is_published").getAsBoolean();
    }

    private static BackendServer.Res feed(BackendServer s, BackendServer.Req r) {
        JsonObject wall = wall(s, r.param(1), r.param(2));
        if (wall == null) return error(404, "unknown_wall", "No such wall.");
        if (!s.mayEnter(r, r.param(1))) return error(403, "forbidden", "You may not enter this convention.");
        JsonObject user = s.sessionUser(r);
        String personId = user == null ? null : str(user, "personId");
        JsonArray feed = new JsonArray();
        for (JsonElement element : posts(s.seed)) {
            JsonObject post = element.getAsJsonObject();
            if (!post.get("wall_id").getAsString().equals(r.param(2)) || !published(post)) continue;
            JsonObject entry = post.deepCopy();
            entry.remove("anonym");
            JsonArray likes = post.has("like_list") ? post.getAsJsonArray("like_list") : new JsonArray();
            entry.add("like_list", likes);
            entry.addProperty("likes", likes.size());
            entry.addProperty("comments", answers(s, post.get("post_id").getAsLong()));
            boolean own = personId != null && personId.equals(str(post, "person_id"));
            entry.addProperty("likeable", personId != null && !own && !likes.contains(new JsonPrimitive(personId)) ? "yes" : "no");
            if (flag(post, "anonym")) entry.remove("person_id");
            feed.add(entry);
        }
        return ok(feed);
    }

    /** The published comments of a post's thread, or the answers to a comment. */
    private static int answers(BackendServer s, long postId) {
        int count = 0;
        for (JsonElement element : posts(s.seed)) {
            JsonObject post = element.getAsJsonObject();
            boolean inThread = post.has("post_root_id") && post.get("post_root_id").getAsLong() == postId;
            boolean answer = post.has("post_parent_id") && post.get("post_parent_id").getAsLong() == postId;
            if ((inThread || answer) && published(post)) count++;
        }
        return count;
    }

    private static JsonObject find(BackendServer s, String wallId, long postId) {
        for (JsonElement element : posts(s.seed)) {
            JsonObject post = element.getAsJsonObject();
            if (post.get("post_id").getAsLong() == postId && post.get("wall_id").getAsString().equals(wallId)) return post;
        }
        return null;
    }

    private static BackendServer.Res post(BackendServer s, BackendServer.Req r) {
        JsonObject wall = wall(s, r.param(1), r.param(2));
        if (wall == null) return error(404, "unknown_wall", "No such wall.");
        JsonObject user = s.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        if (!s.mayEnter(r, r.param(1))) return error(403, "forbidden", "You may not enter this convention.");
        JsonObject body = r.body();
        String text = str(body, "post_text");
        if (text == null || text.trim().isEmpty()) return error(400, "empty_post", "The post has no text.");
        JsonObject parent = null;
        if (body.has("post_parent_id") && !body.get("post_parent_id").isJsonNull()) {
            parent = find(s, r.param(2), body.get("post_parent_id").getAsLong());
            if (parent == null) return error(404, "unknown_post", "No such post on this wall.");
        }
        if (!flag(wall, parent == null ? "postingEnabled" : "commentsEnabled")) {
            return error(403, "not_allowed", "This wall takes no " + (parent == null ? "posts." : "comments."));
        }
        long id = 1;
        for (JsonElement element : posts(s.seed)) id = Math.max(id, element.getAsJsonObject().get("post_id").getAsLong() + 1);
        JsonObject post = new JsonObject();
        post.addProperty("post_id", id);
        post.addProperty("wall_id", wall.get("id").getAsLong());
        post.addProperty("convention_id", Long.parseLong(r.param(1)));
        if (parent != null) {
            post.add("post_root_id", parent.has("post_root_id") ? parent.get("post_root_id") : parent.get("post_id"));
            post.add("post_parent_id", parent.get("post_id"));
        }
        post.addProperty("person_id", str(user, "personId"));
        post.addProperty("anonym", "yes".equals(str(body, "anonym")));
        post.addProperty("post_text", text.trim());
        post.addProperty("post_date_unix_ts", System.currentTimeMillis() / 1000);
        post.addProperty("is_published", !flag(wall, "moderated"));
        posts(s.seed).add(post);

        JsonObject answer = new JsonObject();
        answer.addProperty("success", "true");
        answer.addProperty("id", id);
        answer.addProperty("is_published", !flag(wall, "moderated"));
        int points = wall.has("points") ? wall.get("points").getAsInt() : 0;
        if (points > 0 && ranks(s, r.param(1))) answer.add("profile", award(s, user, r.param(1), points));
        return ok(answer);
    }

    private static boolean ranks(BackendServer s, String conventionId) {
        JsonObject config = s.seed.getAsJsonObject("conventionConfigs").getAsJsonObject(conventionId);
        return config != null && flag(config.getAsJsonObject("features"), "rankingEnabled");
    }

    /** Adds the points to the user's score in the convention; the rank counts who has more. */
    private static JsonObject award(BackendServer s, JsonObject user, String conventionId, int points) {
        if (!user.has("conventionProfiles")) user.add("conventionProfiles", new JsonObject());
        JsonObject profiles = user.getAsJsonObject("conventionProfiles");
        if (!profiles.has(conventionId)) profiles.add(conventionId, new JsonObject());
        JsonObject part = profiles.getAsJsonObject(conventionId);
        int before = part.has("score") ? part.get("score").getAsInt() : 0;
        int score = before + points;
        part.addProperty("score", score);
        int rank = 1;
        for (JsonElement row : s.conventionData(conventionId, "persons").getAsJsonArray("ConventionProfile")) {
            JsonObject other = row.getAsJsonObject();
            if (!str(user, "personId").equals(str(other, "person_id")) && other.get("score").getAsInt() > score) rank++;
        }
        part.addProperty("rank", rank);
        JsonObject profile = new JsonObject();
        profile.addProperty("convention_id", Long.parseLong(conventionId));
        profile.addProperty("first_gamification_points", before == 0);
        profile.addProperty("score", score);
        profile.addProperty("rank", rank);
        profile.addProperty("person_id", str(user, "personId"));
        return profile;
    }

    private static BackendServer.Res like(BackendServer s, BackendServer.Req r) {
        JsonObject wall = wall(s, r.param(1), r.param(2));
        if (wall == null) return error(404, "unknown_wall", "No such wall.");
        JsonObject user = s.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        if (!flag(wall, "likesEnabled")) return error(403, "not_allowed", "This wall takes no likes.");
        JsonObject post = find(s, r.param(2), Long.parseLong(r.param(3)));
        if (post == null || !published(post)) return error(404, "unknown_post", "No such post on this wall.");
        String personId = str(user, "personId");
        if (!post.has("like_list")) post.add("like_list", new JsonArray());
        JsonArray likes = post.getAsJsonArray("like_list");
        if (personId.equals(str(post, "person_id")) || likes.contains(new JsonPrimitive(personId))) {
            return error(409, "not_likeable", "The post cannot be liked again.");
        }
        likes.add(personId);
        return status("liked", null);
    }
}
