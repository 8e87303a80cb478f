package com.soldanor.threading;

/**
 * What the nodes of a {@link DispatchNode} tree share.
 */
class NodeContext {
}
