package com.soldanor.session.events;

import com.soldanor.dispatch.Item;
import com.soldanor.subscription2.ErrorType;

/**
 * Told of the outcome of a session's request: an error, the subscription, an item's update.
 */
public interface ResponseHandler {

    void onError(ErrorType errorType, String msg);

    void onSubscribed(boolean subscribed);

    void onItemUpdate(Item changedItem);

    /**
     * @return whether the error was handled
     */
    boolean handleError(ErrorType errorType, String msg);
}
