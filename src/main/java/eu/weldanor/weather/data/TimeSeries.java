package eu.weldanor.weather.data;

/**
 * Values of one weather quantity over a 365-day year: 8760 hourly values (index i = hour i of the
 * year, mean over that hour, local standard time UTC + round(lon/15) h) or 12 monthly means.
 */
public class TimeSeries {

    /** Days of each month of the 365-day year. */
    public static final int[] DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private final double[] values;
    private final String dataSource;

    /** @param dataSource origin of the values (file, database or service) */
    public TimeSeries(double[] values, String dataSource) {
        this.values = values;
        this.dataSource = dataSource;
    }

    /** Returns the 8760 hourly or 12 monthly values (not to be changed) */
    public double[] getValues() {
        return values;
    }

    public String getDataSource() {
        return dataSource;
    }

    /** Returns twelve monthly means, January first */
    public double[] getMonthlyAverages() {
        if (values.length != 8760) {
            return values.clone();
        }
        double[] means = new double[12];
        int h = 0;
        for (int m = 0; m < 12; m++) {
            for (int end = h + DAYS[m] * 24; h < end; h++) {
                means[m] += values[h];
            }
            means[m] /= DAYS[m] * 24;
        }
        return means;
    }
}
