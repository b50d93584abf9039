package eu.weldanor.irradiance;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Monthly mean irradiance in W/m² on unshadowed planes, on a grid of azimuths (0 ≤ a < 360, step
 * azimuthResolution) and tilts (0, tiltResolution, ... and maxTilt). Lookups interpolate bilinearly
 * between the four surrounding grid points, azimuth wrapping round 360; tilts are clamped to
 * 0..maxTilt.
 */
public class IrradianceTable {

    private final String description;
    private final int azimuthResolution;
    private final int tiltResolution;
    private final int maxTilt;
    /** [azimuth index][tilt index][month] in W/m². */
    private final float[][][] values;
    private long calculationTime;

    /**
     * @param values monthly means [azimuth index][tilt index][month], see {@link #azimuths} and {@link #tilts}
     */
    public IrradianceTable(String description, int azimuthResolution, int tiltResolution, int maxTilt,
            float[][][] values) {
        this.description = description;
        this.azimuthResolution = azimuthResolution;
        this.tiltResolution = tiltResolution;
        this.maxTilt = maxTilt;
        this.values = values;
    }

    /** Returns the grid azimuths: 0, resolution, ... below 360 */
    public static int[] azimuths(int azimuthResolution) {
        int[] azimuths = new int[(359 + azimuthResolution) / azimuthResolution];
        for (int i = 0; i < azimuths.length; i++) {
            azimuths[i] = i * azimuthResolution;
        }
        return azimuths;
    }

    /** Returns the grid tilts: 0, resolution, ... below maxTilt, then maxTilt */
    public static int[] tilts(int tiltResolution, int maxTilt) {
        int[] tilts = new int[(maxTilt + tiltResolution - 1) / tiltResolution + 1];
        for (int i = 0; i < tilts.length; i++) {
            tilts[i] = Math.min(i * tiltResolution, maxTilt);
        }
        return tilts;
    }

    /** Returns the yearly mean in W/m² of {@link #getIrradiances} */
    public float getAverageIrradiance(double azimuth, double tilt) {
        return RadiationUtils.getYearlyAverageFromMonthlyValues(getIrradiances(azimuth, tilt));
    }

    /** Returns the 12 monthly means in W/m² (January first, rounded) on a plane of this orientation */
    public List<Integer> getIrradiances(double azimuth, double tilt) {
        double a = ((azimuth % 360) + 360) % 360 / azimuthResolution;
        int a0 = (int) a;
        int a1 = (a0 + 1) % values.length;
        // the last azimuth interval may be shorter than the resolution and ends at 360
        double fa = (a - a0) * azimuthResolution / (Math.min((a0 + 1) * azimuthResolution, 360) - a0 * azimuthResolution);
        double t = Math.max(0, Math.min(tilt, maxTilt)) / tiltResolution;
        int t0 = Math.min((int) t, values[0].length - 1);
        int t1 = Math.min(t0 + 1, values[0].length - 1);
        double ft = t1 == t0 ? 0 : (Math.max(0, Math.min(tilt, maxTilt)) - t0 * tiltResolution)
                / (Math.min(t1 * tiltResolution, maxTilt) - t0 * tiltResolution);
        List<Integer> result = new ArrayList<>(12);
        for (int m = 0; m < 12; m++) {
            double low = values[a0][t0][m] * (1 - fa) + values[a1][t0][m] * fa;
            double high = values[a0][t1][m] * (1 - fa) + values[a1][t1][m] * fa;
            result.add((int) Math.round(low * (1 - ft) + high * ft));
        }
        return result;
    }

    /**
     * Writes "azimuth tilt yearly-mean-W/m²" lines on a 1° grid, azimuth xMin..xMax (negative or above
     * 360 wrap round), tilt 0..90, a blank line after each azimuth, for gnuplot's image and contour plots.
     *
     * @return the written file "irradiance_table.dat" in folder
     */
    public Path writeRegularGridRadiationTable(int xMin, int xMax, Path folder) throws IOException {
        Path file = folder.resolve("irradiance_table.dat");
        try (BufferedWriter writer = Files.newBufferedWriter(file)) {
            for (int azimuth = xMin; azimuth <= xMax; azimuth++) {
                for (int tilt = 0; tilt <= 90; tilt++) {
                    writer.write(azimuth + " " + tilt + " " + getAverageIrradiance(azimuth, tilt) + "\n");
                }
                writer.write("\n");
            }
        }
        return file;
    }

    /**
     * Returns the radiation model and weather source, e.g. "PVGIS_INSEL_Hay"; SRA tables with shadows
     *     end in "SRA" (tiled ones contain "tiled_SRA"), as PhotovoltaicPotential checks
     */
    public String getDescription() {
        return description;
    }

    public int getAzimuthResolution() {
        return azimuthResolution;
    }

    public int getTiltResolution() {
        return tiltResolution;
    }

    public int getMaxTilt() {
        return maxTilt;
    }

    /** Returns the time in ms the table (and its assignment to the surfaces) took */
    public long getCalculationTime() {
        return calculationTime;
    }

    public void setCalculationTime(long calculationTime) {
        this.calculationTime = calculationTime;
    }
}
