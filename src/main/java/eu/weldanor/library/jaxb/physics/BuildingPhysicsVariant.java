package eu.weldanor.library.jaxb.physics;

import javax.xml.bind.annotation.XmlAttribute;

/** A refurbishment variant offered by a year range; values it leaves out come from its variant id. */
public class BuildingPhysicsVariant extends BuildingPhysicsCategory {

    @XmlAttribute
    private String id;

    public String getId() {
        return id;
    }
}
