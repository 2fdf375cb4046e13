// Part of the backend replacement (see BackendServer): the global-setup calls that are not the
// login, i.e. the forgotten user name and the forgotten password. The backend would send an
// e-mail; here the mail it would send is written to the server's log as
// "MAIL <address> <subject>: <text>".
package net.caldetra.mea.stub;

import com.google.gson.JsonObject;

final class SetupRoutes {

    private SetupRoutes() {
    }

    static void add(BackendServer s) {
        s.route("POST", "/user/forgot-username", r -> forgotUsername(s, r));
        s.route("POST", "/user/forgot-password", r -> forgotPassword(s, r));
    }

    /** Sends the user name of the account with this e-mail address to that address. */
    private static BackendServer.Res forgotUsername(BackendServer s, BackendServer.Req r) {
        String email = r.form.getOrDefault("email", "").trim();
        for (JsonObject user : s.users.values()) {
            if (email.equalsIgnoreCase(BackendServer.str(user, "email"))) {
                mail(s, BackendServer.str(user, "email"), "Your user name", BackendServer.str(user, "username"));
                return BackendServer.status("sent", "We have sent your user name to " + email + ".");
            }
        }
        return BackendServer.error(404, "unknown_email", "No account uses this e-mail address.");
    }

    /** Sends a link to set a new password to the e-mail address of the user. */
    private static BackendServer.Res forgotPassword(BackendServer s, BackendServer.Req r) {
        JsonObject user = s.users.get(r.form.getOrDefault("username", "").trim());
        if (user == null) return BackendServer.error(404, "unknown_user", "There is no user with this name.");
        mail(s, BackendServer.str(user, "email"), "A new password", "a link to set a new password for " + BackendServer.str(user, "username"));
        return BackendServer.status("sent", "We have sent you an e-mail with a link to set a new password.");
    }

    private static void mail(BackendServer s, String to, String subject, String text) {
        s.log.add("MAIL " + to + " " + subject + ": " + text);
    }
}
