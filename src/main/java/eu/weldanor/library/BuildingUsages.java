package eu.weldanor.library;

import eu.weldanor.library.jaxb.usage.BuildingUsageLibrary;

/** A building usage library. */
public class BuildingUsages extends DefaultDataLibrary<BuildingUsageLibrary> {

    public enum Library implements LibraryEnum<BuildingUsages> {
        STANDARD_USAGE_GERMANY("StandardUsageGermany.xml");

        private final String file;
        private BuildingUsages library;

        Library(String file) {
            this.file = file;
        }

        @Override
        public synchronized BuildingUsages get() {
            if (library == null) {
                library = new BuildingUsages(resource(BuildingUsages.class, file, BuildingUsageLibrary.class));
            }
            return library;
        }
    }

    public BuildingUsages(BuildingUsageLibrary library) {
        super(library);
    }

    @Override
    public String toString() {
        return getLibrary().getName();
    }
}
