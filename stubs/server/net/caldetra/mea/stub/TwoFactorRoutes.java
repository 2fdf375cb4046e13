// The backend replacement's two-factor setup: a challenge stores a 6-digit code for a mobile
// number and "sends" it (the SMS is logged and kept in a list that tests read), redeeming the
// right code makes the number the logged-in user's mobile number, resend sends a new code.
package net.caldetra.mea.stub;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import static net.caldetra.mea.stub.BackendServer.error;
import static net.caldetra.mea.stub.BackendServer.ok;
import static net.caldetra.mea.stub.BackendServer.status;
import static net.caldetra.mea.stub.BackendServer.str;

public final class TwoFactorRoutes {

    private static final Map<BackendServer, TwoFactorRoutes> OF = new WeakHashMap<>();

    /** One open challenge: whose it is, the number and the code sent to it. */
    private static final class Challenge {
        final String user;
        final String number;
        String code;

        Challenge(String user, String number) {
            this.user = user;
            this.number = number;
        }
    }

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final List<String> sentSms = new ArrayList<>();

    private TwoFactorRoutes(BackendServer server) {
        this.server = server;
    }

    static void add(BackendServer s) {
        TwoFactorRoutes routes = new TwoFactorRoutes(s);
        synchronized (OF) {
            OF.put(s, routes);
        }
        s.route("POST", "/user/2fa/challenge", routes::challenge);
        s.route("POST", "/user/2fa/challenge/([\\w-]+)/redeem", routes::redeem);
        s.route("POST", "/user/2fa/challenge/([\\w-]+)/resend", routes::resend);
    }

    /** The two-factor part of a running backend replacement. */
    public static TwoFactorRoutes of(BackendServer s) {
        synchronized (OF) {
            return OF.get(s);
        }
    }

    /** The SMS "sent" so far, oldest first, each as "<number>: <text ending in the code>". */
    public List<String> sentSms() {
        synchronized (server) {
            return new ArrayList<>(sentSms);
        }
    }

    private BackendServer.Res challenge(BackendServer.Req r) {
        JsonObject user = server.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        String number = r.form.getOrDefault("number", "").trim();
        if (!number.matches("\\+[1-9][0-9 ]{5,20}")) {
            return error(400, "invalid_number", "Please enter your mobile number with its country code.");
        }
        Challenge challenge = new Challenge(str(user, "username"), number);
        String id = UUID.randomUUID().toString();
        challenges.put(id, challenge);
        send(challenge);
        JsonObject body = new JsonObject();
        body.addProperty("challengeId", id);
        return ok(body);
    }

    private BackendServer.Res redeem(BackendServer.Req r) {
        JsonObject user = server.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        Challenge challenge = challenges.get(r.param(1));
        if (challenge == null || !challenge.user.equals(str(user, "username"))) {
            return error(404, "unknown_challenge", "No such challenge.");
        }
        if (!challenge.code.equals(r.form.getOrDefault("secret", ""))) {
            return error(400, "wrong_code", "The code is not correct.");
        }
        challenges.remove(r.param(1));
        user.addProperty("mobile", challenge.number);
        JsonObject body = new JsonObject();
        body.addProperty("mobile", challenge.number);
        return ok(body);
    }

    private BackendServer.Res resend(BackendServer.Req r) {
        JsonObject user = server.sessionUser(r);
        if (user == null) return error(401, "session_expired", "The session has expired.");
        Challenge challenge = challenges.get(r.param(1));
        if (challenge == null || !challenge.user.equals(str(user, "username"))) {
            return error(404, "unknown_challenge", "No such challenge.");
        }
        send(challenge);
        return status("sent", null);
    }

    /** Makes a new code for the challenge and logs the SMS in place of sending it. */
    private void send(Challenge challenge) {
        challenge.code = String.format("%06d", random.nextInt(1_000_000));
        String sms = challenge.number + ": Your code is " + challenge.code;
        sentSms.add(sms);
        System.out.println("[backend] SMS to " + sms);
    }
}
