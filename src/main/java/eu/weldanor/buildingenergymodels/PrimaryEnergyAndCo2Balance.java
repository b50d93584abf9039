package eu.weldanor.buildingenergymodels;

import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.library.BuildingPhysics;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Final energy, primary energy and CO2 emissions of each end use from its demand and its generation
 * systems (efficiency, fuel factors); several systems share the demand equally.
 */
public class PrimaryEnergyAndCo2Balance {

    private final BuildingPhysics physics;

    public PrimaryEnergyAndCo2Balance(BuildingPhysics physics) {
        this.physics = physics;
    }

    /** Σ over the systems with efficiency of demand/n · factor(system); null if there are none. */
    private static Double total(EndUse endUse, Function<EnergyGenerationSystem, Double> factor) {
        List<EnergyGenerationSystem> systems = endUse.getEnergyGenerationSystems().stream()
                .filter(s -> s.getEfficiency() != null).collect(Collectors.toList());
        if (endUse.getEnergyDemand() == null || systems.isEmpty()) {
            return null;
        }
        return systems.stream().mapToDouble(s -> endUse.getEnergyDemand() * factor.apply(s) / systems.size()).sum();
    }

    /** Sets primary energy (kWh/a) and CO2-equivalent emission (kg/a) of every end use, null where unknown. */
    public void calculatePrimaryEnergyAndCo2(WeldaNorBuilding building) {
        for (EndUse endUse : building.getEndUseMap().values()) {
            endUse.setPrimaryEnergy(total(endUse, s -> s.getPrimaryEnergyFactor() / s.getEfficiency()));
            endUse.setCo2EqEmission(total(endUse, s -> s.getCo2EmissionFactor() / s.getEfficiency()));
        }
    }

    /** Returns kg/a of the end uses, null if none has a value */
    public Integer totalCo2EqEmission(WeldaNorBuilding building, List<EndUseType> endUses) {
        return sum(building, endUses, EndUse::getCo2EqEmission);
    }

    /** Returns kWh/a of the end uses, null if none has a value */
    public Integer totalPrimaryEnergy(WeldaNorBuilding building, List<EndUseType> endUses) {
        return sum(building, endUses, EndUse::getPrimaryEnergy);
    }

    private static Integer sum(WeldaNorBuilding building, List<EndUseType> endUses, Function<EndUse, Double> value) {
        List<Double> values = endUses.stream().map(building.getEndUseMap()::get).filter(Objects::nonNull).map(value)
                .filter(Objects::nonNull).collect(Collectors.toList());
        return values.isEmpty() ? null : (int) Math.round(values.stream().mapToDouble(v -> v).sum());
    }

    /**
     * Writes the whole CSV: a "#" header, then per building its heated area, demand, final energy,
     * primary energy and CO2 of each end use, and the totals over all end uses.
     */
    public void reportBuildingInformation(WeldaNorModel model, PrintWriter writer) {
        writer.println("## WeldaNor Primary Energy and CO2 Balance");
        writer.println("# Building physics library;" + physics);
        writer.print("GML Id;Heated area [m\u00B2]");
        List<EndUseType> all = Arrays.asList(EndUseType.values());
        for (EndUseType type : all) {
            writer.printf(";%1$s demand [kWh/a];%1$s final energy [kWh/a];%1$s primary energy [kWh/a];%1$s CO2 [kg/a]",
                    type.value());
        }
        writer.println(";Primary energy [kWh/a];CO2 [kg/a]");
        for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
            writer.printf("%s;%.1f", b.getGmlId(), b.getPhysicsProperties().getHeatedArea());
            for (EndUseType type : all) {
                EndUse e = b.getEndUseMap().get(type);
                writer.print(e == null ? ";;;;" : ";" + cell(e.getEnergyDemand()) + ";"
                        + cell(total(e, s -> 1 / s.getEfficiency())) + ";" + cell(e.getPrimaryEnergy()) + ";"
                        + cell(e.getCo2EqEmission()));
            }
            writer.println(";" + cell(totalPrimaryEnergy(b, all)) + ";" + cell(totalCo2EqEmission(b, all)));
        }
    }

    private static String cell(Number value) {
        return value == null ? "" : String.valueOf(Math.round(value.doubleValue()));
    }
}
