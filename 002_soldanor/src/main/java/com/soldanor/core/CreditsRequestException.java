package com.soldanor.core;

import com.soldanor.request.errors.RequestRejectedException;

/**
 * A request refused by the metadata adapter for lack of credits, with the code and message for the client.
 */
public class CreditsRequestException extends RequestRejectedException {

    public CreditsRequestException(String requestId, String message, int clientErrorCode, String clientErrorMsg) {
        super(requestId, message + " (client error " + clientErrorCode + ": " + clientErrorMsg + ")");
    }
}
