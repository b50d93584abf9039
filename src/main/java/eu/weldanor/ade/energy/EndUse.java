package eu.weldanor.ade.energy;

import java.util.ArrayList;
import java.util.List;

/** One end use of a building with its generation systems and yearly results. */
public class EndUse {

    private EndUseType type;
    private final List<EnergyGenerationSystem> energyGenerationSystems = new ArrayList<>();
    private Integer energyDemand;
    private Double primaryEnergy;
    private Double co2EqEmission;

    public void setType(EndUseType type) {
        this.type = type;
    }

    /** Returns the live, mutable list of systems */
    public List<EnergyGenerationSystem> getEnergyGenerationSystems() {
        return energyGenerationSystems;
    }

    /** Returns final energy demand in kWh/a, or null */
    public Integer getEnergyDemand() {
        return energyDemand;
    }

    public void setEnergyDemand(Integer energyDemand) {
        this.energyDemand = energyDemand;
    }

    /** Returns primary energy in kWh/a, or null */
    public Double getPrimaryEnergy() {
        return primaryEnergy;
    }

    public void setPrimaryEnergy(Double primaryEnergy) {
        this.primaryEnergy = primaryEnergy;
    }

    /** Returns CO2-equivalent emission in kg/a, or null */
    public Double getCo2EqEmission() {
        return co2EqEmission;
    }

    public void setCo2EqEmission(Double co2EqEmission) {
        this.co2EqEmission = co2EqEmission;
    }
}
