/*
 * Stand-in for the hierarchic workflow framework (not available): the workflow at the top of the
 * tree, run once by the program.
 */
package de.hftstuttgart.hierarchicworkflow;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * @param <XS> the units its sub-workflow takes in
 * @param <YS> the units its sub-workflow gives out
 */
public abstract class TopLevelWorkflow<XS, YS> extends Workflow<Void, XS, YS, List<YS>, Void> {

    protected TopLevelWorkflow() {
    }

    protected TopLevelWorkflow(WorkflowBuilder<XS, YS, Void> subworkflow) {
        super(subworkflow);
    }

    /** Collects the sub-workflow's output; each item it finished is one unit of this workflow's count. */
    @Override
    protected List<YS> processSubworkflow(Void item, Stream<YS> out) {
        return out.peek(unit -> count()).collect(Collectors.toList());
    }

    /** Resets every step's results, then runs the whole workflow once. */
    public List<YS> run() throws Exception {
        reset();
        return stream(Stream.of((Void) null)).collect(Collectors.toList()).get(0);
    }
}
