/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.core;

/** End uses of energy (written in lower camel case, e.g. spaceHeating). */
public enum EndUseTypeValue {
    SPACE_HEATING, DOMESTIC_HOT_WATER
}
