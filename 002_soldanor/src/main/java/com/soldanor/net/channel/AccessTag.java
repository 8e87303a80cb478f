package com.soldanor.net.channel;

/**
 * The marker of the constructors that let the classes of this package reach a private constructor.
 */
final class AccessTag {
}
