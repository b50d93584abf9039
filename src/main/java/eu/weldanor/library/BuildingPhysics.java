/*
 * Wraps a building physics library and indexes its construction types, window types, building
 * types and variant ids by id in hash maps filled once in the constructor; a later entry with a
 * duplicate id replaces the earlier one. categoryFor resolves a building type, a construction year
 * and a variant id into a BuildingPhysicsCategoryResolved whose levels run from the matching
 * variant down to the building type. The built-in typology is read once through builtIn's cache
 * and then shared.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.physics.BuildingPhysicsLibrary;
import eu.weldanor.library.jaxb.physics.BuildingPhysicsVariant;
import eu.weldanor.library.jaxb.physics.BuildingPhysicsVariantId;
import eu.weldanor.library.jaxb.physics.BuildingType;
import eu.weldanor.library.jaxb.physics.BuildingYearRange;
import eu.weldanor.library.jaxb.physics.ConstructionLib.ConstructionType;
import eu.weldanor.library.jaxb.physics.WindowLib.WindowType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A building physics library with lookups by id. */
public class BuildingPhysics extends DefaultDataLibrary<BuildingPhysicsLibrary> {

    public enum Library implements LibraryEnum<BuildingPhysics> {
        GERMAN_BUILDING_TYPOLOGY;

        @Override
        public BuildingPhysics get() {
            // Loads GermanBuildingTypology.xml from the class's resources on the first get();
            // later calls return the same cached instance.
            return builtIn("GermanBuildingTypology.xml", BuildingPhysicsLibrary.class, BuildingPhysics::new);
        }
    }

    private final Map<String, ConstructionType> constructions = new HashMap<>();
    private final Map<String, WindowType> windows = new HashMap<>();
    private final Map<String, BuildingType> types = new HashMap<>();
    /**
     * Library-level variant entries by id. categoryFor passes the one matching a variant as the
     * second most specific level, or null if none matches, and the resolved category skips null
     * levels.
     */
    private final Map<String, BuildingPhysicsVariantId> variants = new HashMap<>();

    public BuildingPhysics(BuildingPhysicsLibrary library) {
        super(library);
        library.getConstructionLib().getConstructionType().forEach(c -> constructions.put(c.getId(), c));
        library.getWindowLib().getWindowType().forEach(w -> windows.put(w.getId(), w));
        library.getBuildingType().forEach(t -> types.put(t.getId(), t));
        library.getBuildingPhysicsVariantId().forEach(v -> variants.put(v.getId(), v));
    }

    public List<BuildingPhysicsVariantId> getVariantIds() {
        return getLibrary().getBuildingPhysicsVariantId();
    }

    public List<BuildingType> getBuildingTypes() {
        return getLibrary().getBuildingType();
    }

    /** Returns the construction, null for an unknown id */
    public ConstructionType constructionTypeById(String id) {
        return constructions.get(id);
    }

    /** Returns the window, null for an unknown id */
    public WindowType windowTypeById(String id) {
        return windows.get(id);
    }

    /**
     * @param variantId a variant the year range does not offer, such as "Original", gives the
     *     year range's base category
     * @throws IllegalArgumentException for an unknown type or a year outside its ranges
     */
    public BuildingPhysicsCategoryResolved categoryFor(String typeId, int year, String variantId) {
        BuildingType type = types.get(typeId);
        if (type == null) {
            throw new IllegalArgumentException("Unknown building type " + typeId);
        }
        // The first year range in library order whose contains accepts the year wins, so
        // overlapping ranges resolve to the earlier one.
        BuildingYearRange range = type.getBuildingYearRange().stream().filter(r -> r.contains(year)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No year range of " + typeId + " holds " + year));
        for (BuildingPhysicsVariant variant : range.getBuildingPhysicsVariant()) {
            if (variant.getId().equals(variantId)) {
                // The order sets precedence: the range's own variant overrides the library-wide
                // variant entry, which overrides the year range, which overrides the building
                // type.
                return new BuildingPhysicsCategoryResolved(variant, variants.get(variantId), range, type);
            }
        }
        return new BuildingPhysicsCategoryResolved(range, type);
    }

    @Override
    public String toString() {
        return getLibrary().getName();
    }
}
