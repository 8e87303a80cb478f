/*
 * Turns response events for a session into protocol output through the inherited write methods:
 * errors become an error command with a numeric code and an encoded message, while subscriptions
 * and item updates become update or done commands. How item updates are written depends on two
 * constructor flags and on the dispatcher's flags.
 */
package com.soldanor.j.requests;

import com.soldanor.dispatch.check.ItemChecks;
import com.soldanor.dispatch.Item;
import com.soldanor.session.SessionHandle;
import com.soldanor.session.events.ResponseHandler;
import com.soldanor.subscription2.ErrorType;

public class ProtocolWriter extends RequestWriter implements ResponseHandler {
	private final boolean fullUpdate;
	private final boolean forced;

	public ProtocolWriter(SessionHandle session, boolean fullUpdate, boolean recovery) {
		super(session);
		this.fullUpdate = fullUpdate;
		forced = recovery;
	}

	@Override
	public void onError(ErrorType errorType, String msg) {
		writeCommand(errorCommand);
		writeArgument(Integer.toString(errorType.code));
		writeArgument(TextEncoder.encode(msg));
	}

	@Override
	public void onSubscribed(boolean subscribed) {
		writeCommand(doneCommand);
	}

	@Override
	public void onItemUpdate(Item changedItem) {
		final int[] flags = Dispatcher.getFlags();
		assert ItemChecks.isValid(changedItem);
		// When fullUpdate is off, only a done command is written. When it is on, skippable items
		// write nothing unless forced. A null flags array stops output right after the first
		// update command, so no done command follows.
		if (fullUpdate) {
			if (!changedItem.hasMode(ItemChecks.SKIPPABLE_MODE) || forced) {
				// the status code is only written when it differs from the default
				if (!ItemChecks.hasDefaultStatus(changedItem)) {
					writeCommand(updateCommand);
					writeArgument(Integer.toString(changedItem.status.code));
					if (flags == null) {
						return;
					}
				}
				writeCommand(updateCommand);
				if (flags == null) {
					return;
				}
			} else {
				return;
			}
		}
		writeCommand(doneCommand);
	}

	@Override
	public boolean handleError(ErrorType errorType, String msg) {
		onError(errorType, msg);
		// Always reports the error as handled.
		return true;
	}

}
