/*
 * Holder of a building's geometric values. The measures start null, and each isSet method reports
 * whether its value was ever given. Their setters take primitives, so a value cannot be cleared
 * back to null through them. The centre and the storey count are the exceptions, since their
 * setters accept null. getAverageStoreyHeight derives its value from two of the stored fields.
 */
package eu.weldanor.ade.energy;

/** Geometric data of a building; lengths in m, areas in m², volumes in m³. */
public class SpatialProperties {

    private Double meanHeight;
    private Double ridgeHeight;
    private Double eavesHeight;
    private Double grossVolume;
    private Double footprintArea;
    private Coord3 centerGeoCoordinates;
    private Integer storeysAboveGround;

    public boolean isSetMeanHeight() {
        return meanHeight != null;
    }

    public Double getMeanHeight() {
        return meanHeight;
    }

    public void setMeanHeight(double meanHeight) {
        this.meanHeight = meanHeight;
    }

    public boolean isSetRidgeHeight() {
        return ridgeHeight != null;
    }

    public Double getRidgeHeight() {
        return ridgeHeight;
    }

    public void setRidgeHeight(double ridgeHeight) {
        this.ridgeHeight = ridgeHeight;
    }

    public boolean isSetEavesHeight() {
        return eavesHeight != null;
    }

    public Double getEavesHeight() {
        return eavesHeight;
    }

    public void setEavesHeight(double eavesHeight) {
        this.eavesHeight = eavesHeight;
    }

    public boolean isSetGrossVolume() {
        return grossVolume != null;
    }

    public Double getGrossVolume() {
        return grossVolume;
    }

    public void setGrossVolume(double grossVolume) {
        this.grossVolume = grossVolume;
    }

    public boolean isSetFootprintArea() {
        return footprintArea != null;
    }

    public Double getFootprintArea() {
        return footprintArea;
    }

    public void setFootprintArea(double footprintArea) {
        this.footprintArea = footprintArea;
    }

    public boolean isSetCenterGeoCoordinates() {
        return centerGeoCoordinates != null;
    }

    /** Returns the centre in the model's coordinate reference system, or null */
    public Coord3 getCenterGeoCoordinates() {
        return centerGeoCoordinates;
    }

    public void setCenterGeoCoordinates(Coord3 centerGeoCoordinates) {
        this.centerGeoCoordinates = centerGeoCoordinates;
    }

    /** Returns mean height / storeys above ground, or null unless the storeys are known (&gt; 0) */
    public Double getAverageStoreyHeight() {
        // Returns null rather than dividing when the storey count is missing, zero or negative.
        if (storeysAboveGround == null || storeysAboveGround <= 0) {
            return null;
        }
        // Mean height must be set whenever storeys are above zero, because it is unboxed here; for
        // example, 9.0 m over 3 storeys gives 3.0 m.
        return meanHeight / storeysAboveGround;
    }

    public Integer getStoreysAboveGround() {
        return storeysAboveGround;
    }

    public void setStoreysAboveGround(Integer storeysAboveGround) {
        this.storeysAboveGround = storeysAboveGround;
    }
}
