/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central): the JAXB package citygml4j
 * requires of an ADE module; empty, as the marshaller writes DOM elements. */
package org.citygml4j.ade.energy;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
}
