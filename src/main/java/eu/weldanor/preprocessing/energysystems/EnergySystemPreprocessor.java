package eu.weldanor.preprocessing.energysystems;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.EnergySystemAndFuels;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystem;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;

/**
 * Completes the generation systems of a building's end uses from a system library; appliance
 * electricity gets the library's system for that end use. Thread-safe.
 */
public class EnergySystemPreprocessor {

    private final EnergySystemAndFuels systems;
    /** Id of the library's system for appliance electricity, null if it has none. */
    private final Integer applianceSystemId;

    public EnergySystemPreprocessor(EnergySystemAndFuelLibrary library) {
        systems = new EnergySystemAndFuels(library);
        applianceSystemId = library.getEnergySystem().stream()
                .filter(s -> s.getProvidedEndUses().contains(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES))
                .map(EnergySystem::getId).findFirst().orElse(null);
    }

    /**
     * Sets efficiency and fuel factors of each system with an id; systems without id (none drawn)
     * stay as they are.
     */
    public void process(WeldaNorBuilding building) {
        if (applianceSystemId != null) {
            EndUse endUse = new EndUse();
            EnergyGenerationSystem system = new EnergyGenerationSystem();
            system.setId(applianceSystemId);
            endUse.getEnergyGenerationSystems().add(system);
            building.getEndUseMap().put(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES, endUse);
        }
        for (EndUse endUse : building.getEndUseMap().values()) {
            for (EnergyGenerationSystem system : endUse.getEnergyGenerationSystems()) {
                if (system.getId() != null) {
                    EnergySystem data = systems.getEnergySystemById(system.getId());
                    system.setEfficiency(data.getEfficiency());
                    system.setPrimaryEnergyFactor(data.getFuel().getPrimaryEnergyFactor());
                    system.setCo2EmissionFactor(data.getFuel().getCo2EmissionFactor());
                }
            }
        }
    }
}
