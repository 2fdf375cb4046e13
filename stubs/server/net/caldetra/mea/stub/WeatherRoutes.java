// The backend replacement's weather part. The weather forecast, which the app
// fetches from the forecast service (WeatherBit's JSON), comes from the seed's "weather" and can
// be changed by tests.
package net.caldetra.mea.stub;

import com.google.gson.JsonElement;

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
}
