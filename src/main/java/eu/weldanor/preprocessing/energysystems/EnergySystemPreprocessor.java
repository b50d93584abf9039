package eu.weldanor.preprocessing.energysystems;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.EnergySystemAndFuels;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

/** Completes the generation systems of a building's end uses from a system library. Thread-safe. */
public class EnergySystemPreprocessor {

    private final EnergySystemAndFuels systems;

    public EnergySystemPreprocessor(EnergySystemAndFuelLibrary library) {
        systems = new EnergySystemAndFuels(library);
    }

    /**
     * Sets name, efficiency and fuel factors of each system with an id; systems without id (none
     * drawn) stay as they are.
     *
     * @throws IllegalArgumentException for an id the library does not know
     */
    public void process(WeldaNorBuilding building) {
        for (EndUse endUse : building.getEndUseMap().values()) {
            for (EnergyGenerationSystem system : endUse.getEnergyGenerationSystems()) {
                if (system.getId() != null) {
                    EnergySystem data = systems.getEnergySystemById(system.getId());
                    if (data == null) {
                        throw new IllegalArgumentException("Unknown energy system " + system.getId());
                    }
                    system.setName(data.getName());
                    system.setEfficiency(data.getEfficiency());
                    system.setPrimaryEnergyFactor(data.getFuel().getPrimaryEnergyFactor());
                    system.setCo2EmissionFactor(data.getFuel().getCo2EmissionFactor());
                }
            }
        }
    }
}
