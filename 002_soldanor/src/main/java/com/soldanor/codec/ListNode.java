/*
 * Node of an intrusive doubly linked list; a null owner means the node is detached. prevNode and
 * nextNode hide the owner's sentinel by returning null at either end. The package-level static
 * accessors let IntrusiveList rewire links, and each setter returns the value it assigned so calls
 * can be chained.
 */
package com.soldanor.codec;

public class ListNode {

  private ListNode next = null;

  private ListNode prev = null;

  private IntrusiveList owner = null;

  public boolean isEmpty() {
    return this.owner == null;
  }

  public ListNode prevNode() {
    if (this.owner == null) {
      return null;
    }
    // Reaching the sentinel means this node is first, so null is reported instead of the sentinel.
    if (this.prev == IntrusiveList.sentinelOf(this.owner)) {
      return null;
    }
    return this.prev;
  }

  public ListNode nextNode() {
    if (this.owner == null) {
      return null;
    }
    if (this.next == IntrusiveList.sentinelOf(this.owner)) {
      return null;
    }
    return this.next;
  }

  static IntrusiveList setOwner(final ListNode node, final IntrusiveList owner) {
    node.owner = owner;
    return owner;
  }

  static ListNode setNext(final ListNode node, final ListNode next) {
    node.next = next;
    return next;
  }

  static ListNode setPrev(final ListNode node, final ListNode prev) {
    node.prev = prev;
    return prev;
  }

  static IntrusiveList getOwner(final ListNode node) {
    return node.owner;
  }

  static ListNode getNext(final ListNode node) {
    return node.next;
  }

  static ListNode getPrev(final ListNode node) {
    return node.prev;
  }

}
