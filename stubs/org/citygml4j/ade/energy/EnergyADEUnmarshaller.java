/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central): reads back what
 * EnergyADEMarshaller writes. */
package org.citygml4j.ade.energy;

import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;

import org.citygml4j.ade.energy.model.core.EndUseTypeValue;
import org.citygml4j.ade.energy.model.core.EnergyDemand;
import org.citygml4j.ade.energy.model.core.FloorArea;
import org.citygml4j.ade.energy.model.core.FloorAreaTypeValue;
import org.citygml4j.ade.energy.model.supportingClasses.AbstractTimeSeriesProperty;
import org.citygml4j.ade.energy.model.supportingClasses.AcquisitionMethodValue;
import org.citygml4j.ade.energy.model.supportingClasses.RegularTimeSeries;
import org.citygml4j.ade.energy.model.supportingClasses.TimeIntervalLength;
import org.citygml4j.ade.energy.model.supportingClasses.TimeValuesProperties;
import org.citygml4j.ade.energy.model.supportingClasses.TimeValuesPropertiesProperty;
import org.citygml4j.builder.jaxb.unmarshal.citygml.ade.ADEUnmarshallerHelper;
import org.citygml4j.model.citygml.ade.binding.ADEModelObject;
import org.citygml4j.model.citygml.ade.binding.ADEUnmarshaller;
import org.citygml4j.model.gml.basicTypes.MeasureList;
import org.citygml4j.model.gml.measures.Area;
import org.w3c.dom.Element;

/** Reads energy:floorArea as a FloorArea and energy:demands as an EnergyDemand with its time series. */
class EnergyADEUnmarshaller implements ADEUnmarshaller {

    private static final Pattern CAPITAL = Pattern.compile("([A-Z])");

    /**
     * The helper is ignored in this stub, unlike the citygml4j Energy ADE module, whose
     * unmarshaller keeps it to read nested CityGML and GML content.
     */
    @Override
    public void setADEUnmarshallerHelper(ADEUnmarshallerHelper helper) {
    }

    /** @param src a property of ObjectFactory, its value the DOM element */
    @Override
    public ADEModelObject unmarshal(JAXBElement<?> src) {
        Element e = (Element) src.getValue();
        // Only the two ObjectFactory properties are told apart here, so any other element is read
        // as an EnergyDemand, whereas the module maps each element of its schema to its own type.
        if ("floorArea".equals(src.getName().getLocalPart())) {
            FloorArea floorArea = new FloorArea();
            floorArea.setType(FloorAreaTypeValue.valueOf(constant(text(e, "type"))));
            Area area = new Area(Double.parseDouble(text(e, "value")));
            area.setUom(child(e, "value").getAttribute("uom"));
            floorArea.setValue(area);
            return floorArea;
        }
        TimeValuesProperties properties = new TimeValuesProperties();
        properties.setAcquisitionMethod(AcquisitionMethodValue.valueOf(constant(text(e, "acquisitionMethod"))));
        properties.setSource(text(e, "source"));
        TimeIntervalLength interval = new TimeIntervalLength();
        interval.setValue(Double.parseDouble(text(e, "timeInterval")));
        interval.setUnit(child(e, "timeInterval").getAttribute("unit"));
        MeasureList values = new MeasureList();
        for (String value : text(e, "values").split("\\s+")) {
            values.addValue(Double.parseDouble(value));
        }
        values.setUom(child(e, "values").getAttribute("uom"));
        RegularTimeSeries series = new RegularTimeSeries();
        series.setVariableProperties(new TimeValuesPropertiesProperty(properties));
        series.setTimeInterval(interval);
        series.setValues(values);
        EnergyDemand demand = new EnergyDemand();
        demand.setEnergyAmount(new AbstractTimeSeriesProperty(series));
        demand.setEndUse(EndUseTypeValue.valueOf(constant(text(e, "endUse"))));
        return demand;
    }

    /** Returns null: only the properties of ObjectFactory are read */
    @Override
    public ADEModelObject unmarshal(Object src) {
        // Every object gives null in this stub, unlike the Energy ADE module, which converts the
        // JAXB objects of its schema into its model objects.
        return null;
    }

    private static Element child(Element parent, String name) {
        return (Element) parent.getElementsByTagNameNS(EnergyADEContext.NAMESPACE, name).item(0);
    }

    private static String text(Element parent, String name) {
        return child(parent, name).getTextContent().trim();
    }

    /** The constant of a code list value, e.g. spaceHeating: SPACE_HEATING. */
    private static String constant(String code) {
        return CAPITAL.matcher(code).replaceAll("_$1").toUpperCase();
    }
}
