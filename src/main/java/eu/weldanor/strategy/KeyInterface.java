package eu.weldanor.strategy;

/** The key of a strategy element: a building physics category or a usage. */
@FunctionalInterface
public interface KeyInterface {

    String getName();
}
