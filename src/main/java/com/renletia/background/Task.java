/*
 * Holds one repeating job's id, its delay in milliseconds and the Runnable posted for it.
 */
package com.renletia.background;

public class Task
{
    public int TaskId;
    public Runnable Runnable;
    public int Delay;

    public Task(int taskId, int delay)
    {
        TaskId = taskId;
        Runnable = null;
        Delay = delay;
    }
}
