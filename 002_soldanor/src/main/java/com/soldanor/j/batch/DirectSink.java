/*
 * Sends notifications straight to the session through SinkBase as comma-separated text lines that
 * each start with a tag. Keyed updates fall back to plain updates when no key is given. Results
 * become keyed updates whose outcome depends on the silent flag and the snapshot setting. Client
 * and subscription notices and flush do nothing, and the sink always reports itself available.
 */
package com.soldanor.j.batch;

import com.soldanor.protocol.tables.SubscriptionInfo;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.codec.ByteCodec;
import com.soldanor.push.Session;
import com.soldanor.session.output.NotificationSink;
import com.soldanor.subscription2.Outcome;

public class DirectSink extends SinkBase implements NotificationSink {

    /**
     * Whether a silent result may be reported as ACCEPTED.
     */
    private final boolean allowSnapshot;
    /**
     * Set from the cookie flag passed to the constructor; returned by isSnapshotOnly.
     */
    private final boolean snapshotOnly;

    public DirectSink(Session session, boolean allowSnapshot, boolean cookieFound) {
        super(session);
        this.allowSnapshot = allowSnapshot;
        this.snapshotOnly = cookieFound;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#notifyClient(com.soldanor.reflect.ClientInfo, java.lang.String)
     */
    @Override
    public void notifyClient(ClientInfo info, String sessionId) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#notifySubscription(com.soldanor.protocol.tables.SubscriptionInfo)
     */
    @Override
    public void notifySubscription(SubscriptionInfo sub) {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#isAvailable()
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#isSnapshotOnly()
     */
    @Override
    public boolean isSnapshotOnly() {
        return this.snapshotOnly;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendMessage(java.lang.String)
     */
    @Override
    public void sendMessage(String msg) {
    	int []sent = CommandBuffer.getSentinel();

        // A non-null message is sent after the tag and a comma, and the method returns while the
        // sentinel is set; a null message sends the bare tag.
        if (msg != null) {
            send(messageTag + "," + msg);
            if ( sent != null) return;
        }

        sendTag(messageTag);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#flush()
     */
    @Override
    public void flush() {
        // do nothing
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendUpdate(com.soldanor.subscription2.Outcome,
     * java.lang.String)
     */
    @Override
    public void sendUpdate(Outcome mode, String msg) {
        // The text is percent-encoded, and the outcome code sits between the tag and the text.
        send(updateTag + "," + mode.code + "," + ByteCodec.percentEncode(msg));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendKeyedUpdate(java.lang.String,
     * com.soldanor.subscription2.Outcome, java.lang.String)
     */
    @Override
    public void sendKeyedUpdate(String key, Outcome mode, String msg) {
    	int []sent = CommandBuffer.getSentinel();

        // While the sentinel is set, a keyed send returns here; a null key falls through to
        // sendUpdate.
        if (key != null) {
            send(keyedUpdateTag + "," + key + "," + mode.code + "," + ByteCodec.percentEncode(msg));
            if ( sent != null) return;
        }

        sendUpdate(mode, msg);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soldanor.session.output.NotificationSink#sendResult(java.lang.String, boolean)
     */
    @Override
    public void sendResult(String prompt, boolean silent) {
    	int []sent = CommandBuffer.getSentinel();

        // The outcome is REJECTED unless silent is true and snapshots are allowed, in which case
        // ACCEPTED is kept while the sentinel is non-null. For example, silent true with
        // allowSnapshot false still gives REJECTED.
        Outcome mode = Outcome.REJECTED;
        if (silent) {
            if (this.allowSnapshot) {
                mode = Outcome.ACCEPTED;
                if ( sent == null) mode = Outcome.REJECTED;
            }
        }
        // The prompt serves as the key, so a null prompt yields an unkeyed update; the text is the
        // outcome's default text.
        sendKeyedUpdate(prompt, mode, mode.defaultText);
    }

}
