package eu.weldanor.ade.energy;

import javax.xml.bind.annotation.XmlEnumValue;

/** End uses of energy in a building. The declaration order is the order of columns and charts. */
public enum EndUseType {

    @XmlEnumValue("spaceHeating")
    SPACE_HEATING("spaceHeating"),
    @XmlEnumValue("spaceCooling")
    SPACE_COOLING("spaceCooling"),
    @XmlEnumValue("domesticHotWater")
    DOMESTIC_HOT_WATER("domesticHotWater"),
    @XmlEnumValue("specificElectricalAppliances")
    SPECIFIC_ELECTRICAL_APPLIANCES("specificElectricalAppliances");

    private final String value;

    EndUseType(String value) {
        this.value = value;
    }

    /** Returns the XML value, e.g. "spaceHeating" */
    public String value() {
        return value;
    }
}
