package eu.weldanor.datamodel.assignment;

import de.hft.stuttgart.citydoctor.datastructure.AbstractBuilding;

/** The CityDoctor building or building part that is analysed as one WeldaNorBuilding. */
public class UnitOfAnalysis {

    private final AbstractBuilding abstractBuilding;

    public UnitOfAnalysis(AbstractBuilding abstractBuilding) {
        this.abstractBuilding = abstractBuilding;
    }

    public AbstractBuilding getAbstractBuilding() {
        return abstractBuilding;
    }
}
