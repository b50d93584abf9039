/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.supportingClasses;

/** A time interval: value and unit (e.g. 1 month). */
public class TimeIntervalLength {

    private String unit;
    private double value;

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }

    public double getValue() { return value; }

    public void setValue(double value) { this.value = value; }
}
