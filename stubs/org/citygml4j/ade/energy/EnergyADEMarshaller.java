/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central): writes its
 * objects as DOM elements of the Energy ADE 1.0 namespace. */
package org.citygml4j.ade.energy;

import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.citygml4j.ade.energy.model.core.EnergyDemand;
import org.citygml4j.ade.energy.model.core.FloorArea;
import org.citygml4j.ade.energy.model.supportingClasses.RegularTimeSeries;
import org.citygml4j.ade.energy.model.supportingClasses.TimeValuesProperties;
import org.citygml4j.builder.jaxb.marshal.citygml.ade.ADEMarshallerHelper;
import org.citygml4j.model.citygml.ade.binding.ADEMarshaller;
import org.citygml4j.model.citygml.ade.binding.ADEModelObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Writes an EnergyDemand as energy:demands and a FloorArea as energy:floorArea property of a building. */
class EnergyADEMarshaller implements ADEMarshaller {

    private Document doc;

    /**
     * The helper is ignored in this stub, unlike the citygml4j Energy ADE module, whose marshaller
     * keeps it to write nested CityGML and GML content.
     */
    @Override
    public void setADEMarshallerHelper(ADEMarshallerHelper helper) {
    }

    /** Returns the property element; JAXB writes its name, attributes and children */
    @Override
    public JAXBElement<?> marshalJAXBElement(ADEModelObject object) {
        Element e = (Element) marshal(object);
        return new JAXBElement<>(new QName(e.getNamespaceURI(), e.getLocalName()), Object.class, e);
    }

    @Override
    public Object marshal(ADEModelObject object) {
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        // Only FloorArea and EnergyDemand are written here, and as hand-built DOM elements,
        // whereas the Energy ADE module maps the objects of its whole model to JAXB types
        // generated from its schema.
        if (object instanceof FloorArea) {
            FloorArea a = (FloorArea) object;
            return el("floorArea", el("FloorArea", val("type", code(a.getType())),
                    val("value", a.getValue().getValue(), "uom", a.getValue().getUom())));
        }
        EnergyDemand d = (EnergyDemand) object;
        RegularTimeSeries s = d.getEnergyAmount().getObject();
        TimeValuesProperties p = s.getVariableProperties().getObject();
        String values = s.getValues().getValue().stream().map(String::valueOf).collect(Collectors.joining(" "));
        return el("demands", el("EnergyDemand",
                el("energyAmount", el("RegularTimeSeries",
                        el("variableProperties", el("TimeValuesProperties",
                                val("acquisitionMethod", code(p.getAcquisitionMethod())), val("source", p.getSource()))),
                        val("timeInterval", s.getTimeInterval().getValue(), "unit", s.getTimeInterval().getUnit()),
                        val("values", values, "uom", s.getValues().getUom()))),
                val("endUse", code(d.getEndUse()))));
    }

    private Element el(String name, Node... children) {
        Element e = doc.createElementNS(EnergyADEContext.NAMESPACE, "energy:" + name);
        for (Node child : children) {
            e.appendChild(child);
        }
        return e;
    }

    /** An element with a text and an optional attribute name and value. */
    private Element val(String name, Object text, String... attribute) {
        Element e = el(name, doc.createTextNode(String.valueOf(text)));
        if (attribute.length == 2) {
            e.setAttribute(attribute[0], attribute[1]);
        }
        return e;
    }

    /** The code list value of a constant, e.g. SPACE_HEATING: spaceHeating. */
    private static String code(Enum<?> value) {
        String code = value.name().toLowerCase();
        for (int i = code.indexOf('_'); i >= 0; i = code.indexOf('_')) {
            code = code.substring(0, i) + Character.toUpperCase(code.charAt(i + 1)) + code.substring(i + 2);
        }
        return code;
    }
}
