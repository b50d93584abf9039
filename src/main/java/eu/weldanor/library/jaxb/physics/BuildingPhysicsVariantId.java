package eu.weldanor.library.jaxb.physics;

import javax.xml.bind.annotation.XmlAttribute;

/** A refurbishment variant of the library with its default data for all year ranges. */
public class BuildingPhysicsVariantId extends BuildingPhysicsCategory {

    @XmlAttribute
    private String id;

    public String getId() {
        return id;
    }
}
