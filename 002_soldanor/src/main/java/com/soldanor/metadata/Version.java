package com.soldanor.metadata;

/**
 * How a Metadata Adapter may implement an operation of {@link MpnMetadataProvider}.
 */
public enum Version {
    /** Under the name of a {@code MetadataProvider} method, with the parameters of an older interface. */
    OLD_VERSION,
    /** Under the name and parameters of a {@code MetadataProvider} method, with another return type. */
    OLD_VERSION_SAME_ARGS,
    /** Under its own name and parameters, beside the {@code MetadataProvider} methods. */
    CURRENT
}
