package com.soldanor.internal;

import com.soldanor.adapters.metadata.LiteralBasedProvider;

/**
 * The Metadata Adapter of the server's monitoring Adapter Set: the monitoring items and their
 * fields are named literally by the clients.
 */
public class InternalMetadataProvider extends LiteralBasedProvider {
}
