package eu.weldanor.datamodel.attributes;

/**
 * Typed key of an attribute of a {@link eu.weldanor.datamodel.WeldaNorBuilding}. Keys are
 * constants and compare by identity; the arguments only name them.
 */
public class BuildingAttribute<T> {

    /** @param result whether the attribute is a result of the workflow rather than an input */
    public BuildingAttribute(String key, Class<T> type, boolean result) {
    }
}
