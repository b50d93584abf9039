package eu.weldanor.library.jaxb.energysystemandfuel;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/** An energy carrier with its factors per kWh final energy. */
public class Fuel {

    @XmlAttribute
    @XmlID
    private String id;
    @XmlAttribute
    private String name;
    /** Non-renewable primary energy factor. */
    @XmlAttribute
    private Double primaryEnergyFactor;
    /** kg CO2-equivalent per kWh. */
    @XmlAttribute
    private Double co2EmissionFactor;

    public Double getPrimaryEnergyFactor() {
        return primaryEnergyFactor;
    }

    public Double getCo2EmissionFactor() {
        return co2EmissionFactor;
    }
}
