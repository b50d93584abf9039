package eu.weldanor.ade.energy;

/** Building physics data of a building. */
public class PhysicsProperties {

    private Double surfaceAreaToVolumeRatio;
    private String variant;
    private Double heatedArea;
    private Double meanUValue;
    private Double buildingEffectiveThermalCapacity;
    private Double thermalBridgeUValue;

    public boolean isSetSurfaceAreaToVolumeRatio() {
        return surfaceAreaToVolumeRatio != null;
    }

    /** Returns envelope area / gross volume in 1/m, or null */
    public Double getSurfaceAreaToVolumeRatio() {
        return surfaceAreaToVolumeRatio;
    }

    public void setSurfaceAreaToVolumeRatio(double surfaceAreaToVolumeRatio) {
        this.surfaceAreaToVolumeRatio = surfaceAreaToVolumeRatio;
    }

    /** Returns the building physics variant id, or "Original", or null */
    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    /** Returns heated (energy reference) area in m², or null */
    public Double getHeatedArea() {
        return heatedArea;
    }

    public void setHeatedArea(Double heatedArea) {
        this.heatedArea = heatedArea;
    }

    /** Returns mean U-value in W/(m²·K), or null */
    public Double getMeanUValue() {
        return meanUValue;
    }

    public void setMeanUValue(Double meanUValue) {
        this.meanUValue = meanUValue;
    }

    public Double getBuildingEffectiveThermalCapacity() {
        return buildingEffectiveThermalCapacity;
    }

    public void setBuildingEffectiveThermalCapacity(Double buildingEffectiveThermalCapacity) {
        this.buildingEffectiveThermalCapacity = buildingEffectiveThermalCapacity;
    }

    public Double getThermalBridgeUValue() {
        return thermalBridgeUValue;
    }

    public void setThermalBridgeUValue(Double thermalBridgeUValue) {
        this.thermalBridgeUValue = thermalBridgeUValue;
    }
}
