package com.soldanor.net.socket;

import java.io.IOException;
import java.util.TimerTask;

/**
 * The timeout of a PROXY-protocol header read: if the header is not read yet, the socket is closed,
 * which ends the read.
 */
class ReaderCallback extends TimerTask {
    private final SocketResponseReader reader;

    ReaderCallback(SocketResponseReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (SocketResponseReader.getReadBuffer(reader) != null) {
            try {
                SocketResponseReader.getChannel(reader).close();
            } catch (IOException e) {
                // the read ends anyway
            }
        }
    }
}
