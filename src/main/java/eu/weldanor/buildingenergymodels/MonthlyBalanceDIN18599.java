package eu.weldanor.buildingenergymodels;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.ShellProperties;
import eu.weldanor.ade.energy.UsageZone;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.datamodel.attributes.BuildingAttribute;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.jaxb.physics.WindowLib.WindowType;
import eu.weldanor.library.jaxb.usage.ZoneUsageType;
import eu.weldanor.weather.data.TimeSeries;

import java.io.PrintWriter;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Monthly heating, cooling and hot-water balance after DIN V 18599-2 (the monthly method of
 * EN ISO 13790), with appliance electricity, each building one zone. Thread-safe: simulate may run
 * for several buildings at once.
 */
public class MonthlyBalanceDIN18599 {

    /** Monthly space-heating demand in kWh, January first (double[12]). */
    public static final BuildingAttribute<double[]> MONTHLY_SPACE_HEATING =
            new BuildingAttribute<>("MONTHLY_SPACE_HEATING", double[].class, true);

    public enum CalculationMode {
        HEATING, COOLING, HEATING_AND_COOLING
    }

    /**
     * Source of the usage conditions. IWU_NUTZUNG: those of each zone's usage type (set-points,
     * internal gains, air change, hot water), as in the IWU typology calculations.
     */
    public enum ConsumerBehaviourType {
        IWU_NUTZUNG
    }

    /** External surface resistance in m²K/W (EN ISO 6946). */
    static final double R_SE = 0.04;
    /** Radiative heat transfer coefficient 5·ε, ε = 0.9, in W/(m²K) (DIN V 18599-2). */
    static final double H_R = 4.5;
    /** Frame, shading and non-perpendicular incidence factors of windows (DIN V 18599-2 defaults). */
    static final double WINDOW_FACTORS = 0.7 * 0.9 * 0.9;
    /** Temperature correction of floors on ground (DIN V 4108-6, table 3). */
    static final double F_GROUND = 0.6;
    /** Heat capacity of air in Wh/(m³K). */
    static final double RHO_C = 0.34;
    /** Net air volume per gross volume (EnEV 2014, annex 1). */
    static final double NET_VOLUME = 0.76;
    /** Numerical parameter a0 and reference time constant τ0 in h (DIN V 18599-2). */
    static final double A0 = 1;
    static final double TAU0 = 16;

    private final CalculationMode mode;
    private final BuildingPhysics physics;
    private final double[] ambient;
    private final double[] sky;
    private final Map<WeldaNorBuilding, Result> results = new ConcurrentHashMap<>();

    /**
     * @param ambient ambient air temperature in °C
     * @param sky sky temperature in °C
     */
    public MonthlyBalanceDIN18599(CalculationMode mode, ConsumerBehaviourType behaviour, BuildingPhysics physics,
            TimeSeries ambient, TimeSeries sky) {
        this.mode = mode;
        this.physics = physics;
        this.ambient = ambient.getMonthlyAverages();
        this.sky = sky.getMonthlyAverages();
    }

    /** The balance's inputs for one building; powers are monthly means in W. */
    static class Inputs {
        double area;
        double hT;
        double hV;
        double capacity;
        double heatingSetPoint;
        double coolingSetPoint;
        double hotWater;
        double appliances;
        double internal;
        double[] ambient;
        double[] sky;
        double[] solar = new double[12];
        double[] skyLoss = new double[12];

        /** Returns the time constant C/(H_T+H_V) in h */
        double tau() {
            return capacity / (hT + hV);
        }
    }

    private static class Result {
        final Inputs in;
        final double[] heating;
        final double[] cooling;

        Result(Inputs in, double[] heating, double[] cooling) {
            this.in = in;
            this.heating = heating;
            this.cooling = cooling;
        }
    }

