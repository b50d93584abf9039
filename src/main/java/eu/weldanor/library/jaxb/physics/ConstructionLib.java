/*
 * Holds a library's opaque construction types as JAXB data. Each type's id is an XML ID, so the
 * outWall, groundShell, topCeiling and pitchedRoof IDREFs of BuildingPhysicsCategory resolve to
 * these objects when the library is unmarshalled.
 */
package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/** Opaque constructions of a library. */
public class ConstructionLib {

    /**
     * JAXB fills this in document order, and the getter hands out this list itself.
     */
    private List<ConstructionType> constructionType = new ArrayList<>();

    public List<ConstructionType> getConstructionType() {
        return constructionType;
    }

    public static class ConstructionType {

        @XmlAttribute
        @XmlID
        private String id;
        @XmlAttribute
        private String name;
        /** W/(m²·K). */
        @XmlAttribute
        private Double uValue;
        @XmlAttribute
        private Double shortWaveReflectance;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Double getUValue() {
            return uValue;
        }

        public Double getShortWaveReflectance() {
            return shortWaveReflectance;
        }
    }
}
