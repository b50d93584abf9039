package eu.weldanor.irradiance;

import eu.weldanor.weather.data.TimeSeries;

import java.util.List;

/** Helper for monthly irradiance values. */
public final class RadiationUtils {

    /**
     * @param monthlyValues 12 monthly mean irradiances in W/m², January first; null (surface never
     *     set) counts as no irradiance
     * @return the yearly mean in W/m², months weighted by their days (×8.76 gives kWh/(m²·a))
     */
    public static float getYearlyAverageFromMonthlyValues(List<Integer> monthlyValues) {
        if (monthlyValues == null) {
            return 0;
        }
        double sum = 0;
        for (int m = 0; m < 12; m++) {
            sum += monthlyValues.get(m) * TimeSeries.DAYS[m];
        }
        return (float) (sum / 365);
    }
}
