/*
 * Loads custom building physics, usage and energy system libraries from XML files through
 * DefaultDataLibrary.read, which turns any unmarshalling error into an IllegalArgumentException.
 * The Window overloads open a file chooser and load the chosen file once, only to check it. They
 * then return its path in a new string property, so the caller reads the library again from that
 * path.
 */
package eu.weldanor.library.editor.utils;

import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.BuildingUsages;
import eu.weldanor.library.DefaultDataLibrary;
import eu.weldanor.library.EnergySystemAndFuels;
import eu.weldanor.library.jaxb.energysystemandfuel.EnergySystemAndFuelLibrary;
import eu.weldanor.library.jaxb.physics.BuildingPhysicsLibrary;
import eu.weldanor.library.jaxb.usage.BuildingUsageLibrary;

import java.io.File;
import java.util.function.Function;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.FileChooser;
import javafx.stage.Window;
import javax.xml.transform.stream.StreamSource;

/** Reads custom libraries from XML files, or lets the user choose one. */
public final class WeldaNorLibraryImport {

    /** @throws IllegalArgumentException if the file is no valid library */
    public static BuildingPhysics buildingPhysics(String path) {
        return new BuildingPhysics(read(path, BuildingPhysicsLibrary.class));
    }

    public static BuildingUsages buildingUsages(String path) {
        return new BuildingUsages(read(path, BuildingUsageLibrary.class));
    }

    public static EnergySystemAndFuels energySystems(String path) {
        return new EnergySystemAndFuels(read(path, EnergySystemAndFuelLibrary.class));
    }

    /** Returns the path of a chosen, readable building physics library; "" when cancelled */
    public static StringProperty buildingPhysics(Window owner) {
        // The method reference resolves to the String overload, the only one that matches
        // Function<String, ?>.
        return choose(owner, "building physics", WeldaNorLibraryImport::buildingPhysics);
    }

    public static StringProperty buildingUsages(Window owner) {
        return choose(owner, "building usage", WeldaNorLibraryImport::buildingUsages);
    }

    public static StringProperty energySystems(Window owner) {
        return choose(owner, "energy system and fuel", WeldaNorLibraryImport::energySystems);
    }

    private static <R> R read(String path, Class<R> type) {
        return DefaultDataLibrary.read(type, new StreamSource(new File(path)));
    }

    /** Asks for an XML file and checks that it loads; an unreadable one is reported and gives "". */
    private static StringProperty choose(Window owner, String kind, Function<String, ?> loader) {
        FileChooser chooser = new FileChooser();
        chooser.setTitle("Import a " + kind + " library");
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML", "*.xml"));
        // Blocks until the user picks a file or cancels, in which case it returns null.
        File file = chooser.showOpenDialog(owner);
        if (file == null) {
            return new SimpleStringProperty("");
        }
        try {
            // The loaded library is discarded; only success or failure counts here.
            loader.apply(file.getPath());
            return new SimpleStringProperty(file.getPath());
        } catch (RuntimeException ex) {
            new Alert(AlertType.ERROR, file + " is no " + kind + " library: " + ex.getMessage()).showAndWait();
            return new SimpleStringProperty("");
        }
    }
}
