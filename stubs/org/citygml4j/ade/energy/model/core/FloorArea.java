/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.core;

import org.citygml4j.ade.energy.EnergyADEModelObject;
import org.citygml4j.model.gml.measures.Area;

/** A floor area of a building of a given type. */
public class FloorArea extends EnergyADEModelObject {

    private FloorAreaTypeValue type;
    private Area value;

    public FloorAreaTypeValue getType() { return type; }

    public void setType(FloorAreaTypeValue type) { this.type = type; }

    public Area getValue() { return value; }

    public void setValue(Area value) { this.value = value; }
}
