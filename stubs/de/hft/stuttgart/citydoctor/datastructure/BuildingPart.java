/* Stand-in for the CityDoctor library (not available): a part of a CityGML building. */
package de.hft.stuttgart.citydoctor.datastructure;

/**
 * A bldg:BuildingPart. Function, year of construction, storeys above ground and roof type it
 * lacks are taken from its parent building.
 */
public class BuildingPart extends AbstractBuilding {

    private final Building parentBuilding;

    BuildingPart(org.citygml4j.model.citygml.building.BuildingPart gmlPart, Building parentBuilding, String fallbackId,
            Geometry.LOD minimalLod, Geometry.LOD maximalLod) {
        super(gmlPart, fallbackId, minimalLod, maximalLod);
        this.parentBuilding = parentBuilding;
    }

    @Override
    public String getFunction() {
        String own = super.getFunction();
        return own != null ? own : parentBuilding.getFunction();
    }

    @Override
    public Integer getYearOfConstruction() {
        Integer own = super.getYearOfConstruction();
        return own != null ? own : parentBuilding.getYearOfConstruction();
    }

    @Override
    public Integer getStoreysAboveGround() {
        Integer own = super.getStoreysAboveGround();
        return own != null ? own : parentBuilding.getStoreysAboveGround();
    }

    @Override
    public String getRoofType() {
        String own = super.getRoofType();
        return own != null ? own : parentBuilding.getRoofType();
    }
}
