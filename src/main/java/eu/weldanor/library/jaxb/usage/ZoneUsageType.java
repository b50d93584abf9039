package eu.weldanor.library.jaxb.usage;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlID;

/** Usage conditions of a zone. */
public class ZoneUsageType {

    @XmlAttribute
    @XmlID
    private String id;
    @XmlAttribute
    private boolean heated;
    /** °C. */
    @XmlAttribute
    private Double heatingSetPoint;
    /** °C, null = not cooled. */
    @XmlAttribute
    private Double coolingSetPoint;
    /** Mean internal heat gains during usage hours, W/m² heated area. */
    @XmlAttribute
    private Double internalGains;
    /** Air change rate in 1/h. */
    @XmlAttribute
    private Double airChangeRate;
    /** Useful heat for domestic hot water, kWh/(m²·a) heated area. */
    @XmlAttribute
    private Double hotWaterDemand;
    /** Electricity of appliances, kWh/(m²·a) heated area. */
    @XmlAttribute
    private Double applianceElectricityDemand;
    @XmlAttribute
    private Double usageHoursPerDay;
    @XmlAttribute
    private Double usageDaysPerYear;

    public String getId() {
        return id;
    }

    public boolean isHeated() {
        return heated;
    }

    public Double getHeatingSetPoint() {
        return heatingSetPoint;
    }

    public Double getCoolingSetPoint() {
        return coolingSetPoint;
    }

    public Double getInternalGains() {
        return internalGains;
    }

    public Double getAirChangeRate() {
        return airChangeRate;
    }

    public Double getHotWaterDemand() {
        return hotWaterDemand;
    }

    public Double getApplianceElectricityDemand() {
        return applianceElectricityDemand;
    }

    public Double getUsageHoursPerDay() {
        return usageHoursPerDay;
    }

    public Double getUsageDaysPerYear() {
        return usageDaysPerYear;
    }
}
