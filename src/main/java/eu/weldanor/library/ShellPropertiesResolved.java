/*
 * Pairs a resolved construction with the id of the window it carries, null for none. The id,
 * U-value and short-wave reflectance getters read the construction on each call, so they need it
 * to be non-null.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.physics.ConstructionLib.ConstructionType;

/** A construction with its values and the window it carries (null = none). */
public class ShellPropertiesResolved {

    private final ConstructionType construction;
    private final String windowTypeId;

    public ShellPropertiesResolved(ConstructionType construction, String windowTypeId) {
        this.construction = construction;
        this.windowTypeId = windowTypeId;
    }

    public String getConstructionTypeId() {
        return construction.getId();
    }

    public Double getUValue() {
        return construction.getUValue();
    }

    public Double getShortWaveReflectance() {
        return construction.getShortWaveReflectance();
    }

    public String getWindowTypeId() {
        return windowTypeId;
    }
}
