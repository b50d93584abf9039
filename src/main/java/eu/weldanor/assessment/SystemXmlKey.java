package eu.weldanor.assessment;

import eu.weldanor.ade.energy.EndUseType;

/** Key of the systems percentages map: an energy system id for one end use. */
public record SystemXmlKey(Integer id, EndUseType endUseType) {

    public Integer getId() {
        return id;
    }

    public EndUseType getEndUseType() {
        return endUseType;
    }
}
