/*
 * Stand-in for the hierarchic workflow framework (not available): a step that runs its
 * sub-workflow once per input item.
 */
package de.hftstuttgart.hierarchicworkflow;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

/**
 * For each input item x: {@link #current()} becomes x, {@link #subworkflowInputStream()} gives
 * the sub-units, each sub-step's stream is built anew over them, and
 * {@link #processSubworkflow(Object, Stream)} consumes the result into this step's output.
 *
 * @param <X> the items this workflow takes in
 * @param <XS> the units its sub-workflow takes in
 * @param <YS> the units its sub-workflow gives out
 * @param <Y> what it gives out per item
 * @param <S> the current item of the enclosing workflow
 */
public abstract class Workflow<X, XS, YS, Y, S> extends WorkflowStep<X, Y, S> {

    private final List<WorkflowStep<?, ?, X>> steps;
    private volatile X current;

    /** No sub-workflow: the sub-units go straight to {@link #processSubworkflow(Object, Stream)}. */
    protected Workflow() {
        steps = Collections.emptyList();
    }

    protected Workflow(WorkflowBuilder<XS, YS, X> subworkflow) {
        steps = subworkflow.getSteps();
        steps.forEach(step -> step.parent = this);
    }

    public List<WorkflowStep<?, ?, X>> getSteps() {
        return steps;
    }

    protected X current() {
        return current;
    }

    /** How many sub-units the current item gives; 0 when unknown. */
    protected abstract long estimatedUnitsCount();

    protected abstract Stream<XS> subworkflowInputStream() throws Exception;

    /** Consumes the sub-workflow's output for one item; its terminal operation drives the sub-steps. */
    protected abstract Y processSubworkflow(X item, Stream<YS> out);

    @Override
    protected Stream<Y> stream(Stream<X> in) throws Exception {
        return in.map(item -> {
            current = item;
            long estimated = estimatedUnitsCount();
            AtomicLong done = new AtomicLong();
            try {
                // Filtered, so the stream is never sized and a counting terminal operation still
                // pulls every unit through the sub-steps.
                Stream<?> units = subworkflowInputStream().filter(unit -> true);
                for (WorkflowStep<?, ?, X> step : steps) {
                    units = process(step, units);
                }
                @SuppressWarnings("unchecked")
                Stream<YS> out = ((Stream<YS>) units).peek(unit -> {
                    if (estimated > 0) {
                        setProgress(done.incrementAndGet() / (double) estimated);
                    }
                });
                return processSubworkflow(item, out);
            } catch (RuntimeException ex) {
                throw ex;
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <A> Stream<?> process(WorkflowStep<A, ?, ?> step, Stream<?> in) throws Exception {
        return step.process((Stream<A>) in);
    }

    @Override
    void reset() {
        super.reset();
        steps.forEach(WorkflowStep::reset);
    }
}
