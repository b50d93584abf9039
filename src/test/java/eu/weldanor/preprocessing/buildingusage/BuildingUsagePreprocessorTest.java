/*
 * Checks that the usage preprocessor turns building function codes into usage zones whose areas
 * are shares of the heated area. It does this once with the built-in table and once with the
 * example's AlkisCodes.xml, and checks that the household count follows from B4's heated area. The
 * second test edits the example's GML so that B4 has no function and B3_P1 has an unknown code. It
 * then checks that B4 is excluded and that the residential fallback flag keeps it. Each setter on
 * the step is applied before the rerun that must see it.
 */
package eu.weldanor.preprocessing.buildingusage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.weldanor.FxTest;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.households.NumberOfHouseholdsEstimator;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.UsagePreprocessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BuildingUsagePreprocessorTest {

    /**
     * Each zone is shown as its usage type and its area divided by the heated area, joined in list
     * order; a zero heated area would give Infinity or NaN.
     */
    private static String zones(WeldaNorBuilding building) {
        double area = building.getPhysicsProperties().getHeatedArea();
        return building.getUsageZoneList().getUsageZone().stream()
                .map(zone -> zone.getUsageType() + " " + zone.getZoneArea() / area).collect(Collectors.joining(", "));
    }

    @Test
    void functionCodesGiveUsageZonesOverTheHeatedAreaAlsoFromAlkisCodesXml(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        WeldaNorModel model = workflow.run().get(0);
        WeldaNorBuilding b4 = model.getWeldaNorBuildingById("B4");
        assertEquals("Residential 1.0", zones(b4));
        // 206.4 m² / 92.2 m² per dwelling
        assertEquals(2, b4.getAttribute(NumberOfHouseholdsEstimator.NUMBER_OF_HOUSEHOLDS));
        assertEquals("Office 1.0", zones(model.getWeldaNorBuildingById("B3_P1")));

        // The example's AlkisCodes.xml splits function 2000 into office and retail.
        FxTest.step(workflow, UsagePreprocessor.class).setUseAlkisCodesXml(true);
        model = workflow.run().get(0);
        // The two shares add up to the whole heated area, 0.5 + 0.5 = 1.0.
        assertEquals("Office 0.5, Retail 0.5", zones(model.getWeldaNorBuildingById("B3_P1")));
        assertEquals("Residential 1.0", zones(model.getWeldaNorBuildingById("B4")));
    }

    @Test
    void aMissingFunctionExcludesUnlessResidentialIsAssumedAndUnknownCodesTakeTheirGroup(@TempDir Path project)
            throws Exception {
        Path gml = FxTest.example(project).resolve("Stuttgart-Example.gml");
        // The first replace drops B4's function element, found through its 1920 construction year.
        // The second replace turns every element whose text is exactly 2000 into the unlisted code
        // 2999.
        Files.writeString(gml, Files.readString(gml)
                .replace("<bldg:function>1010</bldg:function><bldg:yearOfConstruction>1920",
                        "<bldg:yearOfConstruction>1920")
                .replace(">2000<", ">2999<"));
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.workflow(project);
        WeldaNorModel model = workflow.run().get(0);
        assertNull(model.getWeldaNorBuildingById("B4"));
        // The unknown code 2999 still gives an office zone, taken from the group of its code.
        assertEquals("Office 1.0", zones(model.getWeldaNorBuildingById("B3_P1")));

        FxTest.step(workflow, UsagePreprocessor.class).setAssumeResidentialIfUnknown(true);
        // With the flag set before the rerun, B4 is kept and gets a single residential zone.
        assertEquals("Residential 1.0", zones(workflow.run().get(0).getWeldaNorBuildingById("B4")));
    }
}
