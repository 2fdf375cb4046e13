/*
 * On each start the list is first built from the stored forecast JSON, and then a fresh forecast
 * is requested with OkHttp. A successful reply is stored, and the list is rebuilt on the main
 * thread if the view still exists. Failures are only logged, so the stored list stays. showDays
 * parses the JSON with WeatherBitFeed and groups the entries by date into low/high rows. A tap
 * hands the parsed feed and the date to WeatherDetailFragment. getName and setName read and write
 * the screen title.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.feeds.WeatherBitFeed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The weather at the convention: the forecast's days with their lowest and highest temperature;
 * a tap opens the day's entries. The forecast is fetched on each start and kept, so that the last
 * one shows while there is no network.
 */
public class WeatherFragment extends MeaFragment {

    /** Setting: the forecast's address; a system property of this name overrides the string resource. */
    public static final String FORECAST_URL_PROPERTY = "mea.weather.url";

    private static final String TAG = WeatherFragment.class.getSimpleName();
    /**
     * A single static client serves every instance, so its connection pool and threads are shared
     * instead of being made on each start.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ListView mDaysList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.weather_fragment, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());
        mDaysList = layout.findViewById(R.id.weatherDaysListView);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableMenuButton();
        showDays();
        fetchForecast();
    }

    private void showDays() {
        WeatherBitFeed feed = new WeatherBitFeed();
        feed.parseFeed(mGlobalPreferences.getLastWeatherData());
        // each date once, in the forecast's order: {lowest, highest}
        Map<String, double[]> days = new LinkedHashMap<>();
        // A repeated date widens the existing pair in place. Example: entries 12.0, 9.5 and 15.2
        // for one date give {9.5, 15.2}.
        for (WeatherData weather : feed.mWeatherList) {
            double[] range = days.get(weather.mDate);
            if (range == null) {
                days.put(weather.mDate, new double[] {weather.mTemperature, weather.mTemperature});
            } else {
                range[0] = Math.min(range[0], weather.mTemperature);
                range[1] = Math.max(range[1], weather.mTemperature);
            }
        }
        // The keys are copied in insertion order, so a row's position matches its date in the
        // click listener below.
        List<String> dates = new ArrayList<>(days.keySet());
        List<String> rows = new ArrayList<>();
        for (String date : dates) {
            // The string resource receives the formatted date, then the lowest and then the
            // highest temperature.
            rows.add(getString(R.string.weather_day, Format.convert(date, Format.eDateTimeFormats.date), days.get(date)[0], days.get(date)[1]));
        }
        mDaysList.setAdapter(new ArrayAdapter<>(mActivity, R.layout.item_weather_day, rows));
        mDaysList.setOnItemClickListener((parent, view, position, id) -> {
            // The detail screen gets the feed parsed in this call, so the day list and the detail
            // agree.
            WeatherDetailFragment day = WeatherDetailFragment.newInstance(dates.get(position), feed);
            day.setTitle(Format.convert(dates.get(position), Format.eDateTimeFormats.date));
            mViewController.changeFragment(day, true, true);
        });
    }

    private void fetchForecast() {
        // The property is read on every fetch, so setting it at runtime changes the next start's
        // request.
        String url = System.getProperty(FORECAST_URL_PROPERTY, getString(R.string.weather_url));
        // OkHttp runs its callbacks on its own threads; this handler moves storing and redrawing
        // onto the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "no forecast: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // try-with-resources closes the response, and with it the body, on every path,
                // including the early return.
                try (Response answer = response) {
                    // Unsuccessful replies are dropped without a log, and the stored forecast
                    // stays.
                    if (!answer.isSuccessful()) return;
                    String json = answer.body().string();
                    main.post(() -> {
                        mGlobalPreferences.setLastWeatherData(json);
                        // The reply may come after the view is destroyed. The data is still stored
                        // for the next start, but mDaysList is left alone.
                        if (getView() != null) showDays();
                    });
                }
            }
        });
    }

    @Override
    public String getName() {
        // The name is the screen title, so setName also retitles the screen.
        return getTitle();
    }

    @Override
    public void setName(String name) {
        setTitle(name);
    }
}
