/*
 * Mutable holder of one boundary surface's construction values. BoundarySurfaceUnit creates one
 * per surface. All fields start null and nothing is checked; MonthlyBalanceDIN18599 reads the
 * U-value and reflectance directly, so those must be set before the balance runs.
 */
package eu.weldanor.ade.energy;

/** Construction data of one boundary surface. */
public class ShellProperties {

    private String constructionTypeId;
    private Double uValue;
    private Double shortWaveReflectance;
    private String windowTypeId;
    private Double windowRatio;

    public String getConstructionTypeId() {
        return constructionTypeId;
    }

    public void setConstructionTypeId(String constructionTypeId) {
        this.constructionTypeId = constructionTypeId;
    }

    /** Returns U-value of the opaque part in W/(m²·K) */
    public Double getUValue() {
        return uValue;
    }

    public void setUValue(Double uValue) {
        this.uValue = uValue;
    }

    public Double getShortWaveReflectance() {
        return shortWaveReflectance;
    }

    public void setShortWaveReflectance(Double shortWaveReflectance) {
        this.shortWaveReflectance = shortWaveReflectance;
    }

    public String getWindowTypeId() {
        return windowTypeId;
    }

    /**
     * The id is looked up in the building physics library; null means the surface has no window.
     */
    public void setWindowTypeId(String windowTypeId) {
        this.windowTypeId = windowTypeId;
    }

    /** Returns window fraction 0..1 of the surface */
    public Double getWindowRatio() {
        return windowRatio;
    }

    /**
     * Splits the surface area; for example, 0.3 on 100 m² gives 30 m² of window and 70 m² of
     * opaque wall.
     */
    public void setWindowRatio(Double windowRatio) {
        this.windowRatio = windowRatio;
    }
}
