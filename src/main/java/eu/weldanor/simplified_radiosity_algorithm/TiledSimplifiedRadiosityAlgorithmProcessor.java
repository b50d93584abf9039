package eu.weldanor.simplified_radiosity_algorithm;

import de.hft.stuttgart.citydoctor.datastructure.Vertex;

import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.irradiance.IrradianceTable;
import eu.weldanor.weather.data.WeatherDataSet;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * Runs the SRA on square tiles of the model in parallel. A building belongs to the tile holding the
 * centre of its vertices; a tile's scene also holds the buildings whose centre lies within the overlap
 * around it, so that they can shade the tile's own buildings, which alone take their results.
 */
public class TiledSimplifiedRadiosityAlgorithmProcessor extends SimplifiedRadiosityAlgorithmProcessor {

    public TiledSimplifiedRadiosityAlgorithmProcessor(Consumer<Float> progress, Path cache, boolean keepHourlyCacheFile) {
        super(progress, cache, keepHourlyCacheFile);
    }

    /**
     * @param tileSideLength side of the tiles in model units (m)
     * @param tileOverlap margin around a tile whose buildings join its scene (m)
     * @return the SRA's orientation table, described "&lt;shortDescription&gt;_Perez_tiled_SRA"
     */
    public IrradianceTable calculateIrradianceAndAssociateToModel(WeldaNorModel model, WeatherDataSet weather,
            String shortDescription, int tileSideLength, int tileOverlap)
            throws IOException, InterruptedException, ExecutionException {
        Map<WeldaNorBuilding, double[]> centres = new LinkedHashMap<>();
        Map<List<Long>, List<WeldaNorBuilding>> tiles = new LinkedHashMap<>();
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            Collection<Vertex> vertices = building.getCityDoctorBuilding().getGeometry().getVertexTable().values();
            double[] c = new double[2];
            for (Vertex v : vertices) {
                c[0] += v.getX() / vertices.size();
                c[1] += v.getY() / vertices.size();
            }
            centres.put(building, c);
            tiles.computeIfAbsent(Arrays.asList((long) Math.floor(c[0] / tileSideLength),
                    (long) Math.floor(c[1] / tileSideLength)), t -> new ArrayList<>()).add(building);
        }
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        try {
            List<Future<?>> futures = new ArrayList<>();
            for (Map.Entry<List<Long>, List<WeldaNorBuilding>> tile : tiles.entrySet()) {
                double x0 = tile.getKey().get(0) * tileSideLength - tileOverlap;
                double y0 = tile.getKey().get(1) * tileSideLength - tileOverlap;
                double side = tileSideLength + 2 * tileOverlap;
                List<WeldaNorBuilding> scene = new ArrayList<>();
                centres.forEach((building, c) -> {
                    if (c[0] >= x0 && c[0] < x0 + side && c[1] >= y0 && c[1] < y0 + side) {
                        scene.add(building);
                    }
                });
                Path folder = cache.resolve(model.getName() + "_tile_" + tile.getKey().get(0) + "_" + tile.getKey().get(1));
                futures.add(pool.submit(() -> {
                    associate(tile.getValue(), run(folder, scene(scene), weather));
                    return null;
                }));
            }
            for (int i = 0; i < futures.size(); i++) {
                futures.get(i).get();
                progress.accept(0.9f * (i + 1) / futures.size());
            }
        } finally {
            pool.shutdownNow();
        }
        return table(weather, shortDescription + "_Perez_tiled_SRA");
    }
}
