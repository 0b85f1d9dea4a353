/*
 * Runs repeating delayed jobs on the looper of the thread that builds a TaskInvoker, and reports
 * each run by id to a TaskCallback. StartTask picks an id one above the highest live id, records a
 * Task in the shared list and posts its Runnable. Each run calls the callback, then reposts itself
 * with the same delay while that Task is still listed. StopTask and StopAllTasks cancel posted
 * runs and drop list entries. The handler, callback and task list are static, so all instances
 * share them and the latest constructor's callback and looper are used.
 */
package com.renletia.background;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class TaskInvoker
{
    static final String TAG = "Unity";
    public static Handler UnityHandler;
    public static TaskCallback Callback;
    public static ArrayList<Task> Tasks = new ArrayList<Task>();

    public TaskInvoker(TaskCallback callback)
    {
        if (callback == null)
            throw new IllegalArgumentException("TaskInvoker created with a null callback reference");

        Callback = callback;
        // The handler is bound to the calling thread's looper, so every run and repost happens on
        // that thread.
        UnityHandler = new Handler(Looper.myLooper());
    }

    public int StartTask(int delay)
    {
        int taskId = getFreeIndex();

        if (UnityHandler != null)
        {
            //Delay is at least one millisecond
            if (delay <= 0)
                delay = 1;

            Task task = new Task(taskId, delay);
            Tasks.add(task);

            task.Runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The callback runs before the repost check, so calling StopTask or
                    // StopAllTasks from inside it ends the repetition.
                    Callback.InvokeHandler(taskId);

                    //Callback can access Tasks and remove/add more, so we need to
                    //get the task here instead of modifying the referenced task found before
                    Task taskAfterCallback = getTaskWithId(taskId);
                    // A task started under the same id by the callback is already posted.
                    if (taskAfterCallback == task)
                        UnityHandler.postDelayed(taskAfterCallback.Runnable, taskAfterCallback.Delay);
                }
            };

            UnityHandler.postDelayed(task.Runnable, task.Delay);

            return taskId;
        }
        else
        {
            Log.e(TAG, "UnityHandler null when running a task");
            // -1 means no handler is set; no task is recorded in that case.
            return -1;
        }
    }

    public void StopTask(int taskId)
    {
        if (UnityHandler != null)
        {
            Task task = getTaskWithId(taskId);
            if (task != null)
            {
                // Cancelling the posted Runnable before dropping the entry keeps a pending run
                // from calling the callback again.
                UnityHandler.removeCallbacks(task.Runnable);
                Tasks.remove(task);
            }
            else
            {
                Log.e(TAG, "No task found with index " + taskId + " when stopping a task");
            }
        }
        else
        {
            Log.e(TAG, "UnityHandler null when stopping a task");
        }
    }

    public void StopAllTasks()
    {
        if (UnityHandler != null)
        {
            for (int i = 0; i < Tasks.size(); i++)
            {
                UnityHandler.removeCallbacks(Tasks.get(i).Runnable);
            }

            Tasks.clear();
        }
        else
        {
            Log.e(TAG, "UnityHandler null when stopping all tasks");
        }
    }

    Task getTaskWithId(int taskId)
    {
        for (int i = 0; i < Tasks.size(); i++)
        {
            if (Tasks.get(i).TaskId == taskId)
            {
                return Tasks.get(i);
            }
        }

        return null;
    }

    int getFreeIndex()
    {
        if (Tasks.size() == 0)
            return 0;

        int highestIdIndex = 0;

        //Find the task with the highest id; the next id is one above it
        for (int i = 0; i < Tasks.size(); i++)
        {
            if (Tasks.get(i).TaskId > Tasks.get(highestIdIndex).TaskId)
                highestIdIndex = i;
        }

        // For example, live ids 0 and 2 give 3, and an empty list gives 0, so ids can repeat after
        // their tasks stop.
        return Tasks.get(highestIdIndex).TaskId + 1;
    }
}
