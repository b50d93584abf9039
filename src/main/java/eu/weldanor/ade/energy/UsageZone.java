package eu.weldanor.ade.energy;

/**
 * A part of a building's floor area with one usage type.
 */
public class UsageZone {

    private Double zoneArea;
    private String usageType;

    /**
     * @return area in m²
     */
    public Double getZoneArea() {
        return zoneArea;
    }

    public void setZoneArea(Double zoneArea) {
        this.zoneArea = zoneArea;
    }

    /**
     * @return usage id of the usage library
     */
    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }
}
