/*
 * Stream listener that maps the end of a connection onto its owning I/O task: completion completes
 * the task, a failure signals it, and an I/O error goes to reportFailure. Interest and status
 * changes are ignored.
 */
package com.soldanor.client.request;

import com.soldanor.net.stream.StreamListener;

import java.io.IOException;

class ConnectionListener extends StreamListener {
    final AbstractIoTask owner;

    ConnectionListener(AbstractIoTask p) {
        this.owner = p;
    }

    @Override
    public void onInterestChanged(int interest, boolean t) {
    }

    @Override
    public void onStatus(int code) {
    }

    @Override
    public void onComplete() {
        this.owner.complete();
    }

    @Override
    public void onFailure(Throwable err) {
        this.owner.signalError(err);
    }

    @Override
    public void onIoError(IOException err) {
        AbstractIoTask.reportFailure(this.owner, err);
    }
}
