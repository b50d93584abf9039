/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.supportingClasses;

/** Where the values of a time series come from. */
public class TimeValuesProperties {

    private String source;
    private AcquisitionMethodValue acquisitionMethod;

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public AcquisitionMethodValue getAcquisitionMethod() { return acquisitionMethod; }

    public void setAcquisitionMethod(AcquisitionMethodValue acquisitionMethod) {
        this.acquisitionMethod = acquisitionMethod;
    }
}
