package com.soldanor.dispatch2;

/**
 * A {@link Provider} that attaches a context to a {@link Task}.
 */
class Completer implements Provider {


    // dependencies
    //
    final CallbackContext context;
    final Task task;


    /**
     * @param handler the context to attach
     * @param next the task to attach the context to
     */
    Completer(CallbackContext handler, Task next) {
        context = handler;
        task = next;
    }


    @Override
    public Outcome resolve() {
        // The context must be inactive when handed over. From here the task owns its completion.
        assert !CallbackContext.isActive(context);
        // transfer what's left to the task
        return task.attach(context);
    }
}
