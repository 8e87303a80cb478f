package com.soldanor.i.w;

/**
 * The marker parameter of ReadWriteTaskQueue's second constructor.
 */
final class ReadWriteTaskQueueMarker {
    private ReadWriteTaskQueueMarker() {
    }
}
