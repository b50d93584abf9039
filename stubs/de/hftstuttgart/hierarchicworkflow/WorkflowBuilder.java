/*
 * Stand-in for the hierarchic workflow framework (not available): chains the steps of a
 * (sub-)workflow, nested workflows included.
 */
package de.hftstuttgart.hierarchicworkflow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @param <A> what the chain takes in
 * @param <B> what the chain gives out
 * @param <C> the current item of the enclosing workflow, as seen by the chained steps
 */
public class WorkflowBuilder<A, B, C> {

    private final List<WorkflowStep<?, ?, C>> steps;

    private WorkflowBuilder(List<WorkflowStep<?, ?, C>> steps) {
        this.steps = steps;
    }

    public static <A, B, C> WorkflowBuilder<A, B, C> start(WorkflowStep<A, B, C> first) {
        return new WorkflowBuilder<>(Collections.singletonList(first));
    }

    public <D> WorkflowBuilder<A, D, C> then(WorkflowStep<B, D, C> next) {
        List<WorkflowStep<?, ?, C>> chained = new ArrayList<>(steps);
        chained.add(next);
        return new WorkflowBuilder<>(chained);
    }

    List<WorkflowStep<?, ?, C>> getSteps() {
        return steps;
    }
}
