package eu.weldanor.ade.energy;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * End uses of energy in a building. The declaration order is the order of columns and charts.
 */
@XmlType(name = "EndUseType")
@XmlEnum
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

    /**
     * @return the XML value, e.g. "spaceHeating"
     */
    public String value() {
        return value;
    }

    /**
     * @throws IllegalArgumentException if no constant has this XML value
     */
    public static EndUseType fromValue(String value) {
        for (EndUseType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException(value);
    }
}
