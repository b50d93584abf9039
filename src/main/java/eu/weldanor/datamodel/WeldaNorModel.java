package eu.weldanor.datamodel;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.writer.CityDoctorModel;

import eu.weldanor.datamodel.assignment.UnitOfAnalysis;
import eu.weldanor.datamodel.assignment.UnitsOfAnalysisAssignment;
import eu.weldanor.datamodel.attributes.ModelAttribute;
import eu.weldanor.geo.GeoCoordinatesAccessor;

import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.gml.geometry.primitives.Envelope;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The buildings of one CityGML file, one {@link WeldaNorBuilding} per unit of analysis, with
 * model-wide attributes and the buildings excluded from processing.
 */
public class WeldaNorModel {

    private final CityDoctorModel cityDoctorModel;
    private final String name;
    private final List<AbstractBuilding> cityDoctorBuildings;
    private volatile List<WeldaNorBuilding> weldaNorBuildings;
    private volatile Map<String, WeldaNorBuilding> weldaNorBuildingsById;
    /** Excluded buildings with their reasons, in exclusion order; guarded by itself. */
    private final Map<WeldaNorBuilding, String> excludedBuildings = new LinkedHashMap<>();
    private final Map<ModelAttribute<?>, Object> attributes = new ConcurrentHashMap<>();
    private GeoCoordinatesAccessor coordinates;

    /**
     * Creates one building per unit of analysis; units without geometry in the loaded LoD range
     * are excluded at once.
     *
     * @param gmlFile the source file; its name without extension is the model name
     */
    public WeldaNorModel(CityDoctorModel cityDoctorModel, File gmlFile, UnitsOfAnalysisAssignment.Strategy strategy) {
        this.cityDoctorModel = cityDoctorModel;
        String fileName = gmlFile.getName();
        name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        List<UnitOfAnalysis> units = UnitsOfAnalysisAssignment.assign(cityDoctorModel.getBuildings(), strategy);
        cityDoctorBuildings = units.stream().map(UnitOfAnalysis::getAbstractBuilding).collect(Collectors.toList());
        resetWeldaNorBuildings(units.stream().map(WeldaNorBuilding::new).collect(Collectors.toList()));
        for (WeldaNorBuilding building : weldaNorBuildings) {
            if (building.getCityDoctorBuilding().getGeometry() == null) {
                excludeBuildingFromProcessing(building, "No geometry within the loaded levels of detail");
            }
        }
    }

    /**
     * Returns the current buildings, including those marked as excluded until the next reset;
     *     unmodifiable and safe to stream in parallel
     */
    public Collection<WeldaNorBuilding> getWeldaNorBuildings() {
        return weldaNorBuildings;
    }

    public long weldaNorBuildingsCount() {
        return weldaNorBuildings.size();
    }

    /** Replaces the current buildings. */
    public void resetWeldaNorBuildings(Collection<WeldaNorBuilding> buildings) {
        weldaNorBuildings = Collections.unmodifiableList(new ArrayList<>(buildings));
        weldaNorBuildingsById = weldaNorBuildings.stream()
                .collect(Collectors.toMap(WeldaNorBuilding::getGmlId, Function.identity(), (first, later) -> later));
    }

    /** Returns the current building with this gml id (the last one if several), or null */
    public WeldaNorBuilding getWeldaNorBuildingById(String gmlId) {
        return weldaNorBuildingsById.get(gmlId);
    }

    /**
     * Records the building as excluded; its processing error becomes this exception. Only the
     * first exclusion of a building counts.
     */
    public void excludeBuildingFromProcessing(WeldaNorBuilding building, Exception reason) {
        exclude(building, reason, reason.toString());
    }

    /**
     * Records the building as excluded; its processing error becomes an exception with this
     * message. Only the first exclusion of a building counts.
     */
    public void excludeBuildingFromProcessing(WeldaNorBuilding building, String reason) {
        exclude(building, new Exception(reason), reason);
    }

    private void exclude(WeldaNorBuilding building, Exception error, String reason) {
        synchronized (excludedBuildings) {
            if (building.markExcluded(error)) {
                excludedBuildings.put(building, reason);
            }
        }
    }

    /** Writes one line "gmlId: reason" per excluded building. */
    public void printBuildingsExcludedFromProcessing(PrintWriter writer) {
        synchronized (excludedBuildings) {
            excludedBuildings.forEach((building, reason) -> writer.println(building.getGmlId() + ": " + reason));
        }
    }

    /** Returns the source file name without extension */
    public String getName() {
        return name;
    }

    /** Returns the citygml4j model of the source file */
    public CityModel getCityGmlModel() {
        return cityDoctorModel.getCityModel();
    }

    /** Returns the CityDoctor buildings or building parts of all units, excluded ones included */
    public List<AbstractBuilding> getCityDoctorBuildings() {
        return cityDoctorBuildings;
    }

    public <T> void setAttribute(ModelAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    /** Returns the value, null if never set */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(ModelAttribute<T> attribute) {
        return (T) attributes.get(attribute);
    }

    /**
     * Computes the model location on the first call and keeps it: the centre of the CityGML
     * envelope, else the mean of the buildings' centre coordinates.
     *
     * @throws IllegalStateException if the CRS is not supported or there is no point at all
     */
    public synchronized GeoCoordinatesAccessor coordinatesComputedFromBuildingsIfNeeded() {
        if (coordinates == null) {
            double[] xy = envelopeCentre();
            if (xy == null) {
                xy = mean(weldaNorBuildings.stream().map(b -> b.getSpatialProperties().getCenterGeoCoordinates())
                        .map(c -> new double[] {c.getX(), c.getY()}).collect(Collectors.toList()));
            }
            if (xy == null) {
                throw new IllegalStateException("Model " + name + " has neither an envelope nor building centres");
            }
            coordinates = new GeoCoordinatesAccessor(xy[0], xy[1], cityDoctorModel.getSrsName());
        }
        return coordinates;
    }

    /** Returns the kept model location, computed now if not yet done */
    public GeoCoordinatesAccessor coordinates() {
        return coordinatesComputedFromBuildingsIfNeeded();
    }

    private double[] envelopeCentre() {
        CityModel cityModel = getCityGmlModel();
        if (!cityModel.isSetBoundedBy() || !cityModel.getBoundedBy().isSetEnvelope()) {
            return null;
        }
        Envelope envelope = cityModel.getBoundedBy().getEnvelope();
        if (!envelope.isSetLowerCorner() || !envelope.isSetUpperCorner()) {
            return null;
        }
        List<Double> lower = envelope.getLowerCorner().getValue();
        List<Double> upper = envelope.getUpperCorner().getValue();
        return new double[] {(lower.get(0) + upper.get(0)) / 2, (lower.get(1) + upper.get(1)) / 2};
    }

    private static double[] mean(List<double[]> points) {
        if (points.isEmpty()) {
            return null;
        }
        double[] sum = new double[2];
        points.forEach(p -> {
            sum[0] += p[0];
            sum[1] += p[1];
        });
        return new double[] {sum[0] / points.size(), sum[1] / points.size()};
    }
}
