/*
 * Immutable pair of a system id and an end use, used as a map key. Because both fields count, the
 * same id under two end uses gives two distinct keys.
 */
package eu.weldanor.assessment;

import eu.weldanor.ade.energy.EndUseType;

import java.util.Objects;

/** Key of the systems percentages map: an energy system id for one end use. */
public class SystemXmlKey {

    private final Integer id;
    private final EndUseType endUseType;

    public SystemXmlKey(Integer id, EndUseType endUseType) {
        this.id = id;
        this.endUseType = endUseType;
    }

    public Integer getId() {
        return id;
    }

    public EndUseType getEndUseType() {
        return endUseType;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SystemXmlKey)) return false;
        SystemXmlKey other = (SystemXmlKey) obj;
        // Objects.equals lets two null ids match. The enum is compared by identity, which is
        // consistent with Objects.hash.
        return Objects.equals(id, other.id) && endUseType == other.endUseType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, endUseType);
    }
}
