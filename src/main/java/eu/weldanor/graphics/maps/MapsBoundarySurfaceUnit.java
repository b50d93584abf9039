package eu.weldanor.graphics.maps;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.datamodel.WeldaNorBuilding;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.WritableObjectValue;

/**
 * Values are per roof or outer floor surface, and the building value is their mean.
 */
public class MapsBoundarySurfaceUnit extends Maps<BoundarySurfaceUnit> {
    public MapsBoundarySurfaceUnit(String title) {
        super(title);
    }

    @Override
    protected List<BoundarySurfaceUnit> fromBuilding(WeldaNorBuilding building) {
        // Same filter as GeometricDataBuilding.initPolygons, so unit ids match surface value
        // entries.
        return building.getBoundarySurfaceUnits().stream()
                .filter(bsu -> bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.ROOF
                        || bsu.getBoundarySurfaceType() == BoundarySurface.boundarySurfaceType.OUTER_FLOOR)
                .collect(Collectors.toList());
    }

    @Override
    public String id(BoundarySurfaceUnit c) {
        return c.getBoundarySurface().getGmlId();
    }

    /**
     * Bind the building output value to the mean of boundarysurfaces values
     *
     * @param geomData the geometric data of the building
     */
    @SuppressWarnings("unchecked")
    @Override
    public void completeValues(GeometricDataBuildingForMaps geomData) {
        // Collect the boundary surface properties as dependencies of the binding
        Collection<ObjectProperty<Double>> bsuProperties = geomData.getBoundarySurfaceValues().values();
        // Every surface property is a dependency, so the mean recomputes when any of them changes.
        Observable[] dependencies = new Observable[bsuProperties.size()];
        int i = 0;
        for (ObjectProperty<Double> prop : geomData.getBoundarySurfaceValues().values()) {
            dependencies[i] = prop;
            i++;
        }

        // The building value becomes bound, so setting it by building id afterwards throws.
        // Example: surfaces 2.0 and 4.0 give 3.0, no surfaces give 0. A null surface value fails
        // on unboxing.
        geomData.valueProperty().bind(Bindings.createObjectBinding(
                // Average of the boundary surface values, 0 if there are none
                () -> bsuProperties.stream().mapToDouble(WritableObjectValue::get).average().orElse(0),
                dependencies
        ));
    }
}
