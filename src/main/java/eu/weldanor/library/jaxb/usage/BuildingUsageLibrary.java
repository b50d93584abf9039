/*
 * Root of a usage library as JAXB reads it. Zone usage types carry XML IDs, and each function
 * code's shares refer to them by IDREF. Those references resolve only within the one document
 * unmarshalled here.
 */
package eu.weldanor.library.jaxb.usage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** Root of a building usage library: zone usage types and the ALKIS function code mapping. */
@XmlRootElement
public class BuildingUsageLibrary {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String source;
    private List<ZoneUsageType> zoneUsageType = new ArrayList<>();
    /**
     * The getter returns this list itself, so changing it changes the library.
     */
    private List<FunctionCode> functionCode = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public List<ZoneUsageType> getZoneUsageType() {
        return zoneUsageType;
    }

    public List<FunctionCode> getFunctionCode() {
        return functionCode;
    }
}
