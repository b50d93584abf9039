package eu.weldanor.library.jaxb.energysystemandfuel;

import eu.weldanor.ade.energy.EndUseType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;

/** A generation system: the end uses it provides, its efficiency and its fuel. */
public class EnergySystem {

    @XmlAttribute
    private Integer id;
    @XmlAttribute
    private String name;
    @XmlAttribute
    @XmlList
    private List<EndUseType> providedEndUses = new ArrayList<>();
    /** Useful energy per final energy (seasonal; COP/EER for heat pumps and chillers). */
    @XmlAttribute
    private Double efficiency;
    @XmlAttribute
    @XmlIDREF
    private Fuel fuel;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<EndUseType> getProvidedEndUses() {
        return providedEndUses;
    }

    public Double getEfficiency() {
        return efficiency;
    }

    public Fuel getFuel() {
        return fuel;
    }
}
