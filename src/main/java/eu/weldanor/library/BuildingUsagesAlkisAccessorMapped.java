package eu.weldanor.library;

import com.sun.xml.bind.IDResolver;

import eu.weldanor.library.jaxb.usage.FunctionCode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.transform.stream.StreamSource;

/**
 * Usage zones from a project's AlkisCodes.xml, whose function codes name usages of the library
 * (codes it does not list keep the library's mapping):
 * {@code <alkisCodes><functionCode id="2000"><share usage="Office" fraction="1"/></functionCode></alkisCodes>}.
 */
public class BuildingUsagesAlkisAccessorMapped extends BuildingUsagesAlkisAccessor {

    /** Root of AlkisCodes.xml. */
    @XmlRootElement
    @XmlAccessorType(XmlAccessType.FIELD)
    static class AlkisCodes {
        List<FunctionCode> functionCode = new ArrayList<>();
    }

    /** @throws javax.xml.bind.JAXBException if the file is invalid or names a usage the library lacks */
    public BuildingUsagesAlkisAccessorMapped(BuildingUsages library, StreamSource alkisCodes) throws Exception {
        super(library);
        Unmarshaller unmarshaller = JAXBContext.newInstance(AlkisCodes.class).createUnmarshaller();
        unmarshaller.setEventHandler(event -> false);
        // Usage references resolve to the library's zone usage types.
        unmarshaller.setProperty(IDResolver.class.getName(), new IDResolver() {
            public void bind(String id, Object obj) {
            }

            public Callable<?> resolve(String id, Class type) {
                return () -> library.getLibrary().getZoneUsageType().stream()
                        .filter(usage -> usage.getId().equals(id)).findFirst().orElse(null);
            }
        });
        put(unmarshaller.unmarshal(alkisCodes, AlkisCodes.class).getValue().functionCode);
    }
}
