/*
 * JAXB root of an energy system and fuel library. The name and source come from root attributes,
 * and the energy system list is what EnergySystemAndFuels indexes. Both lists start empty rather
 * than null.
 */
package eu.weldanor.library.jaxb.energysystemandfuel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/** Root of an energy system and fuel library. */
@XmlRootElement
public class EnergySystemAndFuelLibrary {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String source;
    private List<Fuel> fuel = new ArrayList<>();
    private List<EnergySystem> energySystem = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<EnergySystem> getEnergySystem() {
        return energySystem;
    }
}
