package com.renletia.background;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stands in for Unity, which loads this plug-in: it hands in its own TaskCallback, starts and stops
 * tasks on Robolectric's main looper, and prints what it is called with. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample implements TaskCallback
{
    @Override
    public void InvokeHandler(int taskId)
    {
        // Under Robolectric the uptime moves only with idleFor, so each printed time is a
        // scheduled tick.
        System.out.println(SystemClock.uptimeMillis() + " ms: task " + taskId);
    }

    @Test
    public void playUnitysPart()
    {
        // Sends log output to stdout so the "No task found" message for id 42 is printed.
        ShadowLog.stream = System.out;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TaskInvoker invoker = new TaskInvoker(this);
        int every100 = invoker.StartTask(100);
        invoker.StartTask(250);
        // Id 2 with a 0 ms delay runs every 1 ms. It fires about three times before it is stopped.
        invoker.StartTask(0);
        looper.idleFor(Duration.ofMillis(3));
        invoker.StopTask(2);
        looper.idleFor(Duration.ofMillis(500));
        invoker.StopTask(every100);
        // No task has id 42, so this only logs.
        invoker.StopTask(42);
        looper.idleFor(Duration.ofMillis(500));
        invoker.StopAllTasks();
        System.out.println("StopAllTasks: nothing fires after this line");
        looper.idleFor(Duration.ofMillis(1000));
    }
}
