package eu.weldanor.photovoltaic;

import eu.weldanor.irradiance.InselSkyModel;
import eu.weldanor.utils.UTF8WithBOM;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Hourly production of photovoltaic systems: nominal power [kWp] × G/1000 × performance ratio, with G the
 * hourly irradiance [W/m²] on the unshadowed module plane (Hay sky model).
 */
public class HourlyPhotovoltaicProfileGenerator {

    private final InselSkyModel skyModel;
    private final int performanceRatio;
    private final List<PhotovoltaicSystem> systems = new ArrayList<>();

    /**
     * @param weather hourly weather
     * @param performanceRatio in %
     * @param cache folder of cached irradiance tables
     */
    public HourlyPhotovoltaicProfileGenerator(WeatherDataSet weather, int performanceRatio, Path cache) {
        this.skyModel = new InselSkyModel(weather, weather.getIrradianceDataSourceShortDescription(), 5, 5, 90, p -> {
        }, cache, "Hay");
        this.performanceRatio = performanceRatio;
    }

    /** Records a system; its profile is computed by {@link #saveHourlyValuesAndCalculateTotal}. */
    public void add(PhotovoltaicSystem system) {
        systems.add(system);
    }

    /**
     * Writes one row per hour of the year: the hour, each system's production and their sum, in kWh.
     *
     * @return the yearly production of all systems in MWh
     */
    public double saveHourlyValuesAndCalculateTotal(Path csv, Consumer<Float> progress) throws IOException {
        double[][] kWh = new double[systems.size()][];
        for (int i = 0; i < kWh.length; i++) {
            PhotovoltaicSystem s = systems.get(i);
            kWh[i] = skyModel.hourlyIrradiance(s.orientation.getAzimuth(), s.orientation.getTilt());
            for (int h = 0; h < kWh[i].length; h++) {
                kWh[i][h] *= s.nominalPower * performanceRatio / 100_000.0;
            }
            progress.accept((float) (i + 1) / kWh.length);
        }
        double total = 0;
        try (PrintWriter out = new UTF8WithBOM(csv)) {
            out.print("Hour");
            systems.forEach(s -> out.print(";" + s + " [kWh]"));
            out.println(";Total [kWh]");
            for (int h = 0; h < 8760; h++) {
                double sum = 0;
                out.print(h);
                for (double[] system : kWh) {
                    out.printf(";%.3f", system[h]);
                    sum += system[h];
                }
                out.printf(";%.3f%n", sum);
                total += sum;
            }
        }
        return total / 1000;
    }
}
