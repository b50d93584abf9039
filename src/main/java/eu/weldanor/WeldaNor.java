/*
 * Launches the JavaFX window and builds the processing chain that the window runs. The chain
 * starts with an import step and adds each further step with `then`. The Preprocessing step wraps
 * a nested chain of four preprocessors, so the workflow is a tree of steps rather than a flat
 * list. WeldaNorWindow.start calls createWorkflow with the project folder, and the .gml file names
 * in that folder are registered as input.
 */
package eu.weldanor;

import de.hftstuttgart.hierarchicworkflow.WorkflowBuilder;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.workflows.CityGmlWorkflow;
import eu.weldanor.workflowsteps.CityGmlWriter;
import eu.weldanor.workflowsteps.CreateWeldaNorModel;
import eu.weldanor.workflowsteps.GeometricPreprocessor;
import eu.weldanor.workflowsteps.IrradianceProcessor;
import eu.weldanor.workflowsteps.MonthlyEnergyBalance;
import eu.weldanor.workflowsteps.PhotovoltaicPotential;
import eu.weldanor.workflowsteps.PhysicsPreprocessor;
import eu.weldanor.workflowsteps.Postprocessing;
import eu.weldanor.workflowsteps.Preprocessing;
import eu.weldanor.workflowsteps.PrimaryEnergyAndCo2Processor;
import eu.weldanor.workflowsteps.RefurbishmentScenarioMaker;
import eu.weldanor.workflowsteps.SystemsPreprocessor;
import eu.weldanor.workflowsteps.UsagePreprocessor;
import eu.weldanor.workflowsteps.Visualization;
import eu.weldanor.workflowsteps.WeatherProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javafx.application.Application;

/**
 * Start of the program: {@code WeldaNor <project folder>} opens the window on a folder holding
 * .gml files.
 */
public final class WeldaNor {

    public static void main(String[] args) {
        // Blocks until the application exits; WeldaNorWindow reads these arguments through
        // getParameters().getUnnamed() and uses only the first one, as the project folder.
        Application.launch(WeldaNorWindow.class, args);
    }

    /**
     * Builds the workflow of the program on a project folder; the folder's .gml files are its
     * input.
     */
    public static CityGmlWorkflow<WeldaNorModel> createWorkflow(Path projectFolder) throws IOException {
        // Steps run in the order of the `then` calls. The four preprocessors form their own
        // sub-workflow, which the window's tree shows as one step with four children.
        CityGmlWorkflow<WeldaNorModel> workflow = new CityGmlWorkflow<>(WorkflowBuilder.start(new ImportCityGml())
                .then(new CreateWeldaNorModel())
                .then(new Preprocessing(WorkflowBuilder.start(new GeometricPreprocessor())
                        .then(new PhysicsPreprocessor())
                        .then(new UsagePreprocessor())
                        .then(new SystemsPreprocessor())))
                .then(new WeatherProcessor())
                .then(new IrradianceProcessor())
                .then(new RefurbishmentScenarioMaker())
                .then(new MonthlyEnergyBalance())
                .then(new PrimaryEnergyAndCo2Processor())
                .then(new PhotovoltaicPotential())
                .then(new CityGmlWriter())
                .then(new Visualization())
                .then(new Postprocessing()));
        workflow.setProjectDirectory(projectFolder);
        // Files.list keeps a directory handle open until the stream is closed, hence the
        // try-with-resources; it lists only direct entries of the folder, not subfolders.
        try (Stream<Path> files = Files.list(projectFolder)) {
            // Only bare file names are added, not full paths. The suffix test is case-sensitive,
            // so "a.GML" is skipped. The sort is by string, so "b10.gml" comes before "b2.gml".
            files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".gml")).sorted()
                    .forEach(workflow::addCityGmlFileName);
        }
        return workflow;
    }
}
