package eu.weldanor.datamodel.attributes;

/**
 * Typed key of an attribute of a {@link eu.weldanor.datamodel.WeldaNorBuilding}. Keys are
 * constants and compare by identity.
 *
 * @param <T> type of the attribute value
 */
public class BuildingAttribute<T> {

    private final String key;
    private final Class<T> type;
    /** Whether the attribute is a result of the workflow (as opposed to an input). */
    private final boolean result;

    public BuildingAttribute(String key, Class<T> type, boolean result) {
        this.key = key;
        this.type = type;
        this.result = result;
    }

    @Override
    public String toString() {
        return key + " (" + type.getSimpleName() + ")";
    }
}