    /**
     * Returns the inputs: transmission through opaque parts
     *     (floors on ground corrected) and windows of the exterior (not shared) areas plus thermal
     *     bridges, ventilation of the net volume, solar gains through windows and absorbed by opaque
     *     parts, radiation to the sky, internal gains and set-points of the heated zones
     */
    Inputs inputs(WeldaNorBuilding building) {
        Inputs in = new Inputs();
        in.ambient = ambient;
        in.sky = sky;
        double heated = 0;
        double cooled = 0;
        double cooling = 0;
        double airChange = 0;
        for (UsageZone zone : building.getUsageZoneList().getUsageZone()) {
            ZoneUsageType u = zone.getUsage();
            double a = zone.getZoneArea();
            if (u.isHeated() && a > 0) {
                heated += a;
                in.heatingSetPoint += a * u.getHeatingSetPoint();
                double usageTime = u.getUsageHoursPerDay() / 24 * u.getUsageDaysPerYear() / 365;
                airChange += a * u.getAirChangeRate() * usageTime;
                in.internal += a * u.getInternalGains() * usageTime;
                in.hotWater += a * u.getHotWaterDemand();
                in.appliances += a * u.getApplianceElectricityDemand();
                if (u.getCoolingSetPoint() != null) {
                    cooled += a;
                    cooling += a * u.getCoolingSetPoint();
                }
            }
        }
        in.heatingSetPoint /= heated;
        in.coolingSetPoint = cooling / cooled;
        in.area = building.getPhysicsProperties().getHeatedArea();
        in.capacity = building.getPhysicsProperties().getBuildingEffectiveThermalCapacity() * in.area;
        in.hV = RHO_C * airChange / heated * NET_VOLUME * building.getSpatialProperties().getGrossVolume();
        double envelope = 0;
        for (BoundarySurfaceUnit s : building.getBoundarySurfaceUnits()) {
            if (s.getBoundarySurfaceType() == boundarySurfaceType.CLOSURE) {
                continue;
            }
            ShellProperties shell = s.getShellProperties();
            double area = s.getExteriorSurfaceArea();
            WindowType window = shell.getWindowTypeId() == null ? null : physics.windowTypeById(shell.getWindowTypeId());
            double f = window == null || shell.getWindowRatio() == null ? 0 : shell.getWindowRatio();
            double opaqueUA = (1 - f) * area * shell.getUValue();
            double windowUA = window == null ? 0 : f * area * window.getUValue();
            envelope += area;
            in.hT += opaqueUA * (s.getBoundarySurfaceType() == boundarySurfaceType.GROUND ? F_GROUND : 1) + windowUA;
            // View factor to the sky: 1 for flat roofs, 0.5 for walls, 0 for floors.
            double skyView = (1 + Math.cos(Math.toRadians(s.getInclination()))) / 2;
            List<Integer> irradiance = s.getShortWaveIrradiance();
            for (int m = 0; m < 12; m++) {
                double i = irradiance == null ? 0 : irradiance.get(m);
                in.solar[m] += (window == null ? 0 : f * area * WINDOW_FACTORS * window.getGValue() * i)
                        + R_SE * opaqueUA * (1 - shell.getShortWaveReflectance()) * i;
                in.skyLoss[m] += R_SE * (opaqueUA + windowUA) * skyView * H_R * (ambient[m] - sky[m]);
            }
        }
        in.hT += building.getPhysicsProperties().getThermalBridgeUValue() * envelope;
        return in;
    }

    /**
     * Utilisation factor η = (1 - γ^a) / (1 - γ^(a+1)), a/(a+1) for γ = 1 and 1 for γ ≤ 0.
     *
     * @param gamma gains per losses (heating), or losses per gains (cooling)
     */
    public static double utilisationFactor(double gamma, double a) {
        if (gamma <= 0) {
            return 1;
        }
        return gamma == 1 ? a / (a + 1) : (1 - Math.pow(gamma, a)) / (1 - Math.pow(gamma, a + 1));
    }

