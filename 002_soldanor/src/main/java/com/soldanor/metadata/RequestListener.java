package com.soldanor.metadata;

import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;

/**
 * Told how a request to the metadata adapter ended.
 */
public interface RequestListener {
    void onCompleted();

    void onAccessDenied(AccessException ex);

    void onCreditsDenied(CreditsException ex);

    void onProtocolFailure(ProtocolException ex);
}
