/** JAXB classes of the built-in and custom building physics library XML; fields map by name, lists are live. */
@XmlAccessorType(XmlAccessType.FIELD)
package eu.weldanor.library.jaxb.physics;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
