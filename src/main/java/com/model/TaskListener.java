/*
 * Callback contract for a task identified by a TaskType: it reports start, finish with a result
 * object, or cancellation.
 */
package com.model;

public interface TaskListener {
	void taskStarted(TaskType taskId);
	void taskFinished(TaskType taskId, Object obj);
	void taskIsCanceled(TaskType taskId);
}
