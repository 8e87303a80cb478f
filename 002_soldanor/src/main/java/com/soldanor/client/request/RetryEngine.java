/*
 * Runs an operation as a fixed number of indexed steps and ends it once. start sets the frame's
 * shared counter to the step count and queues one ReleaseTask per index on that index's worker.
 * Each step's result, or a later complete or fail on its frame, feeds finish, which counts down
 * under the counter's lock.
 */
package com.soldanor.client.request;

import com.soldanor.reflect.threading.Worker;

public class RetryEngine {
    private final int count;
    private final Operation operation;

    RetryEngine(int repeats, Operation operation) {
        this.count = repeats;
        this.operation = operation;
    }

    protected final void start(Frame frame) {
        String t = Frame.getToken();
        boolean done = false;

        int i;
        // A count of 0 or below queues nothing and completes at once. With count 3 and the token
        // set, indices 0 to 2 go to slot(0), slot(1) and slot(2), and start returns.
        if (this.count > 0) {
            Counter counter = new Counter(null);
            counter.count = this.count;
            frame.setPending(counter);
            i = 0;

            while (true) {
                if (i >= this.count) {
                    done = true;
                    break;
                }

                int start = i;
                Worker slot = this.operation.slot(start);
                slot.execute(new ReleaseTask(this, start, frame));
                ++i;
                if (t == null) {
                    break;
                }
            }
        }

        if (done) {
            return;
        }

        this.operation.complete();

    }

    private void attempt(int i, Frame frame) {
        boolean success = false;
        Exception error = null;
        Throwable failure = null;

        try {
            success = this.operation.tryStep(i, frame);
        } catch (RuntimeException e) {
            failure = e;
        } catch (Exception e) {
            error = e;
        } catch (Error e) {
            failure = e;
        } finally {
            // A step that returns false without throwing is not counted here and must end through
            // its frame. Checked exceptions become errors; runtime exceptions and Errors become
            // failures.
            if (success || error != null || failure != null) {
                this.finish(frame.getPending(), error, failure);
            }

        }

    }

    private void finish(Counter counter, Exception error, Throwable failure) {
        String t = Frame.getToken();
        boolean close = false;
        // The first failure, or the step that brings the pending count to zero, closes the operation
        synchronized(counter) {
            // With the token set, a count already at zero ignores the report. For example, with
            // count 3, successes take the count 3, 2, 1, 0 and the third step completes the
            // operation. If the second step throws IOException instead, the count drops to 0, fail
            // runs, and the third step is ignored.
            if (counter.count == 0 && t != null) {
                close = false;
            } else if ((error != null || failure != null) && t != null) {
                counter.count = 0;
                close = true;
            } else {
                if (error != null || failure != null) {
                    counter.count = 0;
                }
                if (--counter.count == 0 && t != null) {
                    close = true;
                }
            }
        }

        if (close && t != null) {
            if (error != null && t != null) {
                this.operation.fail(error);
                if (t != null) {
                    return;
                }
            }

            if (failure != null && t != null) {
                this.operation.signalError(failure);
                if (t != null) {
                    return;
                }
            }

            this.operation.complete();
        }

    }

    static void failWith(RetryEngine p, Counter q, Exception err, Throwable fault) {
        p.finish(q, err, fault);
    }

    static void attemptAt(RetryEngine p, int i, Frame f) {
        p.attempt(i, f);
    }
}
