package eu.weldanor.weather.data;

/**
 * Weather of one site: global, diffuse horizontal and direct normal irradiance (W/m²), ambient and
 * sky temperature (°C), hourly or monthly.
 */
public class WeatherDataSet {

    private final String location;
    private final double latitude;
    private final double longitude;
    private final String shortDescription;
    private final TimeSeries globalHorizontal;
    private final TimeSeries diffuseHorizontal;
    private final TimeSeries directNormal;
    private final TimeSeries ambientTemperature;
    private TimeSeries skyTemperature;

    /**
     * @param location readable place name
     * @param latitude degrees, north positive
     * @param longitude degrees, east positive
     * @param shortDescription file-name-safe tag of the source, e.g. "PVGIS"
     * @param directNormal may be null for monthly sets; the hourly generation derives it
     */
    public WeatherDataSet(String location, double latitude, double longitude, String shortDescription,
            TimeSeries globalHorizontal, TimeSeries diffuseHorizontal, TimeSeries directNormal,
            TimeSeries ambientTemperature) {
        this.location = location;
        this.latitude = latitude;
        this.longitude = longitude;
        this.shortDescription = shortDescription;
        this.globalHorizontal = globalHorizontal;
        this.diffuseHorizontal = diffuseHorizontal;
        this.directNormal = directNormal;
        this.ambientTemperature = ambientTemperature;
    }

    public String getLocation() {
        return location;
    }

    /** Returns the place name with every run of characters other than letters, digits, '.' and '-' as '_' */
    public String getFilenameFriendlyLocationName() {
        return location.replaceAll("[^A-Za-z0-9.-]+", "_");
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getIrradianceDataSourceShortDescription() {
        return shortDescription;
    }

    public TimeSeries getGlobalHorizontalIrradiance() {
        return globalHorizontal;
    }

    /** Returns the diffuse horizontal irradiance */
    public TimeSeries getGlobalDiffuseIrradiance() {
        return diffuseHorizontal;
    }

    public TimeSeries getDirectNormalIrradiance() {
        return directNormal;
    }

    public TimeSeries getAmbientTemperature() {
        return ambientTemperature;
    }

    /** Returns the sky temperature, set by WeatherProcessing.computeTsky */
    public TimeSeries getSkyTemperature() {
        return skyTemperature;
    }

    public void setSkyTemperature(TimeSeries skyTemperature) {
        this.skyTemperature = skyTemperature;
    }
}
