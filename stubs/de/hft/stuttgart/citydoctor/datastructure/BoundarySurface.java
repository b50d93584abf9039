/* Stand-in for the CityDoctor library (not available): a thematic surface of a building. */
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.List;
import java.util.Map;

/** A wall, roof, ground... surface of a building, made of polygons of the building's geometry. */
public class BoundarySurface {

    /** The thematic type; lower-case name kept as the callers spell it. */
    public enum boundarySurfaceType {
        WALL, ROOF, GROUND, CLOSURE, OUTER_FLOOR, OUTER_CEILING, UNDEFINED
    }

    private final AbstractBuilding parent;
    private final boundarySurfaceType type;
    private final String gmlId;
    private final List<Polygon> polygons;
    private final Map<String, Object> attributes;

    BoundarySurface(AbstractBuilding parent, boundarySurfaceType type, String gmlId, List<Polygon> polygons,
            Map<String, Object> attributes) {
        this.parent = parent;
        this.type = type;
        this.gmlId = gmlId;
        this.polygons = polygons;
        this.attributes = attributes;
    }

    public boundarySurfaceType getType() {
        return type;
    }

    public String getGmlId() {
        return gmlId;
    }

    public AbstractBuilding getParent() {
        return parent;
    }

    /** Returns the polygons of this surface; their rings index the parent's vertex table */
    public List<Polygon> getLODReferencedPolygons() {
        return polygons;
    }

    /** Returns the attribute as a Double (numbers converted, numeric strings parsed), else null */
    public Double getDoubleAttribute(String name) {
        return AbstractBuilding.toDouble(attributes.get(name));
    }
}
