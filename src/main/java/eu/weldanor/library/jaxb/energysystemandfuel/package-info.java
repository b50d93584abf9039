/** JAXB classes of the built-in and custom energy system and fuel library XML; fields map by name, lists are live. */
@XmlAccessorType(XmlAccessType.FIELD)
package eu.weldanor.library.jaxb.energysystemandfuel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
