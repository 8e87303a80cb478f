/*
 * Exposes the dispatching and evaluation of CallbackContext to callers as an executor that a
 * Completion receives when runAsync starts it. The run methods turn a Task into its TaskInvoker
 * through createInvoker and pass that to dispatch. The execute methods pass the task to evaluate.
 * The generic variants differ only in the checked exception types they declare, which match the
 * task's type parameters.
 */
package com.soldanor.dispatch2;

/**
 * A {@link CallbackContext} that runs tasks and invokers.
 */
public class AsyncExecutor extends CallbackContext {

    /**
     * Private, so within the shown code only runAsync creates instances.
     */
    private AsyncExecutor() {
        // nothing to do
    }


    @Override
    public void dispatch(Invoker code) {
        super.dispatch(code);
    }


    public void runTask(Task task) {
        // createInvoker marks the task as started, so a task can go to only one run method or
        // attach; a second use trips its assertion when assertions are enabled.
        super.dispatch(task.createInvoker());
    }


    /**
     * The throws clause repeats E1 so that the compiler makes callers handle the task's checked
     * exception; the body itself only dispatches.
     */
    public <E1 extends Exception> void runSingle(SingleErrorTask<E1> task) throws E1 {
        super.dispatch(task.createInvoker());
    }


    public <E1 extends Exception, E2 extends Exception> void runDouble(DoubleErrorTask<E1, E2> task) throws E1, E2 {
        super.dispatch(task.createInvoker());
    }


    public <E1 extends Exception, E2 extends Exception, E3 extends Exception> void runTriple(
            TripleErrorTask<E1, E2, E3> task) throws E1, E2, E3 {
        super.dispatch(task.createInvoker());
    }


    public <E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception> void runQuad(
            QuadErrorTask<E1, E2, E3, E4> task) throws E1, E2, E3, E4 {
        super.dispatch(task.createInvoker());
    }


    public Outcome execute(Task task) {
        return evaluate(task);
    }


    public <E1 extends Exception> Outcome executeSingle(SingleErrorTask<E1> task) throws E1 {
        return evaluate(task);
    }


    public <E1 extends Exception, E2 extends Exception> Outcome executeDouble(DoubleErrorTask<E1, E2> task)
            throws E1, E2 {
        return evaluate(task);
    }


    public <E1 extends Exception, E2 extends Exception, E3 extends Exception> Outcome executeTriple(
            TripleErrorTask<E1, E2, E3> task) throws E1, E2, E3 {
        return evaluate(task);
    }


    public <E1 extends Exception, E2 extends Exception, E3 extends Exception, E4 extends Exception> Outcome executeQuad(
            QuadErrorTask<E1, E2, E3, E4> task) throws E1, E2, E3, E4 {
        return evaluate(task);
    }


    @Override
    public void setErrorListener(ErrorListener listener) {
        super.setErrorListener(listener);
    }


    /**
     * Starts a new {@link AsyncExecutor} with the specified completion.
     *
     * @param handler the completion to start with
     */
    public static void runAsync(Completion handler) {
        new AsyncExecutor().start(handler);
    }

}
