/* Stand-in for the CityDoctor library (not available): a top-level CityGML building. */
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.ArrayList;
import java.util.List;

import org.citygml4j.model.citygml.building.BuildingPartProperty;

/** A bldg:Building with its bldg:BuildingParts; its own geometry excludes that of the parts. */
public class Building extends AbstractBuilding {

    private final List<BuildingPart> buildingParts = new ArrayList<>();

    /**
     * @param fallbackId the id to use when the building has no gml:id; its parts without one get
     *            the building's id + "_part_" + their index
     */
    public Building(org.citygml4j.model.citygml.building.Building gmlBuilding, String fallbackId,
            Geometry.LOD minimalLod, Geometry.LOD maximalLod) {
        super(gmlBuilding, fallbackId, minimalLod, maximalLod);
        for (BuildingPartProperty p : gmlBuilding.getConsistsOfBuildingPart()) {
            if (p.getBuildingPart() != null) {
                String partId = getGmlId() + "_part_" + buildingParts.size();
                buildingParts.add(new BuildingPart(p.getBuildingPart(), this, partId, minimalLod, maximalLod));
            }
        }
    }

    public List<BuildingPart> getBuildingParts() {
        return buildingParts;
    }
}
