package eu.weldanor.datamodel;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;
import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.ade.energy.UsageZones;
import eu.weldanor.datamodel.assignment.UnitOfAnalysis;
import eu.weldanor.datamodel.attributes.BuildingAttribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** One unit of analysis with the energy data WeldaNor computes for it. */
public class WeldaNorBuilding {

    private final UnitOfAnalysis buildingUnit;
    private final PhysicsProperties physicsProperties = new PhysicsProperties();
    private final SpatialProperties spatialProperties = new SpatialProperties();
    private final UsageZones usageZoneList = new UsageZones();
    private final Map<EndUseType, EndUse> endUseMap = Collections.synchronizedMap(new EnumMap<>(EndUseType.class));
    private final Map<BuildingAttribute<?>, Object> attributes = new ConcurrentHashMap<>();
    private final Map<BoundarySurface, BoundarySurfaceUnit> boundarySurfaceUnits = new IdentityHashMap<>();
    private volatile String buildingType;
    private volatile Exception processingError;

    public WeldaNorBuilding(UnitOfAnalysis buildingUnit) {
        this.buildingUnit = buildingUnit;
        getCityDoctorBuilding().addAttribute(WeldaNorBuilding.class.getName(), this);
        spatialProperties.setStoreysAboveGround(getCityDoctorBuilding().getStoreysAboveGround());
    }

    /** Returns the building last created for this CityDoctor building, null if none */
    public static WeldaNorBuilding of(AbstractBuilding cityDoctorBuilding) {
        return (WeldaNorBuilding) cityDoctorBuilding.getAttribute(WeldaNorBuilding.class.getName());
    }

    public AbstractBuilding getCityDoctorBuilding() {
        return buildingUnit.getAbstractBuilding();
    }

    public UnitOfAnalysis getBuildingUnit() {
        return buildingUnit;
    }

    /** Returns the LoD of the CityDoctor geometry */
    public Geometry.LOD getUsedLod() {
        return getCityDoctorBuilding().getGeometry().getLod();
    }

    public String getGmlId() {
        return getCityDoctorBuilding().getGmlId();
    }

    /** Returns the function code of the CityDoctor building, may be null */
    public String getFunction() {
        return getCityDoctorBuilding().getFunction();
    }

    /** Sets the function of the CityDoctor building itself, so all its readers see it. */
    public void setFunction(String function) {
        getCityDoctorBuilding().setFunction(function);
    }

    /** Returns the building type id of the building physics library, null until assigned */
    public String getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(String buildingType) {
        this.buildingType = buildingType;
    }

    public Integer getYearOfConstruction() {
        return getCityDoctorBuilding().getYearOfConstruction();
    }

    /** Returns whether the CityDoctor roof type is the flat roof code "1000" */
    public boolean isFlatRoof() {
        return "1000".equals(getCityDoctorBuilding().getRoofType());
    }

    public PhysicsProperties getPhysicsProperties() {
        return physicsProperties;
    }

    public SpatialProperties getSpatialProperties() {
        return spatialProperties;
    }

    /**
     * Returns one unit per current boundary surface of the CityDoctor building, in its order;
     *     the same surface always gives the same unit object
     */
    public List<BoundarySurfaceUnit> getBoundarySurfaceUnits() {
        List<BoundarySurface> surfaces = getCityDoctorBuilding().getBoundarySurfaces();
        List<BoundarySurfaceUnit> units = new ArrayList<>(surfaces.size());
        synchronized (boundarySurfaceUnits) {
            for (BoundarySurface surface : surfaces) {
                units.add(boundarySurfaceUnits.computeIfAbsent(surface,
                        s -> new BoundarySurfaceUnit(s, getCityDoctorBuilding().getGeometry().getVertexTable())));
            }
        }
        return units;
    }

    public UsageZones getUsageZoneList() {
        return usageZoneList;
    }

    /** Returns the live, synchronized end-use map */
    public Map<EndUseType, EndUse> getEndUseMap() {
        return endUseMap;
    }

    /** Returns the energy demand of the end use, empty if the end use or its demand is missing */
    public Optional<Integer> energyDemand(EndUseType endUseType) {
        return Optional.ofNullable(endUseMap.get(endUseType)).map(EndUse::getEnergyDemand);
    }

    /** Returns the value, null if never set */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(BuildingAttribute<T> attribute) {
        return (T) attributes.get(attribute);
    }

    public <T> void setAttribute(BuildingAttribute<T> attribute, T value) {
        attributes.put(attribute, value);
    }

    /** Returns the error for which the building was excluded from processing */
    public Optional<Exception> getProcessingError() {
        return Optional.ofNullable(processingError);
    }

    public boolean noProcessingError() {
        return processingError == null;
    }

    /**
     * Marks the building as excluded, keeping the first error.
     *
     * @return whether this was the first exclusion
     */
    synchronized boolean markExcluded(Exception error) {
        if (processingError != null) {
            return false;
        }
        processingError = error;
        return true;
    }

    @Override
    public String toString() {
        return getGmlId();
    }
}
