/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.core;

/** Floor area types (written in lower camel case, e.g. energyReferenceArea). */
public enum FloorAreaTypeValue {
    ENERGY_REFERENCE_AREA
}
