package eu.weldanor.library.jaxb.physics;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/** Windows of a library. */
public class WindowLib {

    private List<WindowType> windowType = new ArrayList<>();

    public List<WindowType> getWindowType() {
        return windowType;
    }

    public static class WindowType {

        @XmlAttribute
        @XmlID
        private String id;
        @XmlAttribute
        private String name;
        /** U_w of the whole window in W/(m²·K). */
        @XmlAttribute
        private Double uValue;
        /** Total solar energy transmittance g of the glazing. */
        @XmlAttribute
        private Double gValue;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Double getUValue() {
            return uValue;
        }

        public Double getGValue() {
            return gValue;
        }
    }
}
