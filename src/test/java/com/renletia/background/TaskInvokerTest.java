/*
 * Tests TaskInvoker under Robolectric by advancing the paused main looper with run and recording
 * each callback's task id in fired. Each test first stops tasks left from earlier tests, then
 * starts tasks and checks the ids and firing counts.
 */
package com.renletia.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskInvokerTest
{
    private final List<Integer> fired = new ArrayList<>();
    private TaskInvoker invoker;

    @Before
    public void setUp()
    {
        invoker = new TaskInvoker(fired::add);
        // Tasks, Callback and UnityHandler are static and outlive a test.
        invoker.StopAllTasks();
    }

    /**
     * Runs every main-looper message that falls due within the given milliseconds, so repeating
     * tasks fire as simulated time passes.
     */
    private void run(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void nullCallbackIsRefused()
    {
        assertThrows(IllegalArgumentException.class, () -> new TaskInvoker(null));
    }

    @Test
    public void taskCallsBackEveryDelay()
    {
        assertEquals(0, invoker.StartTask(100));
        // A 100 ms task fires at 100, 200 and 300 within 350 ms, giving three callbacks with id 0.
        run(350);
        assertEquals(Arrays.asList(0, 0, 0), fired);
    }

    @Test
    public void delayOfZeroRunsAsOneMillisecond()
    {
        invoker.StartTask(0);
        // A delay of 1 ms fires at 1 and 2 ms, so two callbacks are expected.
        run(2);
        assertEquals(Arrays.asList(0, 0), fired);
    }

    @Test
    public void stopTaskLeavesTheOthersRunning()
    {
        int first = invoker.StartTask(100);
        int second = invoker.StartTask(100);
        invoker.StopTask(first);
        run(200);
        // The second task alone fires, at 100 and 200 ms.
        assertEquals(Arrays.asList(second, second), fired);
    }

    @Test
    public void stopUnknownTaskLogsAndChangesNothing()
    {
        invoker.StartTask(100);
        invoker.StopTask(7);
        assertEquals("No task found with index 7 when stopping a task",
                ShadowLog.getLogsForTag("Unity").get(0).msg);
        assertEquals(1, TaskInvoker.Tasks.size());
    }

    @Test
    public void stopAllTasksStopsEveryTask()
    {
        invoker.StartTask(10);
        invoker.StartTask(20);
        invoker.StopAllTasks();
        run(100);
        assertEquals(Arrays.asList(), fired);
    }

    @Test
    public void idIsOneAboveTheHighestLiveId()
    {
        invoker.StartTask(100);
        invoker.StartTask(100);
        invoker.StartTask(100);
        invoker.StopTask(0);
        // Ids 1 and 2 are still live, so the new id is 3 even though 0 is free; after 3 stops, the
        // highest live id is 2 again, so the next id is 3.
        assertEquals(3, invoker.StartTask(100));
        invoker.StopTask(3);
        assertEquals(3, invoker.StartTask(100));
    }

    @Test
    public void callbackMayStopItsOwnTaskAndStartAnother()
    {
        new TaskInvoker(taskId -> {
            fired.add(taskId);
            if (fired.size() == 1)
            {
                invoker.StopTask(0);
                invoker.StartTask(100);
            }
        });
        invoker.StartTask(100);
        run(300);
        // After the stop, no task is live, so the restarted task gets id 0 again and fires at 200
        // and 300 ms.
        assertEquals(Arrays.asList(0, 0, 0), fired);
    }
}
