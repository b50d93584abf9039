package eu.weldanor.ade.energy;

/** An energy generation system serving an end use, identified by its id in the system library. */
public class EnergyGenerationSystem {

    private Integer id;
    private String name;
    private Double efficiency;
    private Double primaryEnergyFactor;
    private Double co2EmissionFactor;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Returns useful energy per final energy (COP for heat pumps) */
    public Double getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(Double efficiency) {
        this.efficiency = efficiency;
    }

    /** Returns non-renewable primary energy per final energy of its fuel */
    public Double getPrimaryEnergyFactor() {
        return primaryEnergyFactor;
    }

    public void setPrimaryEnergyFactor(Double primaryEnergyFactor) {
        this.primaryEnergyFactor = primaryEnergyFactor;
    }

    /** Returns kg CO2-equivalent per kWh final energy of its fuel */
    public Double getCo2EmissionFactor() {
        return co2EmissionFactor;
    }

    public void setCo2EmissionFactor(Double co2EmissionFactor) {
        this.co2EmissionFactor = co2EmissionFactor;
    }
}
