package eu.weldanor.buildingenergymodels;

import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.ConsumerBehaviourType;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.Inputs;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.weather.data.TimeSeries;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes the inputs of a building's monthly balance as a plain text model file for INSEL (not run). */
public final class MonthlyBalanceDIN18599InselModel {

    private static final Logger LOGGER = Logger.getLogger(MonthlyBalanceDIN18599InselModel.class.getName());

    /**
     * Writes &lt;modelName&gt;_&lt;gml id&gt;_DIN18599.insel into the folder: "#" lines with the
     * building's constants, then per month: days, ambient and sky temperature in °C, internal and
     * solar gains and radiation to the sky in W. A failure is only logged.
     */
    public static void writeInselBuildingModel(WeldaNorBuilding building, BuildingPhysics physics,
            ConsumerBehaviourType behaviour, TimeSeries ambient, TimeSeries sky, Path folder, String modelName,
            String version) {
        Inputs in = new MonthlyBalanceDIN18599(CalculationMode.HEATING, behaviour, physics, ambient, sky)
                .inputs(building);
        Path file = folder.resolve(modelName + "_" + building.getGmlId().replaceAll("[^\\w.-]", "_") + "_DIN18599.insel");
        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(file))) {
            w.printf(Locale.ROOT, "# DIN V 18599-2 monthly balance of building %s (%s), WeldaNor %s, %s%n"
                    + "# Heated area [m2] %.2f%n# H_T [W/K] %.3f%n# H_V [W/K] %.3f%n# Capacity [Wh/K] %.1f%n"
                    + "# Heating set-point [C] %.2f%n# Cooling set-point [C] %.2f%n# Hot water [kWh/a] %.1f%n"
                    + "# Month Days Ta[C] Tsky[C] Internal[W] Solar[W] Sky[W]%n", building.getGmlId(), modelName,
                    version, behaviour, in.area, in.hT, in.hV, in.capacity, in.heatingSetPoint, in.coolingSetPoint,
                    in.hotWater);
            for (int m = 0; m < 12; m++) {
                w.printf(Locale.ROOT, "%d %d %.2f %.2f %.1f %.1f %.1f%n", m + 1, TimeSeries.DAYS[m], in.ambient[m],
                        in.sky[m], in.internal, in.solar[m], in.skyLoss[m]);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Writing " + file + " failed", ex);
        }
    }
}
