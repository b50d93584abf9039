package eu.weldanor.datamodel.attributes;

/**
 * Typed key of an attribute of a {@link eu.weldanor.datamodel.WeldaNorModel}. Keys are constants
 * and compare by identity.
 *
 * @param <T> type of the attribute value
 */
public class ModelAttribute<T> {

    private final String key;
    private final Class<T> type;

    public ModelAttribute(String key, Class<T> type) {
        this.key = key;
        this.type = type;
    }

    @Override
    public String toString() {
        return key + " (" + type.getSimpleName() + ")";
    }
}
