package eu.weldanor.strategy;

/** The key of a strategy element for one zone usage of the usage library. */
public class KeyUsage implements KeyInterface {

    private final String usageName;

    public KeyUsage(String usageName) {
        this.usageName = usageName;
    }

    @Override
    public String getName() {
        return usageName;
    }
}
