package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

/** A building type with its year ranges; its own category values are the types' defaults. */
public class BuildingType extends BuildingPhysicsCategory {

    @XmlAttribute
    private String id;
    @XmlAttribute
    private String name;
    private List<BuildingYearRange> buildingYearRange = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<BuildingYearRange> getBuildingYearRange() {
        return buildingYearRange;
    }
}
