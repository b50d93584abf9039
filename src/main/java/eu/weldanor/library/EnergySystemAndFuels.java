/*
 * Wraps an energy system and fuel library and indexes its energy systems by id in a map filled in
 * the constructor, a later duplicate id replacing the earlier system. The built-in German library
 * is loaded once and cached.
 */
package eu.weldanor.library;

import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

import java.util.HashMap;
import java.util.Map;

/** An energy system and fuel library with lookup by system id. */
public class EnergySystemAndFuels extends DefaultDataLibrary<EnergySystemAndFuelLibrary> {

    public enum Library implements LibraryEnum<EnergySystemAndFuels> {
        GERMAN_SYSTEMS_AND_FUELS;

        @Override
        public EnergySystemAndFuels get() {
            return builtIn("EnergySystemsAndFuels.xml", EnergySystemAndFuelLibrary.class, EnergySystemAndFuels::new);
        }
    }

    private final Map<Integer, EnergySystem> systems = new HashMap<>();

    public EnergySystemAndFuels(EnergySystemAndFuelLibrary library) {
        super(library);
        library.getEnergySystem().forEach(s -> systems.put(s.getId(), s));
    }

    /** Returns the system, null for an unknown id */
    public EnergySystem getEnergySystemById(Integer id) {
        // A null id finds only a system that was read without an id; otherwise it gives null.
        return systems.get(id);
    }

    @Override
    public String toString() {
        return getLibrary().getName();
    }
}
