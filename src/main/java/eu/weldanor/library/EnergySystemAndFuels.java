package eu.weldanor.library;

import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

import java.util.HashMap;
import java.util.Map;

/** An energy system and fuel library with lookup by system id. */
public class EnergySystemAndFuels extends DefaultDataLibrary<EnergySystemAndFuelLibrary> {

    public enum Library implements LibraryEnum<EnergySystemAndFuels> {
        GERMAN_SYSTEMS_AND_FUELS("EnergySystemsAndFuels.xml");

        private final String file;
        private EnergySystemAndFuels library;

        Library(String file) {
            this.file = file;
        }

        @Override
        public synchronized EnergySystemAndFuels get() {
            if (library == null) {
                library = new EnergySystemAndFuels(
                        resource(EnergySystemAndFuels.class, file, EnergySystemAndFuelLibrary.class));
            }
            return library;
        }
    }

    private final Map<Integer, EnergySystem> systems = new HashMap<>();

    public EnergySystemAndFuels(EnergySystemAndFuelLibrary library) {
        super(library);
        library.getEnergySystem().forEach(s -> systems.put(s.getId(), s));
    }

    /** @return the system, null for an unknown id */
    public EnergySystem getEnergySystemById(Integer id) {
        return systems.get(id);
    }

    @Override
    public String toString() {
        return getLibrary().getName();
    }
}
