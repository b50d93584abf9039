package eu.weldanor;

import de.hft.stuttgart.citydoctor.writer.CityDoctorModel;
import de.hftstuttgart.hierarchicworkflow.WorkflowBuilder;

import eu.weldanor.citygml.steps.ImportCityGml;
import eu.weldanor.utils.Pair;
import eu.weldanor.workflows.CityGmlWorkflow;

import java.io.File;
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

    private WeldaNor() {
    }

    public static void main(String[] args) {
        Application.launch(WeldaNorWindow.class, args);
    }

    /**
     * Builds the workflow of the program on a project folder; the folder's .gml files are its
     * input.
     */
    public static CityGmlWorkflow<Pair<CityDoctorModel, File>> createWorkflow(Path projectFolder) throws IOException {
        CityGmlWorkflow<Pair<CityDoctorModel, File>> workflow = new CityGmlWorkflow<>(
                WorkflowBuilder.start(new ImportCityGml()));
        workflow.setProjectDirectory(projectFolder);
        try (Stream<Path> files = Files.list(projectFolder)) {
            files.map(file -> file.getFileName().toString()).filter(name -> name.endsWith(".gml")).sorted()
                    .forEach(workflow::addCityGmlFileName);
        }
        return workflow;
    }
}
