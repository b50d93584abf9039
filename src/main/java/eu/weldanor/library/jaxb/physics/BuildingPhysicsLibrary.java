package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** Root of a building physics library: variants, constructions, windows and building types. */
@XmlRootElement
public class BuildingPhysicsLibrary {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String source;
    private List<BuildingPhysicsVariantId> buildingPhysicsVariantId = new ArrayList<>();
    private ConstructionLib constructionLib = new ConstructionLib();
    private WindowLib windowLib = new WindowLib();
    private List<BuildingType> buildingType = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    /** Returns the refurbishment variants in library order, each with its default data */
    public List<BuildingPhysicsVariantId> getBuildingPhysicsVariantId() {
        return buildingPhysicsVariantId;
    }

    public ConstructionLib getConstructionLib() {
        return constructionLib;
    }

    public WindowLib getWindowLib() {
        return windowLib;
    }

    public List<BuildingType> getBuildingType() {
        return buildingType;
    }
}
