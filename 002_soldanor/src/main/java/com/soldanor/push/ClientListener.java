/*
 * Declares the callbacks a client's owner receives: options, connection and request outcomes with
 * an ok flag, items, progress counts of new bytes and lines, three kinds of error, disconnect,
 * binding, activity changes and idleness.
 */
package com.soldanor.push;

import com.soldanor.diff.Request;
import com.soldanor.push.connection.Transport;
import com.soldanor.push.dispatch.Item;
import com.soldanor.reflect.ProcessingException;

import java.io.IOException;

public interface ClientListener {

	void onOptions(Options settings);

	void onConnection(Transport transport, boolean ok);

	void onRequest(Request request, boolean ok);

	void onItem(Item item);

	void onProgress(long newBytes, long newLines);

	void onError(Throwable error);

	void onFailure(ProcessingException error);

	void onDisconnect();

	void onIoError(IOException error);

	void onBind(Transport transport);

	void onActive(boolean notify);

	void onIdle();
}