    /**
     * Returns the monthly demand in kWh at the set-point: heating Q_ht - η·Q_gn, cooling Q_gn - η·Q_ht
     *     (η of the losses), with a = a0 + τ/τ0
     */
    static double[] monthly(Inputs in, double setPoint, boolean heating) {
        double[] demand = new double[12];
        double a = A0 + in.tau() / TAU0;
        for (int m = 0; m < 12; m++) {
            double hours = 24 * TimeSeries.DAYS[m];
            double losses = ((in.hT + in.hV) * (setPoint - in.ambient[m]) + in.skyLoss[m]) * hours / 1000;
            double gains = (in.internal + in.solar[m]) * hours / 1000;
            double q = heating ? losses - utilisationFactor(gains / losses, a) * gains
                    : gains - utilisationFactor(losses / gains, a) * losses;
            demand[m] = (heating ? losses : gains) > 0 ? Math.max(0, q) : 0;
        }
        return demand;
    }

    /**
     * Balances a building with a heated zone: puts the yearly demands of the mode's end uses, of
     * domestic hot water and of appliance electricity into its end-use map (hot water gets the
     * space-heating systems if it has none) and, when heating, its monthly heating demand into
     * MONTHLY_SPACE_HEATING.
     */
    public void simulate(WeldaNorBuilding building) {
        Inputs in = building.noProcessingError() ? inputs(building) : null;
        if (in == null) {
            return;
        }
        double[] heating = null;
        double[] cooling = null;
        if (mode != CalculationMode.COOLING) {
            heating = monthly(in, in.heatingSetPoint, true);
            endUse(building, EndUseType.SPACE_HEATING).setEnergyDemand(sum(heating));
            building.setAttribute(MONTHLY_SPACE_HEATING, heating);
        }
        if (mode != CalculationMode.HEATING) {
            cooling = Double.isNaN(in.coolingSetPoint) ? new double[12] : monthly(in, in.coolingSetPoint, false);
            endUse(building, EndUseType.SPACE_COOLING).setEnergyDemand(sum(cooling));
        }
        EndUse hotWater = endUse(building, EndUseType.DOMESTIC_HOT_WATER);
        hotWater.setEnergyDemand((int) Math.round(in.hotWater));
        endUse(building, EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).setEnergyDemand((int) Math.round(in.appliances));
        EndUse spaceHeating = building.getEndUseMap().get(EndUseType.SPACE_HEATING);
        if (hotWater.getEnergyGenerationSystems().isEmpty() && spaceHeating != null) {
            hotWater.getEnergyGenerationSystems().addAll(spaceHeating.getEnergyGenerationSystems());
        }
        results.put(building, new Result(in, heating, cooling));
    }

    private static EndUse endUse(WeldaNorBuilding building, EndUseType type) {
        return building.getEndUseMap().computeIfAbsent(type, t -> new EndUse());
    }

    private static int sum(double[] monthly) {
        double sum = 0;
        for (double v : monthly) {
            sum += v;
        }
        return (int) Math.round(sum);
    }

    /**
     * Writes a column header and one row per balanced building of the model: inputs, yearly and
     * monthly demands of the mode's end uses, hot water.
     */
    public void reportBuildingInformation(WeldaNorModel model, PrintWriter writer) {
        writer.print("GML Id;Heated area [m\u00B2];H_T [W/K];H_V [W/K];Time constant [h];Domestic hot water [kWh/a]");
        for (String use : mode == CalculationMode.HEATING ? new String[] {"Heating"}
                : mode == CalculationMode.COOLING ? new String[] {"Cooling"} : new String[] {"Heating", "Cooling"}) {
            writer.print(";" + use + " [kWh/a]");
            for (Month month : Month.values()) {
                writer.print(";" + use + " " + month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " [kWh]");
            }
        }
        writer.println();
        for (WeldaNorBuilding building : model.getWeldaNorBuildings()) {
            Result r = results.get(building);
            if (r == null) {
                continue;
            }
            writer.printf("%s;%.1f;%.1f;%.1f;%.1f;%d", building.getGmlId(), r.in.area, r.in.hT, r.in.hV, r.in.tau(),
                    Math.round(r.in.hotWater));
            for (double[] monthly : new double[][] {r.heating, r.cooling}) {
                if (monthly != null) {
                    writer.print(";" + sum(monthly));
                    for (double v : monthly) {
                        writer.printf(";%.0f", v);
                    }
                }
            }
            writer.println();
        }
    }
}
