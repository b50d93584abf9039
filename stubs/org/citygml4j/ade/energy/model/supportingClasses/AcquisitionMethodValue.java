/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.supportingClasses;

/** How time series values were acquired (written in lower camel case). */
public enum AcquisitionMethodValue {
    SIMULATION
}
