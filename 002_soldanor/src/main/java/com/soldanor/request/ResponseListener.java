package com.soldanor.request;

import com.soldanor.session2.StreamSession;
import com.soldanor.subscription2.SubscriptionRequest;

/**
 * The request that creates a session, and listens for its response.
 */
public interface ResponseListener extends SubscriptionRequest {

    /**
     * @return the stream the response is written to
     */
    StreamSession getChannel();
}
