package com.soldanor.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of {@link MpnMetadataProvider} with the operation that
 * {@link MetadataProviderBinder} binds to a method of the Metadata Adapter.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bound {
    MetadataOp value();
}
