package eu.weldanor.library.jaxb.usage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/** An ALKIS building function code and the zone usage shares of its buildings. */
public class FunctionCode {

    @XmlAttribute
    private int id;
    @XmlAttribute
    private String name;
    private List<Share> share = new ArrayList<>();

    public int getId() {
        return id;
    }

    public List<Share> getShare() {
        return share;
    }

    /** Fraction 0..1 of the heated area in a zone usage type. */
    public static class Share {

        @XmlAttribute
        @XmlIDREF
        private ZoneUsageType usage;
        @XmlAttribute
        private double fraction;

        public ZoneUsageType getUsage() {
            return usage;
        }

        public double getFraction() {
            return fraction;
        }
    }
}
