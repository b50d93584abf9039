/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.supportingClasses;

import org.citygml4j.model.gml.basicTypes.MeasureList;

/** Values at a regular time interval. */
public class RegularTimeSeries {

    private TimeValuesPropertiesProperty variableProperties;
    private TimeIntervalLength timeInterval;
    private MeasureList values;

    public TimeValuesPropertiesProperty getVariableProperties() { return variableProperties; }

    public void setVariableProperties(TimeValuesPropertiesProperty variableProperties) {
        this.variableProperties = variableProperties;
    }

    public TimeIntervalLength getTimeInterval() { return timeInterval; }

    public void setTimeInterval(TimeIntervalLength timeInterval) { this.timeInterval = timeInterval; }

    public MeasureList getValues() { return values; }

    public void setValues(MeasureList values) { this.values = values; }
}
