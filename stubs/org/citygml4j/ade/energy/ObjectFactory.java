/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central): the JAXB package citygml4j
 * requires of an ADE module. It declares the two building properties the marshaller writes, so that JAXB
 * reads them back as DOM elements for EnergyADEUnmarshaller. */
package org.citygml4j.ade.energy;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final String BUILDING = "http://www.opengis.net/citygml/building/2.0";
    private static final String PROPERTY = "_GenericApplicationPropertyOfAbstractBuilding";

    @XmlElementDecl(namespace = EnergyADEContext.NAMESPACE, name = "demands", substitutionHeadNamespace = BUILDING,
            substitutionHeadName = PROPERTY)
    public JAXBElement<Object> createDemands(Object value) {
        return new JAXBElement<>(new QName(EnergyADEContext.NAMESPACE, "demands"), Object.class, value);
    }

    @XmlElementDecl(namespace = EnergyADEContext.NAMESPACE, name = "floorArea", substitutionHeadNamespace = BUILDING,
            substitutionHeadName = PROPERTY)
    public JAXBElement<Object> createFloorArea(Object value) {
        return new JAXBElement<>(new QName(EnergyADEContext.NAMESPACE, "floorArea"), Object.class, value);
    }
}
