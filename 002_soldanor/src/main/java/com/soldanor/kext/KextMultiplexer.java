package com.soldanor.kext;

/**
 * A thread multiplexer handed to a KEXT plug-in, for subjects of type S.
 */
public interface KextMultiplexer<S> {
}
