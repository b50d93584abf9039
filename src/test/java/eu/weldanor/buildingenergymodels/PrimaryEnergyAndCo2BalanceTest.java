/*
 * Checks the primary energy and CO2 balance for a building whose space heating system is forced by
 * a scenario. It runs the example workflow with every building given system key 1 for space
 * heating. It then recomputes B1's totals with a separately constructed balance and compares them
 * with efficiency and fuel factors worked out by hand. Finally it looks for B1's appliance row in
 * the exported CSV.
 */
package eu.weldanor.buildingenergymodels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.assessment.SystemXmlKey;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.SystemsPreprocessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrimaryEnergyAndCo2BalanceTest {

    @Test
    void gasBoilerAndAppliancesGivePrimaryEnergyAndCo2ByTheirEfficiencyAndFuel(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        SystemsPreprocessor systems = FxTest.step(workflow, SystemsPreprocessor.class);
        systems.setUseScenario(true);
        // Share 1 puts every building under system 1 for space heating.
        systems.getLibraries().get(0).getScenario().getPercentagesMap().put(new SystemXmlKey(1, EndUseType.SPACE_HEATING), 1d);
        WeldaNorBuilding b1 = workflow.run().get(0).getWeldaNorBuildingById("B1");
        // Gas condensing boiler: efficiency 0.95, 1.1 kWh primary energy and 0.24 kg CO2 per kWh gas.
        // Hot water is heated by the space-heating system; cooling has no system drawn.
        double heat = b1.energyDemand(EndUseType.SPACE_HEATING).get() + b1.energyDemand(EndUseType.DOMESTIC_HOT_WATER).get();
        // Constructed with null because only its calculation methods are used here, not its
        // workflow role.
        PrimaryEnergyAndCo2Balance balance = new PrimaryEnergyAndCo2Balance(null);
        List<EndUseType> gas = List.of(EndUseType.SPACE_HEATING, EndUseType.DOMESTIC_HOT_WATER);
        // Example: 9,500 kWh of heat / 0.95 = 10,000 kWh of gas, which gives 11,000 kWh of primary
        // energy and 2,400 kg of CO2.
        assertEquals(Math.round(heat / 0.95 * 1.1), (long) balance.totalPrimaryEnergy(b1, gas));
        assertEquals(Math.round(heat / 0.95 * 0.24), (long) balance.totalCo2EqEmission(b1, gas));
        // An end use with no system gives null rather than zero.
        assertNull(balance.totalPrimaryEnergy(b1, List.of(EndUseType.SPACE_COOLING)));
        String csv = Files.readString(dir.resolve("PrimaryEnergyAndCo2Processor/Stuttgart-Example_PrimaryEnergyAndCO2.csv"));
        assertTrue(csv.contains("\nB1;"));
        int demand = b1.energyDemand(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).get();
        assertTrue(demand > 0);
        // Direct electricity supply: efficiency 1, 1.8 kWh primary energy and 0.56 kg CO2 per kWh.
        assertTrue(csv.contains(";" + demand + ";" + demand + ";" + Math.round(demand * 1.8) + ";" + Math.round(demand * 0.56) + ";"));
    }
}
