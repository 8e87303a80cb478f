package com.soldanor.i.w;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.soldanor.dispatch.ServerContext;

/**
 * f_, the task queue on a fair read-write lock: commands share the lock, and a task queued while any of
 * them holds it waits for the last one to leave, which runs it.
 */
class ReadWriteTaskQueueTest {

    @Test
    void commandsShareTheLockAndTheLastToLeaveRunsTheTasksQueuedMeanwhile() throws Exception {
        f_ queue = new f_(ServerContext.shared(), null);
        List<String> runs = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch leave = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            try {
                queue.enter();
                entered.countDown();
                leave.await();
                queue.drain();
            } catch (Exception e) {
                runs.add("failed: " + e);
            }
        }, "other");

        queue.enter();
        other.start();
        assertTrue(entered.await(5, TimeUnit.SECONDS), "a second command enters while the first holds the lock");

        queue.enqueue(() -> runs.add("task@" + Thread.currentThread().getName()));
        queue.drain();
        assertEquals(List.of(), runs, "the other command still holds the lock");

        leave.countDown();
        other.join(5000);
        assertEquals(List.of("task@other"), runs);
    }
}
