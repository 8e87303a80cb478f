/*
 * Each method declares one output a per-client sink takes: client and subscription notices, plain
 * messages, updates and results. There are also flush and availability queries; no call order is
 * set here.
 */
package com.soldanor.session.output;

import com.soldanor.protocol.tables.SubscriptionInfo;
import com.soldanor.reflect.ClientInfo;
import com.soldanor.subscription2.Outcome;

/**
 * Where the notifications for one client go.
 */
public interface NotificationSink {

    void notifyClient(ClientInfo info, String sessionId);

    void notifySubscription(SubscriptionInfo sub);

    boolean isAvailable();

    boolean isSnapshotOnly();

    void sendMessage(String msg);

    void flush();

    void sendUpdate(Outcome mode, String msg);

    /**
     * Like sendUpdate, but a key is passed along with the mode and message.
     */
    void sendKeyedUpdate(String key, Outcome mode, String msg);

    void sendResult(String prompt, boolean silent);
}
