package com.soldanor.dispatch2;

/**
 * A {@link Step} that invokes a method on a target within a context.
 */
class InvocationStep implements Step {


    // dependencies
    //
    final CallbackContext context;
    final InvocationTarget target;
    final Invokable method;
    final Object[] args;


    /**
     * @param target the context of the invocation
     * @param receiver the object to invoke the method on
     * @param command the method to invoke
     * @param arguments the arguments of the method
     */
    InvocationStep(CallbackContext target, InvocationTarget receiver, Invokable command, Object[] arguments) {
        this.context = target;
        this.target = receiver;
        this.method = command;
        this.args = arguments;
    }


    @Override
    public void run() {
        // This step must run on an active context with no other invocation registered as running.
        assert CallbackContext.isActive(context);
        assert CallbackContext.getRunning(context) == null;

        // No finalizer is installed. handleFailure never throws: failures are recorded on the
        // context or passed to its fail.
        Outcome ret = Invoker.handleFailure(target, method, null, args, context);
        // The method is expected never to take over completion here.
        assert ret != Outcome.completed;

        // release the running reference
        //
        CallbackContext.setRunning(context, null);
    }
}
