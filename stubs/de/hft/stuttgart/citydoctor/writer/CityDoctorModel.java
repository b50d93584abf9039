/* Stand-in for the CityDoctor library (not available): loads a CityGML file with citygml4j. */
package de.hft.stuttgart.citydoctor.writer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.UUID;

import org.citygml4j.CityGMLContext;
import org.citygml4j.builder.jaxb.CityGMLBuilder;
import org.citygml4j.model.citygml.CityGML;
import org.citygml4j.model.citygml.ade.binding.ADEContext;
import org.citygml4j.model.citygml.core.AbstractCityObject;
import org.citygml4j.model.citygml.core.CityModel;
import org.citygml4j.model.citygml.core.CityObjectMember;
import org.citygml4j.model.gml.geometry.AbstractGeometry;
import org.citygml4j.util.walker.GMLWalker;
import org.citygml4j.xml.io.CityGMLInputFactory;
import org.citygml4j.xml.io.reader.CityGMLReader;

import de.hft.stuttgart.citydoctor.datastructure.Building;
import de.hft.stuttgart.citydoctor.datastructure.Geometry;
import de.hft.stuttgart.citydoctor.parsers.ProgressListener;

/** A CityGML file read with citygml4j: the parsed model and a {@link Building} per top-level building. */
public class CityDoctorModel {

    private static CityGMLBuilder builder;

    private final CityModel cityModel;
    private final String srsName;
    private final List<Building> buildings = new ArrayList<>();

    private CityDoctorModel(CityModel cityModel) {
        this.cityModel = cityModel;
        this.srsName = findSrsName(cityModel);
    }

    /**
     * Reads a CityGML file, with every ADE context found by {@link ServiceLoader} (such as the
     * Energy ADE) registered first. Each building gets its geometry at the highest LoD within
     * [minimalLod, maximalLod] that it has.
     *
     * @param listener told the progress from 0 to 1
     */
    public static CityDoctorModel loadWithEnergyADE(File file, boolean validateAgainstXMLSchema,
            ProgressListener listener, Geometry.LOD minimalLod, Geometry.LOD maximalLod) throws Exception {
        listener.updateProgress(0);
        CityGMLInputFactory in = builder().createCityGMLInputFactory();
        in.setProperty(CityGMLInputFactory.USE_VALIDATION, validateAgainstXMLSchema);
        in.setProperty(CityGMLInputFactory.FAIL_ON_MISSING_ADE_SCHEMA, false);
        // no schema is fetched from the xsi:schemaLocation addresses (the Energy ADE names an online one)
        in.setProperty(CityGMLInputFactory.PARSE_SCHEMA, false);
        CityModel cityModel = null;
        try (CityGMLReader reader = in.createCityGMLReader(file)) {
            while (reader.hasNext()) {
                CityGML feature = reader.nextFeature();
                if (feature instanceof CityModel) {
                    cityModel = (CityModel) feature;
                }
            }
        }
        if (cityModel == null) {
            throw new IOException("No CityModel in " + file);
        }
        listener.updateProgress(0.5f);
        CityDoctorModel model = new CityDoctorModel(cityModel);
        List<CityObjectMember> members = cityModel.getCityObjectMember();
        for (int i = 0; i < members.size(); i++) {
            AbstractCityObject object = members.get(i).getCityObject();
            if (object instanceof org.citygml4j.model.citygml.building.Building) {
                String fallbackId = "UUID_" + UUID.nameUUIDFromBytes(
                        (file.getAbsolutePath() + "#" + i).getBytes(StandardCharsets.UTF_8));
                model.buildings.add(new Building((org.citygml4j.model.citygml.building.Building) object,
                        fallbackId, minimalLod, maximalLod));
            }
            listener.updateProgress(0.5f + 0.5f * (i + 1) / members.size());
        }
        listener.updateProgress(1);
        return model;
    }

    public List<Building> getBuildings() {
        return buildings;
    }

    /** Returns the parsed citygml4j model, kept for writing back */
    public CityModel getCityModel() {
        return cityModel;
    }

    /** Returns the srsName of the model's envelope, else of its first geometry that has one, else null */
    public String getSrsName() {
        return srsName;
    }

    /** A builder knowing every ADE context; built once. */
    private static synchronized CityGMLBuilder builder() throws Exception {
        if (builder == null) {
            CityGMLContext context = CityGMLContext.getInstance();
            for (ADEContext ade : ServiceLoader.load(ADEContext.class)) {
                context.registerADEContext(ade);
            }
            builder = context.createCityGMLBuilder();
        }
        return builder;
    }

    private static String findSrsName(CityModel cityModel) {
        if (cityModel.isSetBoundedBy() && cityModel.getBoundedBy().isSetEnvelope()
                && cityModel.getBoundedBy().getEnvelope().isSetSrsName()) {
            return cityModel.getBoundedBy().getEnvelope().getSrsName();
        }
        String[] found = new String[1];
        cityModel.accept(new GMLWalker() {
            @Override
            public void visit(AbstractGeometry geometry) {
                if (found[0] == null && geometry.isSetSrsName()) {
                    found[0] = geometry.getSrsName();
                    setShouldWalk(false);
                }
                super.visit(geometry);
            }
        });
        return found[0];
    }
}
