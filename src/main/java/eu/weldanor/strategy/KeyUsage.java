package eu.weldanor.strategy;

/** The key of a strategy element for one zone usage of the usage library. */
public record KeyUsage(String usageName) implements KeyInterface {

    @Override
    public String getName() {
        return usageName;
    }
}
