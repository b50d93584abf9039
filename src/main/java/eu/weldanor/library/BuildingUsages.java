/*
 * Wraps a building usage library without indexing it; the built-in German standard usage library
 * is read once from StandardUsageGermany.xml and then returned from a shared cache.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.usage.BuildingUsageLibrary;

/** A building usage library. */
public class BuildingUsages extends DefaultDataLibrary<BuildingUsageLibrary> {

    public enum Library implements LibraryEnum<BuildingUsages> {
        STANDARD_USAGE_GERMANY;

        @Override
        public BuildingUsages get() {
            return builtIn("StandardUsageGermany.xml", BuildingUsageLibrary.class, BuildingUsages::new);
        }
    }

    public BuildingUsages(BuildingUsageLibrary library) {
        super(library);
    }
}
