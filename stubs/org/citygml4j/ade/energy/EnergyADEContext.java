/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central): registers the
 * Energy ADE 1.0 namespace with citygml4j (found through META-INF/services). */
package org.citygml4j.ade.energy;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.citygml4j.ade.energy.model.core.EnergyDemand;
import org.citygml4j.model.citygml.ade.binding.ADEContext;
import org.citygml4j.model.citygml.ade.binding.ADEMarshaller;
import org.citygml4j.model.citygml.ade.binding.ADEUnmarshaller;
import org.citygml4j.model.gml.feature.AbstractFeature;
import org.citygml4j.model.module.ade.ADEModule;
import org.citygml4j.model.module.citygml.CityGMLVersion;

/** Energy ADE 1.0 for CityGML 2.0: written by {@link EnergyADEMarshaller}, read back by {@link EnergyADEUnmarshaller}. */
public class EnergyADEContext implements ADEContext {

    public static final String NAMESPACE = "http://www.sig3d.org/citygml/2.0/energy/1.0";

    private final ADEModule module = new ADEModule(NAMESPACE, "energy", NAMESPACE + "/EnergyADE.xsd",
            CityGMLVersion.v2_0_0) {
        /** Returns the local schema of the stand-in's elements, used when a file is validated */
        @Override
        public URL getSchemaResource() { return EnergyADEContext.class.getResource("EnergyADE.xsd"); }

        @Override
        public List<String> getJAXBPackageNames() {
            return Collections.singletonList(ObjectFactory.class.getPackage().getName());
        }

        @Override
        public boolean hasFeatureProperty(String name) { return false; }

        @Override
        public boolean hasFeature(String name) { return false; }

        @Override
        public Class<? extends AbstractFeature> getFeatureClass(String name) { return null; }

        @Override
        public QName getFeatureName(Class<? extends AbstractFeature> featureClass) { return null; }

        @Override
        public Map<String, Class<? extends AbstractFeature>> getFeatures() { return Collections.emptyMap(); }

        @Override
        public boolean isTopLevelFeature(String name) { return false; }
    };

    @Override
    public List<ADEModule> getADEModules() { return Collections.singletonList(module); }

    @Override
    public List<String> getModelPackageNames() {
        return Collections.singletonList(EnergyDemand.class.getPackage().getName());
    }

    @Override
    public ADEMarshaller createADEMarshaller() { return new EnergyADEMarshaller(); }

    @Override
    public ADEUnmarshaller createADEUnmarshaller() { return new EnergyADEUnmarshaller(); }
}
