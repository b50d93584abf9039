/* Stand-in for the CityDoctor library (not available): a building or building part read from CityGML. */
package de.hft.stuttgart.citydoctor.datastructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.citygml4j.model.citygml.building.AbstractBoundarySurface;
import org.citygml4j.model.citygml.building.BoundarySurfaceProperty;
import org.citygml4j.model.citygml.building.ClosureSurface;
import org.citygml4j.model.citygml.building.GroundSurface;
import org.citygml4j.model.citygml.building.OuterCeilingSurface;
import org.citygml4j.model.citygml.building.OuterFloorSurface;
import org.citygml4j.model.citygml.building.RoofSurface;
import org.citygml4j.model.citygml.building.WallSurface;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.generics.AbstractGenericAttribute;
import org.citygml4j.model.citygml.generics.DoubleAttribute;
import org.citygml4j.model.citygml.generics.IntAttribute;
import org.citygml4j.model.citygml.generics.MeasureAttribute;
import org.citygml4j.model.citygml.generics.StringAttribute;
import org.citygml4j.model.gml.geometry.AbstractGeometry;
import org.citygml4j.model.gml.geometry.GeometryProperty;
import org.citygml4j.model.gml.geometry.aggregates.MultiSurface;
import org.citygml4j.model.gml.geometry.complexes.CompositeSurface;
import org.citygml4j.model.gml.geometry.primitives.AbstractRing;
import org.citygml4j.model.gml.geometry.primitives.AbstractRingProperty;
import org.citygml4j.model.gml.geometry.primitives.LinearRing;
import org.citygml4j.model.gml.geometry.primitives.OrientableSurface;
import org.citygml4j.model.gml.geometry.primitives.Sign;
import org.citygml4j.model.gml.geometry.primitives.Solid;

import de.hft.stuttgart.citydoctor.datastructure.BoundarySurface.boundarySurfaceType;

import eu.weldanor.preprocessing.geometry.GeometryCalculator;

/**
 * A building or building part: its attributes, and its geometry and boundary surfaces at the
 * highest LoD (1 or 2) within the requested range that it has. Only the object's own geometry
 * is read, never that of its parts.
 */
public abstract class AbstractBuilding {

    /** Unit normal z from which an unclassified polygon counts as roof: cos(85 degrees). */
    private static final double ROOF_MIN_NZ = Math.cos(Math.toRadians(85));

    private final org.citygml4j.model.citygml.building.AbstractBuilding gmlObject;
    private final String gmlId;
    private final Map<String, Object> attributes;
    private final List<BoundarySurface> boundarySurfaces = new ArrayList<>();
    private Geometry geometry;
    private String function;

    /** A gml:Polygon found in the geometry, and whether an OrientableSurface flipped it. */
    private static class Raw {
        final org.citygml4j.model.gml.geometry.primitives.Polygon polygon;
        final boolean reversed;

        Raw(org.citygml4j.model.gml.geometry.primitives.Polygon polygon, boolean reversed) {
            this.polygon = polygon;
            this.reversed = reversed;
        }
    }

    AbstractBuilding(org.citygml4j.model.citygml.building.AbstractBuilding gmlObject, String fallbackId,
            Geometry.LOD minimalLod, Geometry.LOD maximalLod) {
        this.gmlObject = gmlObject;
        gmlId = gmlObject.isSetId() ? gmlObject.getId() : fallbackId;
        attributes = genericAttributes(gmlObject);
        function = gmlObject.isSetFunction() ? gmlObject.getFunction().get(0).getValue() : null;
        for (int l = maximalLod.getLevel(); geometry == null && l >= Math.max(1, minimalLod.getLevel()); l--) {
            readLod(Geometry.LOD.values()[l]);
        }
    }

    public String getGmlId() {
        return gmlId;
    }

    /** Returns the geometry at the chosen LoD, or null when there is none in the requested range */
    public Geometry getGeometry() {
        return geometry;
    }

    /** Returns the surfaces at the chosen LoD (classified polygons when it has no thematic surfaces) */
    public List<BoundarySurface> getBoundarySurfaces() {
        return boundarySurfaces;
    }

    /** Removes the closure surfaces and their polygons from the polygon table. */
    public void removeAllClosureSurfaces() {
        boundarySurfaces.removeIf(s -> {
            if (s.getType() != boundarySurfaceType.CLOSURE) {
                return false;
            }
            geometry.getPolygonTable().values().removeAll(s.getLODReferencedPolygons());
            return true;
        });
    }

