/*
 * Resolves the physics of a building category from a chain of levels, most specific first, taking
 * each value from the first non-null level that sets it. The four shells are resolved once in the
 * constructor, while the scalar getters search the levels on every call. Only the outer walls
 * carry a window, the one found by the same search.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.physics.BuildingPhysicsCategory;
import eu.weldanor.library.jaxb.physics.ConstructionLib.ConstructionType;
import eu.weldanor.library.jaxb.physics.WindowLib.WindowType;

import java.util.function.Function;

/** The physics of a category, each value taken from the most specific level that sets it. */
public class BuildingPhysicsCategoryResolved {

    private final BuildingPhysicsCategory[] levels;
    private final ShellPropertiesResolved outWalls;
    private final ShellPropertiesResolved groundShell;
    private final ShellPropertiesResolved topCeiling;
    private final ShellPropertiesResolved pitchedRoof;

    /** @param levels most specific first; null entries are skipped */
    public BuildingPhysicsCategoryResolved(BuildingPhysicsCategory... levels) {
        this.levels = levels;
        WindowType window = first(BuildingPhysicsCategory::getWindowType);
        outWalls = shell(BuildingPhysicsCategory::getOutWall, window);
        groundShell = shell(BuildingPhysicsCategory::getGroundShell, null);
        topCeiling = shell(BuildingPhysicsCategory::getTopCeiling, null);
        pitchedRoof = shell(BuildingPhysicsCategory::getPitchedRoof, null);
    }

    /**
     * Applies the getter to each non-null level in order and returns its first non-null value, or
     * null when no level sets it. For example, with levels variant, range and type where only the
     * type sets a window ratio, the type's value is returned.
     */
    private <T> T first(Function<BuildingPhysicsCategory, T> value) {
        for (BuildingPhysicsCategory level : levels) {
            if (level != null && value.apply(level) != null) {
                return value.apply(level);
            }
        }
        return null;
    }

    private ShellPropertiesResolved shell(Function<BuildingPhysicsCategory, ConstructionType> c, WindowType w) {
        // The window id is null when no window is passed, which happens when no level sets one or
        // the shell is not the outer walls.
        return new ShellPropertiesResolved(first(c), w == null ? null : w.getId());
    }

    public Double getBuildingEffectiveThermalCapacity() {
        return first(BuildingPhysicsCategory::getEffectiveThermalCapacity);
    }

    public Double getThermalBridgeUValue() {
        return first(BuildingPhysicsCategory::getThermalBridgeUValue);
    }

    /** Returns the window fraction 0..1 of the outer walls */
    public Double getWindowRatio() {
        return first(BuildingPhysicsCategory::getWindowRatio);
    }

    public ShellPropertiesResolved getOutWalls() {
        return outWalls;
    }

    public ShellPropertiesResolved getGroundShell() {
        return groundShell;
    }

    public ShellPropertiesResolved getTopCeiling() {
        return topCeiling;
    }

    public ShellPropertiesResolved getPitchedRoof() {
        return pitchedRoof;
    }
}
