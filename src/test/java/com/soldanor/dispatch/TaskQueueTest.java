/*
 * Runs one ReentrantTaskQueue per test and records each task as name@thread, so the run list shows
 * both the order and the thread that ran each task. enqueueFrom enqueues from a named thread and
 * joins it, so every assertion after it sees that thread's enqueue calls finished. enter and drain
 * bracket a held lock; tasks queued by other threads in between wait, and the holder runs them in
 * drain.
 */
package com.soldanor.dispatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.soldanor.metadata.exceptions.TaskException;

import org.junit.jupiter.api.Test;

/**
 * A session's task queue: tasks queued while the lock is held run in order when the holder leaves it,
 * one that fails does not stop the others, and the holder's own tasks run at once.
 * A task queued while another runs at once follows it, and a task's own failure frees the lock.
 */
class TaskQueueTest {

    final LockedTaskQueue queue = new ReentrantTaskQueue(ServerContext.shared());
    /**
     * Synchronized because tasks add to it from the main thread and from the helper threads.
     */
    final List<String> runs = Collections.synchronizedList(new ArrayList<String>());

    QueuedTask task(String name) {
        return () -> runs.add(name + "@" + Thread.currentThread().getName());
    }

    void enqueueFrom(String thread, QueuedTask... tasks) throws InterruptedException {
        Thread other = new Thread(() -> {
            try {
                for (QueuedTask task : tasks) {
                    queue.enqueue(task);
                }
            } catch (Exception e) {
                runs.add("failed: " + e);
            }
        }, thread);
        other.start();
        other.join();
    }

    @Test
    void tasksQueuedWhileLockedRunInOrderWhenTheHolderLeaves() throws Exception {
        String main = Thread.currentThread().getName();
        queue.enter();
        enqueueFrom("other", task("1"), () -> {
            throw new IllegalStateException("task 2 fails");
        }, task("3"));
        assertEquals(List.of(), runs);

        // drain runs tasks 1 and 3 on the main thread; task 2 throws a plain exception that
        // neither stops task 3 nor escapes drain.
        queue.drain();
        assertEquals(List.of("1@" + main, "3@" + main), runs);

        // the lock is free again: another thread's task runs at once, in that thread
        enqueueFrom("later", task("4"));
        // Index 2 follows the two entries that drain wrote.
        assertEquals("4@later", runs.get(2));
    }

    @Test
    void theHoldersOwnTasksRunAtOnceAndNest() throws Exception {
        String main = Thread.currentThread().getName();
        queue.enter();
        queue.enqueue(() -> {
            runs.add("a");
            queue.enqueue(task("b"));
            runs.add("c");
        });
        queue.enqueue(task("d"));
        // Nested b runs inside a, between a and c, because the holder's enqueue runs the task at
        // once.
        assertEquals(List.of("a", "b@" + main, "c", "d@" + main), runs);
        queue.drain();

        enqueueFrom("later", task("e"));
        assertEquals("e@later", runs.get(4));
    }

    @Test
    void aTaskQueuedWhileAnotherRunsAtOnceRunsWhenThatOneEnds() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Thread first = new Thread(() -> {
            try {
                queue.enqueue(() -> {
                    started.countDown();
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    runs.add("1");
                });
            } catch (TaskException e) {
                runs.add("failed: " + e);
            }
        }, "first");
        first.start();
        started.await();
        // Task 1 is still blocked, yet enqueueFrom returns: the second thread's enqueue leaves
        // task 2 queued instead of waiting, and task 2 later runs on the first thread.
        enqueueFrom("second", task("2"));
        release.countDown();
        first.join();
        assertEquals(List.of("1", "2@first"), runs);
    }

    @Test
    void aQueuedTaskThatFailsWithItsOwnExceptionLeavesTheLockFree() throws Exception {
        queue.enter();
        enqueueFrom("other", () -> {
            throw new TaskException("task fails", null);
        });
        // A TaskException from a queued task makes drain throw, yet the next enqueue from another
        // thread still runs at once in that thread.
        assertThrows(Throwable.class, queue::drain);

        enqueueFrom("later", task("1"));
        assertEquals(List.of("1@later"), runs);
    }
}
