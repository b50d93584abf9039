/*
 * Checks how the refurbishment scenario maker assigns variants. A global share of 1 moves every
 * building into advanced refurbishment and more than halves its mean U-value. In typology mode, a
 * year-range entry wins over the global share. Two static helpers are also tested on their own:
 * the statistical category assessment and the conversion of yearly rates into absolute shares.
 */
package eu.weldanor.strategy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.weldanor.FxTest;
import eu.weldanor.assessment.PhysicsXmlKey;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.probabilisticdata.ProbabilisticBuilding;
import eu.weldanor.probabilisticdata.ProbabilisticCategoryAssessment;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.RefurbishmentScenarioMaker;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RefurbishmentScenarioMakerTest {

    /**
     * Variant names as the buildings report them after a run.
     */
    private static final String USUAL = "Usual refurbishment";
    private static final String ADVANCED = "Advanced refurbishment";

    /** Runs the program's workflow on a copy of the example in the folder with the strategy; the buildings by id. */
    private static Map<String, WeldaNorBuilding> run(Path folder, StrategyObjectXml strategy) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(folder);
        // Replaces the step's strategies with this single one before the run.
        FxTest.step(workflow, RefurbishmentScenarioMaker.class).setStrategies(List.of(strategy));
        return workflow.run().get(0).getWeldaNorBuildings().stream()
                .collect(Collectors.toMap(WeldaNorBuilding::getGmlId, Function.identity()));
    }

    private static StrategyObjectXml strategy(double usual, double advanced) {
        StrategyObjectXml strategy = new StrategyObjectXml();
        // The order is {usual, advanced}; strategy(0, 0) leaves every building "Original", as the
        // first test shows.
        strategy.setGlobalStrategy(new double[] {usual, advanced});
        return strategy;
    }

    @Test
    void fullShareMovesEveryOriginalBuildingAndLowersItsUValue(@TempDir Path beforeDir, @TempDir Path afterDir)
            throws Exception {
        // Separate folders, so the two runs share no files.
        Map<String, WeldaNorBuilding> before = run(beforeDir, strategy(0, 0));
        Map<String, WeldaNorBuilding> after = run(afterDir, strategy(0, 1));
        for (String id : before.keySet()) {
            assertEquals("Original", before.get(id).getPhysicsProperties().getVariant());
            assertEquals(ADVANCED, after.get(id).getPhysicsProperties().getVariant());
            // The advanced variant must bring each building's mean U-value below half of its
            // original value.
            assertTrue(after.get(id).getPhysicsProperties().getMeanUValue()
                    < before.get(id).getPhysicsProperties().getMeanUValue() / 2);
        }
    }

    @Test
    void typologyModeTakesTheYearRangeSharesBeforeTheGlobalOnes(@TempDir Path dir) throws Exception {
        StrategyObjectXml strategy = strategy(1, 0);
        strategy.setDetailMode(DetailMode.TYPOLOGY);
        // B4 is an EFH of 1919–1948 (see the physics test), so this entry moves it to advanced. B1
        // has no entry and keeps the global usual share.
        strategy.getProbabilitiesTypologyMap().put(new PhysicsXmlKey("EFH", 1919, 1948), new double[] {0, 1});
        Map<String, WeldaNorBuilding> buildings = run(dir, strategy);
        assertEquals(ADVANCED, buildings.get("B4").getPhysicsProperties().getVariant());
        assertEquals(USUAL, buildings.get("B1").getPhysicsProperties().getVariant());
    }

    @Test
    void theLastBuildingIsStoredInItsCategoryWhenItEqualsAnEarlierOne() {
        // LinkedHashMap keeps the category order the assessment sees.
        LinkedHashMap<String, Double> fractions = new LinkedHashMap<>();
        fractions.put(USUAL, 0.5);
        fractions.put(ADVANCED, 0.5);
        ArrayList<ProbabilisticBuilding> buildings = new ArrayList<>();
        buildings.add(new ProbabilisticBuilding("B1", 1.0, 1.0));
        // The same id and values twice, with shares of 0.5 each: both categories must still end up
        // with a building.
        buildings.add(new ProbabilisticBuilding("B1", 1.0, 1.0));
        Map<String, ArrayList<ProbabilisticBuilding>> categories = ProbabilisticCategoryAssessment.statCatAssessment(fractions, buildings);
        assertEquals(Set.of(USUAL, ADVANCED), categories.keySet());
    }

    @Test
    void yearlyRatesAddUpOverTheHorizonWithTheTotalCappedAtOne() {
        double[] yearly = {0.25, 0.125};
        // For 2 years: 0.25 × 2 = 0.5 and 0.125 × 2 = 0.25.
        assertArrayEquals(new double[] {0.5, 0.25}, RefurbishmentScenarioMaker.yearlyToAbsolute(yearly, 2), 1e-12);
        // For 5 years, plain sums would be 1.25 and 0.625; the expected {0.75, 0.25} adds up to
        // exactly 1.
        assertArrayEquals(new double[] {0.75, 0.25}, RefurbishmentScenarioMaker.yearlyToAbsolute(yearly, 5), 1e-12);
    }
}
