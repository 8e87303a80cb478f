package com.soldanor.net.tls;

/**
 * The state of a connection's handshake between two steps: whether a step is pending on data to come,
 * and the operations (1 read, 4 write) that the connection waits for.
 */
public class Trace {
    private boolean pending;
    private int interestOps = 1;

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getInterestOps() {
        return interestOps;
    }

    public void setInterestOps(int interestOps) {
        this.interestOps = interestOps;
    }
}
