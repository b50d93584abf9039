/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central). */
package org.citygml4j.ade.energy.model.core;

import org.citygml4j.ade.energy.EnergyADEModelObject;
import org.citygml4j.ade.energy.model.supportingClasses.AbstractTimeSeriesProperty;

/** An energy demand of a city object: its end use and its amount as a time series. */
public class EnergyDemand extends EnergyADEModelObject {

    private EndUseTypeValue endUse;
    private AbstractTimeSeriesProperty energyAmount;

    public EndUseTypeValue getEndUse() { return endUse; }

    public void setEndUse(EndUseTypeValue endUse) { this.endUse = endUse; }

    public AbstractTimeSeriesProperty getEnergyAmount() { return energyAmount; }

    public void setEnergyAmount(AbstractTimeSeriesProperty energyAmount) { this.energyAmount = energyAmount; }
}
