package net.caldetra.mea.model.dataStructures;

/** One entry of a weather forecast. */
public class WeatherData {
    /** "yyyy-MM-dd" */
    public String mDate;
    /** "HH:mm" */
    public String mTime;
    /** in °C */
    public double mTemperature;
    public String mDescription;
}
