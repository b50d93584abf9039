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

    /** @return the live, mutable list of systems */
    public List<EnergyGenerationSystem> getEnergyGenerationSystems() {
        return energyGenerationSystems;
    }

    /** @return final energy demand in kWh/a, or null */
    public Integer getEnergyDemand() {
        return energyDemand;
    }

    public void setEnergyDemand(Integer energyDemand) {
        this.energyDemand = energyDemand;
    }

    /** @return primary energy in kWh/a, or null */
    public Double getPrimaryEnergy() {
        return primaryEnergy;
    }

    public void setPrimaryEnergy(Double primaryEnergy) {
        this.primaryEnergy = primaryEnergy;
    }

    /** @return CO2-equivalent emission in kg/a, or null */
    public Double getCo2EqEmission() {
        return co2EqEmission;
    }

    public void setCo2EqEmission(Double co2EqEmission) {
        this.co2EqEmission = co2EqEmission;
    }
}
