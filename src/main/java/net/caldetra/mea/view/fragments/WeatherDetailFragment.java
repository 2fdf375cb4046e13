/*
 * Lists the weather entries of one forecast day. newInstance puts the date in the arguments and
 * the feed in a static field shared by every instance. onCreateView reads the date back, and
 * onStart copies each feed entry whose date equals it into a WeatherAdapter. After recreation, the
 * date comes from saved state and the feed is rebuilt by parsing the last weather data stored in
 * GlobalPreferences.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WeatherBitFeed;
import net.caldetra.mea.view.adapter.WeatherAdapter;

public class WeatherDetailFragment extends MeaFragment {
    private View mLayout;
    private String mDate = "";
    /**
     * Static, so the feed from the most recent newInstance call or restore is what every instance
     * filters.
     */
    private static WeatherBitFeed mFeed;

    public static WeatherDetailFragment newInstance(String forecastDate, WeatherBitFeed feed){
        WeatherDetailFragment weatherDetail = new WeatherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DATE", forecastDate);
        weatherDetail.setArguments(bundle);
        mFeed = feed;

        return weatherDetail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.weather_detail_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Without arguments the date stays the empty string.
        if(getArguments() != null){
            mDate = getArguments().getString("DATE");
        }

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableBackButton();
        List<WeatherData> weatherList = new ArrayList<>();

        // With no feed the list is set up empty.
        if(mFeed != null) {
            for(WeatherData weather: mFeed.mWeatherList){
                // Matching is exact string equality, so the date must be in the same format as the
                // entries' mDate.
                if(weather.mDate.equals(mDate)){
                    weatherList.add(weather);
                }
            }
        }

        ListView lv = mLayout.findViewById(R.id.weatherListView);
        lv.setDividerHeight(0);
        lv.setAdapter(new WeatherAdapter(weatherList));

        // On tablets the list is fixed at 430 dp, converted to pixels, instead of its layout
        // width.
        if(Utils.isTablet(mActivity)){
            lv.getLayoutParams().width = (int) Utils.convertDpToPixel(430);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An empty date is not saved; the saved key "date" differs from the argument key "DATE",
        // so the two never collide.
        if( ! mDate.isEmpty()) {
            outState.putString("date", mDate);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView and before onStart, so a restored date
        // replaces the argument's date before filtering.
        if(savedInstanceState!= null && savedInstanceState.containsKey("date")) {
            mDate = savedInstanceState.getString("date");
            mFeed = new WeatherBitFeed();
            mFeed.parseFeed(GlobalPreferences.getInstance().getLastWeatherData());
        }

    }

    /**
     * Returns null; setName below stores nothing.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }
}