    public void addAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** Returns the attribute; starts with the CityGML generic attributes of the building */
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /** Returns the attribute as a Double (numbers converted, numeric strings parsed), else null */
    public Double getDoubleAttribute(String name) {
        return toDouble(attributes.get(name));
    }

    /** Returns the first bldg:function value, or null */
    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public Integer getYearOfConstruction() {
        return gmlObject.isSetYearOfConstruction() ? gmlObject.getYearOfConstruction().getYear() : null;
    }

    public Integer getStoreysAboveGround() {
        return gmlObject.getStoreysAboveGround();
    }

    public String getRoofType() {
        return gmlObject.isSetRoofType() ? gmlObject.getRoofType().getValue() : null;
    }

    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** Double, int, string and measure generic attributes by name. */
    static Map<String, Object> genericAttributes(AbstractCityObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (AbstractGenericAttribute a : object.getGenericAttribute()) {
            Object value = null;
            if (a instanceof DoubleAttribute) {
                value = ((DoubleAttribute) a).getValue();
            } else if (a instanceof IntAttribute) {
                value = ((IntAttribute) a).getValue();
            } else if (a instanceof StringAttribute) {
                value = ((StringAttribute) a).getValue();
            } else if (a instanceof MeasureAttribute && ((MeasureAttribute) a).isSetValue()) {
                value = ((MeasureAttribute) a).getValue().getValue();
            }
            if (a.isSetName() && value != null) {
                map.put(a.getName(), value);
            }
        }
        return map;
    }

    /** Reads this LoD if it has polygons: thematic surfaces first, else its solid, else its multi-surface. */
    private void readLod(Geometry.LOD lod) {
        int l = lod.getLevel();
        geometry = new Geometry(lod);
        Map<List<Double>, Integer> vertexIds = new HashMap<>();
        for (BoundarySurfaceProperty p : gmlObject.getBoundedBySurface()) {
            AbstractBoundarySurface s = p.getBoundarySurface();
            List<Raw> raws = new ArrayList<>();
            if (s != null) {
                collect(surfaceGeometry(s, l), false, raws);
            }
            if (!raws.isEmpty()) {
                List<Polygon> polygons = new ArrayList<>();
                raws.forEach(r -> addPolygon(r, vertexIds, polygons));
                String id = s.isSetId() ? s.getId() : gmlId + "_lod" + l + "_surface_" + boundarySurfaces.size();
                boundarySurfaces.add(new BoundarySurface(this, typeOf(s), id, polygons, genericAttributes(s)));
            }
        }
        List<Raw> untyped = new ArrayList<>();
        if (boundarySurfaces.isEmpty()) {
            collect(buildingGeometry(l, true), false, untyped);
            if (untyped.isEmpty()) {
                collect(buildingGeometry(l, false), false, untyped);
            }
            if (untyped.isEmpty()) {
                geometry = null;
                return;
            }
        }
        for (Raw r : untyped) {
            List<Polygon> polygons = new ArrayList<>();
            addPolygon(r, vertexIds, polygons);
            if (!polygons.isEmpty()) {
                boundarySurfaceType type = classify(polygons.get(0));
                String id = gmlId + "_lod" + l + "_" + type + "_" + boundarySurfaces.size();
                boundarySurfaces.add(new BoundarySurface(this, type, id, polygons, new LinkedHashMap<>()));
            }
        }
    }

    private AbstractGeometry buildingGeometry(int l, boolean solid) {
        org.citygml4j.model.citygml.building.AbstractBuilding b = gmlObject;
        GeometryProperty<?> p;
        if (l == 1) {
            p = solid ? b.getLod1Solid() : b.getLod1MultiSurface();
        } else {
            p = solid ? b.getLod2Solid() : b.getLod2MultiSurface();
        }
        return p == null ? null : p.getGeometry();
    }

    private static AbstractGeometry surfaceGeometry(AbstractBoundarySurface s, int l) {
        GeometryProperty<?> p = l == 2 ? s.getLod2MultiSurface() : null;
        return p == null ? null : p.getGeometry();
    }

