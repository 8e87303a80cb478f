/*
 * A singly linked node whose volatile next link is visible across threads without locking.
 */
package com.soldanor.threading.scheduler;

class Node {
    public volatile Node next;
}
