package net.caldetra.mea.network.core;

import android.os.Handler;
import android.os.Looper;

import net.caldetra.mea.network.HandleForbiddenTimerTask;
import net.caldetra.mea.network.NetworkListenerImpl;
import net.caldetra.mea.network.PasswordExpiredNavigation;
import net.caldetra.mea.network.SessionRecoveryImpl;
import net.caldetra.mea.user.UserPreferences;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the backend's api. Every call carries the stored session identifier; answers come back on
 * the main thread. The network listener shows loading, the session-recovery listener renews an
 * expired session and hands the waiting call back here to be sent again, or to fail with its 401.
 */
public final class NetworkController {

    /** How long after a 403 the app leaves to the global screen. */
    private static final long FORBIDDEN_DELAY_MS = 500;

    public static MeaApi api;

    private static NetworkListener networkListener;
    private static SessionRecoveryListener sessionRecoveryListener;

    private NetworkController() {
    }

    /** Builds the api for the configured backend; the application does this at its start. */
    public static void init() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Handler main = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(Endpoints.getC_BASE_URL() + "/")
                // the session is read as the call is queued: a logout carries the session it ends
                .callFactory(request -> {
                    String session = UserPreferences.INSTANCE.getSessionIdentifier();
                    return client.newCall(session.isEmpty() ? request : request.newBuilder().header(Endpoints.SESSION_HEADER, session).build());
                })
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeaApi.class);

        networkListener = NetworkListenerImpl.INSTANCE;
        sessionRecoveryListener = SessionRecoveryImpl.INSTANCE;
        SessionRecoveryImpl.INSTANCE.setSessionRecoveryCallback((success, call) -> {
            if (call == null) return;
            if (success) call.retry();
            else call.recoveryFailed();
        });
    }

    public static MeaApi getApi() {
        return api;
    }

    public static NetworkListener getNetworkListener() {
        return networkListener;
    }

    public static SessionRecoveryListener getSessionRecoveryListener() {
        return sessionRecoveryListener;
    }

    static void onForbidden() {
        new Timer().schedule(new HandleForbiddenTimerTask(), FORBIDDEN_DELAY_MS);
    }

    static void onPasswordExpired() {
        new Handler(Looper.getMainLooper()).post(PasswordExpiredNavigation.INSTANCE);
    }
}
