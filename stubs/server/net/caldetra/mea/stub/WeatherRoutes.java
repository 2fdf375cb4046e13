// The backend replacement's weather and gallery parts. The weather forecast, which the app
// fetches from the forecast service (WeatherBit's JSON), comes from the seed's "weather" and can
// be changed by tests. The gallery's photos are files of this replacement: their seeded paths
// become addresses of this server in the convention data.
package net.caldetra.mea.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static net.caldetra.mea.stub.BackendServer.error;
import static net.caldetra.mea.stub.BackendServer.ok;

public final class WeatherRoutes {

    private WeatherRoutes() {
    }

    static void add(BackendServer s) {
        s.route("GET", "/weather/forecast", r -> forecast(s));
    }

    private static BackendServer.Res forecast(BackendServer s) {
        JsonElement weather = s.seed.get("weather");
        return weather == null ? error(404, "no_forecast", "No forecast.") : ok(weather.deepCopy());
    }

    /** The photos' paths in a convention's data as addresses of this server. */
    static void linkPhotos(JsonObject data, String baseUrl) {
        if (!data.has("Photo")) return;
        for (JsonElement photo : data.getAsJsonArray("Photo")) {
            for (String key : new String[] {"thumbnail", "image"}) {
                JsonObject row = photo.getAsJsonObject();
                row.addProperty(key, baseUrl + row.get(key).getAsString());
            }
        }
    }
}
