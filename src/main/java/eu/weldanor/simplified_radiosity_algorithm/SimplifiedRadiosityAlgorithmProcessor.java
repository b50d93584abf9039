package eu.weldanor.simplified_radiosity_algorithm;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.datastructure.Polygon;
import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.weather.data.TimeSeries;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Runs the SRA (simplified radiosity algorithm, an outside program) with a Perez sky. In a work folder
 * it writes
 * <ul>
 * <li>scene.txt: lines "id x1 y1 z1 x2 y2 z2 ..." (exterior ring of one polygon, model coordinates,
 * x east, y north, z up); the polygons of one surface share its id "buildingGmlId#surfaceIndex";</li>
 * <li>climate.txt: "latitude longitude", then "GHI DHI" in W/m² for each hour of the year;</li>
 * </ul>
 * and runs the command of the system property {@value #COMMAND_PROPERTY} (split at blanks; default: the
 * stand-in sra.SraStandIn on this program's class path) with the arguments "scene.txt climate.txt
 * results.txt" in that folder. results.txt holds one line "id G0 G1 ..." of hourly W/m² per id.
 */
public class SimplifiedRadiosityAlgorithmProcessor {

    public static final String COMMAND_PROPERTY = "weldanor.sra.command";
    /** Grid of the SRA's orientation table. */
    static final int AZIMUTH_RESOLUTION = 10;
    static final int TILT_RESOLUTION = 10;
    static final int MAX_TILT = 90;

    protected final Consumer<Float> progress;
    protected final Path cache;
    protected final boolean keepHourlyCacheFile;

    /**
     * @param cache folder of the work folders
     * @param keepHourlyCacheFile whether the hourly results.txt stay in the work folders
     */
    public SimplifiedRadiosityAlgorithmProcessor(Consumer<Float> progress, Path cache, boolean keepHourlyCacheFile) {
        this.progress = progress;
        this.cache = cache;
        this.keepHourlyCacheFile = keepHourlyCacheFile;
    }

    public SimplifiedRadiosityAlgorithmProcessor(Consumer<Float> progress, Path cache) {
        this(progress, cache, false);
    }

    /**
     * Runs the SRA on all surfaces of the model and sets their 12 monthly means (ground surfaces: 0).
     *
     * @return the SRA's orientation table, described "&lt;shortDescription&gt;_Perez_SRA"
     */
    public IrradianceTable calculateIrradianceAndAssociateToModel(WeldaNorModel model, WeatherDataSet weather,
            String shortDescription) throws IOException {
        Collection<WeldaNorBuilding> buildings = model.getWeldaNorBuildings();
        associate(buildings, run(cache.resolve(model.getName()), scene(buildings), weather));
        progress.accept(0.5f);
        return table(weather, shortDescription + "_Perez_SRA");
    }

    /**
     * Returns the SRA's table of free-standing planes by orientation (no buildings, so no shadows),
     * described "&lt;shortDescription&gt;_Perez_SRA_without_shadows"
     */
    public IrradianceTable calculateIrradianceTableWithoutShadows(WeatherDataSet weather, String shortDescription)
            throws IOException {
        return table(weather, shortDescription + "_Perez_SRA_without_shadows");
    }

    /** Runs the SRA on 1 m² planes, one per grid orientation, 10 m apart. */
    IrradianceTable table(WeatherDataSet weather, String description) throws IOException {
        int[] azimuths = IrradianceTable.azimuths(AZIMUTH_RESOLUTION);
        int[] tilts = IrradianceTable.tilts(TILT_RESOLUTION, MAX_TILT);
        Map<String, List<double[]>> scene = new LinkedHashMap<>();
        for (int i = 0; i < azimuths.length; i++) {
            for (int j = 0; j < tilts.length; j++) {
                double a = Math.toRadians(azimuths[i]);
                double t = Math.toRadians(tilts[j]);
                // normal n; u horizontal in the plane; v = n × u; corners c ± u/2 ± v/2 anticlockwise around n
                double[] n = {Math.sin(t) * Math.sin(a), Math.sin(t) * Math.cos(a), Math.cos(t)};
                double[] u = {Math.cos(a), -Math.sin(a), 0};
                double[] v = {n[1] * u[2] - n[2] * u[1], n[2] * u[0] - n[0] * u[2], n[0] * u[1] - n[1] * u[0]};
                double[] ring = new double[12];
                int[][] signs = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
                for (int k = 0; k < 4; k++) {
                    for (int c = 0; c < 3; c++) {
                        ring[3 * k + c] = (c == 0 ? 10 * i : c == 1 ? 10 * j : 0)
                                + (signs[k][0] * u[c] + signs[k][1] * v[c]) / 2;
                    }
                }
                scene.put(azimuths[i] + "_" + tilts[j], Collections.singletonList(ring));
            }
        }
        Map<String, double[]> results = run(cache.resolve("orientations"), scene, weather);
        float[][][] values = new float[azimuths.length][tilts.length][12];
        for (int i = 0; i < azimuths.length; i++) {
            for (int j = 0; j < tilts.length; j++) {
                double[] means = results.get(azimuths[i] + "_" + tilts[j]);
                for (int m = 0; m < 12; m++) {
                    values[i][j][m] = (float) means[m];
                }
            }
        }
        progress.accept(1f);
        return new IrradianceTable(description, AZIMUTH_RESOLUTION, TILT_RESOLUTION, MAX_TILT, values);
    }

    /** Returns the polygons (flat x y z rings) of each surface of the buildings by surface id */
    static Map<String, List<double[]>> scene(Collection<WeldaNorBuilding> buildings) {
        Map<String, List<double[]>> scene = new LinkedHashMap<>();
        for (WeldaNorBuilding building : buildings) {
            Geometry geometry = building.getCityDoctorBuilding().getGeometry();
            List<BoundarySurfaceUnit> surfaces = building.getBoundarySurfaceUnits();
            for (int k = 0; k < surfaces.size(); k++) {
                List<double[]> rings = new ArrayList<>();
                for (Polygon polygon : surfaces.get(k).getBoundarySurface().getLODReferencedPolygons()) {
                    List<Integer> ids = polygon.getExteriorRing();
                    double[] ring = new double[3 * ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        Vertex vertex = geometry.getVertexTable().get(ids.get(i));
                        ring[3 * i] = vertex.getX();
                        ring[3 * i + 1] = vertex.getY();
                        ring[3 * i + 2] = vertex.getZ();
                    }
                    rings.add(ring);
                }
                scene.put(building.getGmlId() + "#" + k, rings);
            }
        }
        return scene;
    }

    /** Sets the SRA's monthly means on the buildings' surfaces; ground surfaces get 0. */
    static void associate(Collection<WeldaNorBuilding> buildings, Map<String, double[]> results) {
        for (WeldaNorBuilding building : buildings) {
            List<BoundarySurfaceUnit> surfaces = building.getBoundarySurfaceUnits();
            for (int k = 0; k < surfaces.size(); k++) {
                double[] means = results.get(building.getGmlId() + "#" + k);
                if (surfaces.get(k).getBoundarySurfaceType() == boundarySurfaceType.GROUND) {
                    surfaces.get(k).setShortWaveIrradiance(new ArrayList<>(Collections.nCopies(12, 0)));
                } else if (means != null) {
                    List<Integer> irradiance = new ArrayList<>(12);
                    for (double mean : means) {
                        irradiance.add((int) Math.round(mean));
                    }
                    surfaces.get(k).setShortWaveIrradiance(irradiance);
                }
            }
        }
    }

    /**
     * Writes scene and climate into the folder, runs the SRA there and reads its hourly results.
     *
     * @return the 12 monthly means in W/m² per surface id
     */
    Map<String, double[]> run(Path folder, Map<String, List<double[]>> scene, WeatherDataSet weather) throws IOException {
        Files.createDirectories(folder);
        try (BufferedWriter writer = Files.newBufferedWriter(folder.resolve("scene.txt"))) {
            for (Map.Entry<String, List<double[]>> surface : scene.entrySet()) {
                for (double[] ring : surface.getValue()) {
                    StringBuilder line = new StringBuilder(surface.getKey());
                    for (double coordinate : ring) {
                        line.append(' ').append(coordinate);
                    }
                    writer.write(line.append('\n').toString());
                }
            }
        }
        double[] ghi = weather.getGlobalHorizontalIrradiance().getValues();
        double[] dhi = weather.getGlobalDiffuseIrradiance().getValues();
        try (BufferedWriter writer = Files.newBufferedWriter(folder.resolve("climate.txt"))) {
            writer.write(weather.getLatitude() + " " + weather.getLongitude() + "\n");
            for (int h = 0; h < ghi.length; h++) {
                writer.write(ghi[h] + " " + dhi[h] + "\n");
            }
        }
        String property = System.getProperty(COMMAND_PROPERTY);
        List<String> command = new ArrayList<>(property == null
                ? Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                        Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                                .map(entry -> Paths.get(entry).toAbsolutePath().toString())
                                .collect(Collectors.joining(File.pathSeparator)), "sra.SraStandIn")
                : Arrays.asList(property.trim().split("\\s+")));
        command.addAll(Arrays.asList("scene.txt", "climate.txt", "results.txt"));
        Path results = folder.resolve("results.txt");
        Files.deleteIfExists(results);
        Process process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
                .redirectOutput(folder.resolve("sra.log").toFile()).start();
        try {
            if (process.waitFor() != 0) {
                throw new IOException("SRA failed with exit code " + process.exitValue() + ", see " + folder.resolve("sra.log"));
            }
        } catch (InterruptedException ex) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("SRA interrupted");
        }
        Map<String, double[]> means = new HashMap<>();
        try (BufferedReader reader = Files.newBufferedReader(results)) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                String[] fields = line.split(" ");
                double[] hourly = new double[fields.length - 1];
                for (int h = 0; h < hourly.length; h++) {
                    hourly[h] = Double.parseDouble(fields[h + 1]);
                }
                means.put(fields[0], new TimeSeries(hourly, null).getMonthlyAverages());
            }
        }
        if (!keepHourlyCacheFile) {
            Files.delete(results);
        }
        return means;
    }
}