    /** Collects the inline polygons; xlink:href-only members have no geometry and are skipped. */
    private static void collect(AbstractGeometry g, boolean reversed, List<Raw> out) {
        if (g instanceof org.citygml4j.model.gml.geometry.primitives.Polygon) {
            out.add(new Raw((org.citygml4j.model.gml.geometry.primitives.Polygon) g, reversed));
        } else if (g instanceof CompositeSurface) {
            ((CompositeSurface) g).getSurfaceMember().forEach(m -> collect(m.getSurface(), reversed, out));
        } else if (g instanceof MultiSurface) {
            MultiSurface m = (MultiSurface) g;
            m.getSurfaceMember().forEach(s -> collect(s.getSurface(), reversed, out));
            if (m.isSetSurfaceMembers()) {
                m.getSurfaceMembers().getSurface().forEach(s -> collect(s, reversed, out));
            }
        } else if (g instanceof OrientableSurface && ((OrientableSurface) g).isSetBaseSurface()) {
            OrientableSurface o = (OrientableSurface) g;
            collect(o.getBaseSurface().getSurface(), reversed ^ o.getOrientation() == Sign.MINUS, out);
        } else if (g instanceof Solid && ((Solid) g).isSetExterior()) {
            collect(((Solid) g).getExterior().getSurface(), reversed, out);
        }
    }

    private void addPolygon(Raw raw, Map<List<Double>, Integer> vertexIds, List<Polygon> out) {
        org.citygml4j.model.gml.geometry.primitives.Polygon p = raw.polygon;
        List<Integer> exterior = p.isSetExterior()
                ? ring(p.getExterior().getRing(), raw.reversed, vertexIds) : Collections.emptyList();
        if (exterior.size() < 3) {
            return;
        }
        List<List<Integer>> interiors = new ArrayList<>();
        for (AbstractRingProperty r : p.getInterior()) {
            List<Integer> ids = ring(r.getRing(), raw.reversed, vertexIds);
            if (ids.size() >= 3) {
                interiors.add(ids);
            }
        }
        int key = geometry.getPolygonTable().size();
        Polygon polygon = new Polygon(p.isSetId() ? p.getId() : gmlId + "_polygon_" + key, exterior, interiors);
        geometry.getPolygonTable().put(key, polygon);
        out.add(polygon);
    }

    /** Vertex ids of a linear ring, deduplicated by exact coordinates, without the closing point. */
    private List<Integer> ring(AbstractRing ring, boolean reversed, Map<List<Double>, Integer> vertexIds) {
        List<Integer> ids = new ArrayList<>();
        if (!(ring instanceof LinearRing)) {
            return ids;
        }
        List<Double> c = ((LinearRing) ring).toList3d();
        for (int i = 0; i + 2 < c.size(); i += 3) {
            List<Double> key = Arrays.asList(c.get(i), c.get(i + 1), c.get(i + 2));
            Integer id = vertexIds.get(key);
            if (id == null) {
                id = vertexIds.size();
                vertexIds.put(key, id);
                geometry.getVertexTable().put(id, new Vertex(key.get(0), key.get(1), key.get(2)));
            }
            if (ids.isEmpty() || !ids.get(ids.size() - 1).equals(id)) {
                ids.add(id);
            }
        }
        if (ids.size() > 1 && ids.get(0).equals(ids.get(ids.size() - 1))) {
            ids.remove(ids.size() - 1);
        }
        if (reversed) {
            Collections.reverse(ids);
        }
        return ids;
    }

    /*
     * Classification of polygons without a thematic surface (LoD1, or a solid without boundedBy):
     * with n the unit Newell normal of the outer ring, n.z <= -0.9 is GROUND, n.z >= cos(85 deg)
     * (about 0.087) is ROOF, anything else is WALL.
     */
    private boundarySurfaceType classify(Polygon polygon) {
        Map<Integer, Vertex> v = geometry.getVertexTable();
        List<Integer> r = polygon.getExteriorRing();
        double[] n = GeometryCalculator.newell(GeometryCalculator.points(r, v, v.get(r.get(0))));
        double length = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        double z = length == 0 ? 0 : n[2] / length;
        if (z <= -0.9) {
            return boundarySurfaceType.GROUND;
        }
        return z >= ROOF_MIN_NZ ? boundarySurfaceType.ROOF : boundarySurfaceType.WALL;
    }

    private static boundarySurfaceType typeOf(AbstractBoundarySurface s) {
        if (s instanceof WallSurface) {
            return boundarySurfaceType.WALL;
        } else if (s instanceof RoofSurface) {
            return boundarySurfaceType.ROOF;
        } else if (s instanceof GroundSurface) {
            return boundarySurfaceType.GROUND;
        } else if (s instanceof ClosureSurface) {
            return boundarySurfaceType.CLOSURE;
        } else if (s instanceof OuterFloorSurface) {
            return boundarySurfaceType.OUTER_FLOOR;
        } else if (s instanceof OuterCeilingSurface) {
            return boundarySurfaceType.OUTER_CEILING;
        }
        return boundarySurfaceType.UNDEFINED;
    }
}
