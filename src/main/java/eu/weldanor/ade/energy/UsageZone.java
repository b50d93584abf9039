package eu.weldanor.ade.energy;

import eu.weldanor.library.jaxb.usage.ZoneUsageType;

/** A part of a building's floor area with one usage type. */
public class UsageZone {

    private Double zoneArea;
    private String usageType;
    private ZoneUsageType usage;

    /** Returns area in m² */
    public Double getZoneArea() {
        return zoneArea;
    }

    public void setZoneArea(Double zoneArea) {
        this.zoneArea = zoneArea;
    }

    /** Returns usage id of the usage library */
    public String getUsageType() {
        return usageType;
    }

    public void setUsageType(String usageType) {
        this.usageType = usageType;
    }

    /** Returns the usage conditions (set-points, gains, hot water...) from the usage library */
    public ZoneUsageType getUsage() {
        return usage;
    }

    public void setUsage(ZoneUsageType usage) {
        this.usage = usage;
    }
}
