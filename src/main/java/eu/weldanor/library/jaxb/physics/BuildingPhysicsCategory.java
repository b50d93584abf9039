package eu.weldanor.library.jaxb.physics;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Physics data of a category; any value may be left out and is then taken from the next, more
 * general level (variant, variant default, year range, building type).
 */
public class BuildingPhysicsCategory {

    /** Wh/(m²·K) per m² heated area, as in DIN V 18599-2. */
    @XmlAttribute
    private Double effectiveThermalCapacity;
    /** Thermal bridge surcharge in W/(m²·K). */
    @XmlAttribute
    private Double thermalBridgeUValue;
    /** Window fraction 0..1 of outer walls. */
    @XmlAttribute
    private Double windowRatio;
    @XmlAttribute
    @XmlIDREF
    private ConstructionLib.ConstructionType outWall;
    @XmlAttribute
    @XmlIDREF
    private ConstructionLib.ConstructionType groundShell;
    /** Flat roof or top ceiling. */
    @XmlAttribute
    @XmlIDREF
    private ConstructionLib.ConstructionType topCeiling;
    @XmlAttribute
    @XmlIDREF
    private ConstructionLib.ConstructionType pitchedRoof;
    /** Window of the outer walls. */
    @XmlAttribute
    @XmlIDREF
    private WindowLib.WindowType windowType;

    public Double getEffectiveThermalCapacity() {
        return effectiveThermalCapacity;
    }

    public Double getThermalBridgeUValue() {
        return thermalBridgeUValue;
    }

    public Double getWindowRatio() {
        return windowRatio;
    }

    public ConstructionLib.ConstructionType getOutWall() {
        return outWall;
    }

    public ConstructionLib.ConstructionType getGroundShell() {
        return groundShell;
    }

    public ConstructionLib.ConstructionType getTopCeiling() {
        return topCeiling;
    }

    public ConstructionLib.ConstructionType getPitchedRoof() {
        return pitchedRoof;
    }

    public WindowLib.WindowType getWindowType() {
        return windowType;
    }
}
