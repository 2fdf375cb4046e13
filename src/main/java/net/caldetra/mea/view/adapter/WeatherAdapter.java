/*
 * Fills a list with forecast entries, one row per WeatherData showing its time, description and
 * temperature. The adapter keeps a reference to the given list, so changes to that list show on
 * the next redraw.
 */
package net.caldetra.mea.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.model.dataStructures.WeatherData;

import java.util.List;

/** The entries of a forecast day: time, sky and temperature. */
public class WeatherAdapter extends BaseAdapter {

    private final List<WeatherData> mWeatherList;

    public WeatherAdapter(List<WeatherData> weatherList) {
        mWeatherList = weatherList;
    }

    @Override
    public int getCount() {
        return mWeatherList.size();
    }

    @Override
    public WeatherData getItem(int position) {
        return mWeatherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows handed back for reuse are rebound rather than inflated again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weather, parent, false);
        // All three texts are set on every bind, so a reused row keeps nothing of its former
        // entry; the temperature is passed as the argument of the weather_temperature format
        // string.
        WeatherData weather = getItem(position);
        ((TextView) row.findViewById(R.id.weatherTime)).setText(weather.mTime);
        ((TextView) row.findViewById(R.id.weatherDescription)).setText(weather.mDescription);
        ((TextView) row.findViewById(R.id.weatherTemperature)).setText(
                parent.getContext().getString(R.string.weather_temperature, weather.mTemperature));
        return row;
    }
}
