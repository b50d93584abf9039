/* Stand-in for the Energy ADE module of citygml4j (not served by Maven Central): base of its ADE objects. */
package org.citygml4j.ade.energy;

import org.citygml4j.builder.copy.CopyBuilder;
import org.citygml4j.model.citygml.ade.binding.ADEModelObject;
import org.citygml4j.model.common.base.ModelObject;

/** An Energy ADE object that citygml4j accepts as ADE content; written by {@link EnergyADEMarshaller}. */
public abstract class EnergyADEModelObject implements ADEModelObject {

    private ModelObject parent;

    @Override
    public ModelObject getParent() { return parent; }

    @Override
    public void setParent(ModelObject parent) { this.parent = parent; }

    @Override
    public boolean isSetParent() { return parent != null; }

    @Override
    public void unsetParent() { parent = null; }

    @Override
    public Object copy(CopyBuilder copyBuilder) { throw new UnsupportedOperationException("copy"); }

    @Override
    public Object copyTo(Object target, CopyBuilder copyBuilder) { throw new UnsupportedOperationException("copy"); }
}
