package eu.weldanor.weather.processing;

import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;

/** Quantities derived from any weather data set. */
public final class WeatherProcessing {

    /**
     * Sets the sky temperature from the ambient temperature by Swinbank (1963): Tsky = 0.0552 Ta^1.5,
     * both in K, for each value (hourly or monthly).
     */
    public static void computeTsky(WeatherDataSet weather) {
        TimeSeries ambient = weather.getAmbientTemperature();
        double[] ta = ambient.getValues();
        double[] tsky = new double[ta.length];
        for (int i = 0; i < ta.length; i++) {
            tsky[i] = 0.0552 * Math.pow(ta[i] + 273.15, 1.5) - 273.15;
        }
        weather.setSkyTemperature(new TimeSeries(tsky, ambient.getDataSource()));
    }
}
