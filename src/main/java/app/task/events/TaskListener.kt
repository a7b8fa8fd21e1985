/*
 * Four callbacks: two report a Task with a success flag, and two carry no data.
 */
package app.task.events

import media.talkative.mobify.models.Task

interface TaskListener {

    fun onTaskUpdated(task: Task, success: Boolean)

    fun onTaskChanged(task: Task, success: Boolean)

    fun onTasksLoaded()

    fun onTasksError()
}
