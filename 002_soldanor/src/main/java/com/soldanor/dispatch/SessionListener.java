/*
 * Declares callbacks for update changes, queued or dropped alterations, linking, and closing with
 * three state flags.
 */
package com.soldanor.dispatch;

import com.soldanor.dispatch.update.Update;

/**
 * Receives the events of a session's update flow.
 */
public interface SessionListener {
	/**
	 * Passes both the current and the new update, each with its throttle handle.
	 */
	void onUpdateChanged(Update actualUpdate, Update newUpdate, ThrottleHandle actualHandle, ThrottleHandle newHandle);

	void onAlterationQueued(Update update, ThrottleHandle handle);

	void onAlterationDropped();

	void onLinked();

	void onClose(boolean hung, boolean stalled, boolean closed);
}
