/*
 * Receives the id of a task each time its delayed run fires.
 */
package com.renletia.background;

public interface TaskCallback
{
    void InvokeHandler(int taskId);
}
