/*
 * Parses forecast JSON into WeatherData entries in the public mWeatherList, which each parseFeed
 * call refills.
 */
package net.caldetra.mea.util.feeds;

import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A forecast in WeatherBit's JSON form: {"data": [{"timestamp_local": "yyyy-MM-ddTHH:mm:ss",
 * "temp": °C, "weather": {"description": ...}}, ...]}.
 */
public class WeatherBitFeed {

    private static final String TAG = WeatherBitFeed.class.getSimpleName();

    public List<WeatherData> mWeatherList = new ArrayList<>();

    /** Reads the forecast's entries; text that is no forecast leaves the list empty. */
    public void parseFeed(String json) {
        // Cleared first. A malformed entry stops the loop, and the entries before it stay in the
        // list.
        mWeatherList.clear();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.getJSONObject(i);
                String timestamp = entry.getString("timestamp_local");
                WeatherData weather = new WeatherData();
                // The timestamp is cut at fixed positions: the date is characters 0 to 9, and
                // "HH:mm" is characters 11 to 15.
                weather.mDate = timestamp.substring(0, 10);
                weather.mTime = timestamp.substring(11, 16);
                weather.mTemperature = entry.getDouble("temp");
                weather.mDescription = entry.getJSONObject("weather").getString("description");
                mWeatherList.add(weather);
            }
        } catch (JSONException e) {
            // The error is only logged, and the caller still reads whatever mWeatherList holds.
            Log.e(TAG, "no forecast: " + e.getMessage());
        }
    }
}
