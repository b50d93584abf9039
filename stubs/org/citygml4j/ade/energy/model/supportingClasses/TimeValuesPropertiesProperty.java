/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.supportingClasses;

/** A property holding a {@link TimeValuesProperties}. */
public class TimeValuesPropertiesProperty {

    private final TimeValuesProperties object;

    public TimeValuesPropertiesProperty(TimeValuesProperties object) {
        this.object = object;
    }

    public TimeValuesProperties getObject() { return object; }
}
