/*
 * Checks the monthly DIN 18599 energy balance step on the example project. The first test runs the
 * whole workflow and checks B1's heating demand, its hot water demand, an office's ventilation
 * loss in the exported CSV and the written INSEL model. It then switches the physics step to a
 * refurbishment scenario and runs the same workflow again. The second test compares the three
 * calculation modes on B1, and the third checks the static utilisation factor against values
 * worked out by hand.
 */
package eu.weldanor.buildingenergymodels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.assessment.PhysicsXmlKey;
import eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.CalculationMode;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.MonthlyEnergyBalance;
import eu.weldanor.workflowsteps.PhysicsPreprocessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MonthlyBalanceDIN18599Test {

    /**
     * Space heating demand per square metre of heated area, used to compare B1 before and after
     * refurbishment; get() fails if the run produced no heating demand.
     */
    private static double specificHeating(WeldaNorBuilding b) {
        return b.energyDemand(EndUseType.SPACE_HEATING).get() / b.getPhysicsProperties().getHeatedArea();
    }

    @Test
    void heatingDemandOfB1IsPlausibleAndFallsWithBetterUValues(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        // Needed for the .insel file that the last check of this test reads.
        FxTest.step(workflow, MonthlyEnergyBalance.class).setWriteInselModel(true);
        WeldaNorModel model = workflow.run().get(0);
        WeldaNorBuilding b1 = model.getWeldaNorBuildingById("B1");
        double original = specificHeating(b1);
        assertTrue(original > 100 && original < 300, "kWh/(m²a): " + original);
        // The annual demand is stored as a whole number, so it must equal the rounded sum of the
        // twelve monthly values kept as a building attribute.
        assertEquals((long) b1.energyDemand(EndUseType.SPACE_HEATING).get(), Math.round(
                Arrays.stream(b1.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING)).sum()));
        // Residential: 12.5 kWh/(m²a) hot water
        assertEquals(Math.round(12.5 * b1.getPhysicsProperties().getHeatedArea()),
                (long) b1.energyDemand(EndUseType.DOMESTIC_HOT_WATER).get());
        // The step writes its CSV into a folder named after the step inside the temporary project.
        String csv = Files.readString(dir.resolve("MonthlyEnergyBalance/Stuttgart-Example_DIN18599_HEATING.csv"));
        // an office: air change 1.3/h during its usage time only (11 h on 250 days)
        String[] office = csv.substring(csv.indexOf("\nB3_P1;") + 1).split(";");
        double volume = model.getWeldaNorBuildingById("B3_P1").getSpatialProperties().getGrossVolume();
        // The expected value is the ventilation loss of the row's fourth field. The mean air
        // change is 1.3 × 11/24 × 250/365 ≈ 0.408 per hour, which is then multiplied by the other
        // factors and the gross volume. The tolerance is 0.1.
        assertEquals(0.34 * 0.76 * 1.3 * 11 / 24 * 250 / 365 * volume, Double.parseDouble(office[3]), 0.1);
        assertTrue(Files.readString(dir.resolve("MonthlyEnergyBalance/Stuttgart-Example_B1_DIN18599.insel")).contains("# H_T"));

        PhysicsPreprocessor physics = FxTest.step(workflow, PhysicsPreprocessor.class);
        physics.setUseScenario(true);
        // For buildings matching this key, the share of the first variant is 0 and the share of
        // the second is 1.
        physics.getLibraries().get(0).getScenario().getPercentagesMap()
                .put(new PhysicsXmlKey("RH", 1958, 1968), new Double[] {0d, 1d});
        // Running the same workflow object again picks up the changed scenario settings of its
        // step.
        double refurbished = specificHeating(workflow.run().get(0).getWeldaNorBuildingById("B1"));
        assertTrue(refurbished < original / 3, refurbished + " vs " + original);
    }

    @Test
    void coolingModeGivesOnlyCoolingAndBothModesGiveBoth(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        MonthlyEnergyBalance balance = FxTest.step(workflow, MonthlyEnergyBalance.class);
        // The mode is set on the step found in the workflow, so the next run uses it.
        balance.setCalculationMode(CalculationMode.COOLING);
        WeldaNorBuilding b1 = workflow.run().get(0).getWeldaNorBuildingById("B1");
        int cooling = b1.energyDemand(EndUseType.SPACE_COOLING).get();
        assertTrue(cooling > 0);
        assertTrue(b1.energyDemand(EndUseType.SPACE_HEATING).isEmpty());
        // In cooling mode neither the heating demand nor its monthly attribute is set.
        assertNull(b1.getAttribute(MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING));
        assertTrue(Files.exists(dir.resolve("MonthlyEnergyBalance/Stuttgart-Example_DIN18599_COOLING.csv")));

        // The same step is switched and run again. The cooling result must not change when heating
        // is added.
        balance.setCalculationMode(CalculationMode.HEATING_AND_COOLING);
        b1 = workflow.run().get(0).getWeldaNorBuildingById("B1");
        assertEquals(cooling, (int) b1.energyDemand(EndUseType.SPACE_COOLING).get());
        assertTrue(b1.energyDemand(EndUseType.SPACE_HEATING).get() > 10 * cooling);
    }

    @Test
    void utilisationFactorFallsWithTheGainLossRatioAndRisesWithTheTimeConstant() {
        // Expected values follow (1 − γ^a)/(1 − γ^(a+1)), where γ is the gain/loss ratio and a is
        // the second argument. A ratio of zero or less gives 1.
        assertEquals(1, MonthlyBalanceDIN18599.utilisationFactor(-0.5, 3));
        assertEquals(1, MonthlyBalanceDIN18599.utilisationFactor(0, 3));
        // At γ = 1 the formula becomes a/(a+1), so 3/4.
        assertEquals(0.75, MonthlyBalanceDIN18599.utilisationFactor(1, 3));
        assertEquals((1 - 0.125) / (1 - 0.0625), MonthlyBalanceDIN18599.utilisationFactor(0.5, 3), 1e-12);
        // γ = 2, a = 2: (1 − 4)/(1 − 8) = 3/7. Ratios above 1 still give a factor between 0 and 1.
        assertEquals(3 / 7d, MonthlyBalanceDIN18599.utilisationFactor(2, 2), 1e-12);
        assertTrue(MonthlyBalanceDIN18599.utilisationFactor(1.2, 5) > MonthlyBalanceDIN18599.utilisationFactor(1.2, 2));
    }
}
