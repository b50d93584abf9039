package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.datatype.XMLGregorianCalendar;

/** An age class of a building type: its own values are the base ("Original") category. */
public class BuildingYearRange extends BuildingPhysicsCategory {

    @XmlAttribute
    private String name;
    /** Null = open side. */
    @XmlAttribute
    @XmlSchemaType(name = "gYear")
    private XMLGregorianCalendar fromInclusive;
    @XmlAttribute
    @XmlSchemaType(name = "gYear")
    private XMLGregorianCalendar toInclusive;
    private List<BuildingPhysicsVariant> buildingPhysicsVariant = new ArrayList<>();

    public String getName() {
        return name;
    }

    public XMLGregorianCalendar getFromInclusive() {
        return fromInclusive;
    }

    public XMLGregorianCalendar getToInclusive() {
        return toInclusive;
    }

    /** Returns the variants offered for this age class */
    public List<BuildingPhysicsVariant> getBuildingPhysicsVariant() {
        return buildingPhysicsVariant;
    }

    public boolean contains(int year) {
        return (fromInclusive == null || fromInclusive.getYear() <= year)
                && (toInclusive == null || toInclusive.getYear() >= year);
    }
}
