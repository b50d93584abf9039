package eu.weldanor.datamodel.attributes;

/**
 * Typed key of an attribute of a {@link eu.weldanor.datamodel.WeldaNorModel}. Keys are constants
 * and compare by identity; the arguments only name them.
 */
public class ModelAttribute<T> {

    public ModelAttribute(String key, Class<T> type) {
    }
}
