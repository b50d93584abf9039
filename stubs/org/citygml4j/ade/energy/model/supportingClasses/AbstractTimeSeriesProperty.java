/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.supportingClasses;

/** A property holding a {@link RegularTimeSeries}. */
public class AbstractTimeSeriesProperty {

    private final RegularTimeSeries object;

    public AbstractTimeSeriesProperty(RegularTimeSeries object) {
        this.object = object;
    }

    public RegularTimeSeries getObject() { return object; }
}
