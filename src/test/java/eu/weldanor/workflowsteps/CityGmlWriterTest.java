/*
 * Runs the example workflow, writes the model as CityGML with the energy ADE, and inspects the
 * file through the DOM. It checks B1's measured height, a single floor area equal to the heated
 * area, and two energy demands in a fixed order whose first monthly value matches the computed
 * heating. It then reads the file back with CityDoctor. A copy with an extra element placed before
 * each endUse must fail to load.
 */
package eu.weldanor.workflowsteps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.writer.CityDoctorModel;

import eu.weldanor.FxTest;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class CityGmlWriterTest {

    /**
     * Namespace URI of the energy ADE elements.
     */
    private static final String ENERGY = "http://www.sig3d.org/citygml/2.0/energy/1.0";

    /** The written file's Building elements by gml:id. */
    private static Element building(Path file, String id) throws Exception {
        // Without namespace awareness, getElementsByTagNameNS and getAttributeNS find nothing.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        NodeList buildings = factory.newDocumentBuilder().parse(file.toFile())
                .getElementsByTagNameNS("http://www.opengis.net/citygml/building/2.0", "Building");
        for (int i = 0; i < buildings.getLength(); i++) {
            Element building = (Element) buildings.item(i);
            if (id.equals(building.getAttributeNS("http://www.opengis.net/gml", "id"))) {
                return building;
            }
        }
        // Fails with the id when no Building carries it.
        throw new AssertionError(id);
    }

    private static String text(Element parent, String namespace, String name) {
        // Trimmed text of the first matching descendant; a missing element makes item(0) null, and
        // the call on it throws.
        return parent.getElementsByTagNameNS(namespace, name).item(0).getTextContent().trim();
    }

    @Test
    void writesEnergyAdeResultsOnceAndTheFileReadsBack(@TempDir Path dir) throws Exception {
        CityGmlWorkflow<WeldaNorModel> workflow = FxTest.exampleWorkflow(dir);
        WeldaNorModel model = workflow.run().get(0);
        Path file = FxTest.step(workflow, CityGmlWriter.class).getLocation().resolve("Stuttgart-Example_output.gml");
        // Writes the model with the static writer to the step's output path; the assertions below
        // read this file.
        CityGmlWriter.writeCityGml(model, file.toString());

        Element b1 = building(file, "B1");
        assertEquals("10.5", text(b1, "http://www.opengis.net/citygml/building/2.0", "measuredHeight"));
        // Exactly one FloorArea element, so the area is not written twice.
        assertEquals(1, b1.getElementsByTagNameNS(ENERGY, "FloorArea").getLength());
        assertEquals(model.getWeldaNorBuildingById("B1").getPhysicsProperties().getHeatedArea(),
                Double.parseDouble(text(b1, ENERGY, "value")), 1e-6);
        NodeList demands = b1.getElementsByTagNameNS(ENERGY, "EnergyDemand");
        // Space heating comes first and hot water second; the values are twelve
        // whitespace-separated monthly numbers.
        assertEquals(2, demands.getLength());
        assertEquals("spaceHeating", text((Element) demands.item(0), ENERGY, "endUse"));
        String[] months = text((Element) demands.item(0), ENERGY, "values").split("\\s+");
        assertEquals(12, months.length);
        double[] monthly = (double[]) model.getWeldaNorBuildingById("B1")
                .getAttribute(eu.weldanor.buildingenergymodels.MonthlyBalanceDIN18599.MONTHLY_SPACE_HEATING);
        assertEquals(monthly[0], Double.parseDouble(months[0]), 1e-6);
        assertEquals("domesticHotWater", text((Element) demands.item(1), ENERGY, "endUse"));

        // Loading with the energy ADE enabled for LOD1 and LOD2 must give four buildings.
        assertEquals(4, CityDoctorModel.loadWithEnergyADE(file.toFile(), true, p -> { }, Geometry.LOD.LOD1,
                Geometry.LOD.LOD2).getBuildings().size());
        Path misplaced = dir.resolve("misplaced.gml");
        // An empty energy:source before every endUse makes the loader throw, so element order
        // matters to it.
        Files.writeString(misplaced, Files.readString(file).replace("<energy:endUse>", "<energy:source/><energy:endUse>"));
        assertThrows(Exception.class, () -> CityDoctorModel.loadWithEnergyADE(misplaced.toFile(), true, p -> { },
                Geometry.LOD.LOD1, Geometry.LOD.LOD2));
    }
}
