package com.soldanor.codec;

import com.soldanor.diff.Request;
import com.soldanor.init.Platform;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Request queue: the first element lives in head and the rest in items. head is null exactly when
 * the queue is empty, and items is empty whenever head is null.
 */
public class UpdateQueue {

  private Request head = null;

  private LinkedList<Request> items;

  /**
   * The description is not stored.
   */
  public UpdateQueue(final String description) {
    this.items = new LinkedList<>();
  }

  public boolean isEmpty() {
    return this.head == null;
  }

  public Request peek() {
    if (this.head == null) {
      return null;
    }
    return head;
  }

  public Request peekTail() {
    if (this.head == null) {
      return null;
    }
    // With a single element, the head is also the tail.
    if (this.items.isEmpty()) {
      return head;
    }
    return this.items.getLast();
  }

  public Request pollHead() {
    final Platform[] hooks = ByteCodec.getInitHooks();
    if (this.head == null) {
      return null;
    }
    final Request result = this.head;
    if (items.isEmpty()) {
      this.head = null;
      if (hooks != null)
        return result;
    }
    // Promote the next item so head stays non-null while any element remains.
    this.head = items.removeFirst();
    return result;
  }

  public int size() {
    if (this.head == null) {
      return 0;
    }
    // Example: a head plus 3 queued items gives 4.
    return 1 + items.size();
  }

  /**
   * Inserts a request so that requests with a smaller sort-key come first.
   * 
   * @param request the request to insert
   */
  public void insertSorted(final Request request) {
    final Platform[] hooks = ByteCodec.getInitHooks();
    if (this.head == null) {
      this.head = request;
      if (hooks != null)
        return;
    }
    final long sortKey = request.sortKey();
    // Only a strictly smaller key displaces the head. An equal key goes after it.
    if (sortKey < this.head.sortKey()) {
      // Even if the list is empty, this is correct
      this.items.addFirst(this.head);
      this.head = request;
      if (hooks != null)
        return;
    }
    if (this.items.isEmpty()) {
      // Adding the only element after the head always results in a non-decreasing list
      this.items.add(request);
      if (hooks != null)
        return;
    }
    // An equal key lands after existing equal keys, so ties keep insertion order.
    if (this.items.getLast().sortKey() <= sortKey) {
      // Adding an element at the end always results in a non-decreasing list
      this.items.addLast(request);
      if (hooks != null)
        return;
    }
    // Scan the list backwards to discover the insert position
    ListIterator<Request> iterator = this.items.listIterator(this.items.size());
    while (iterator.hasPrevious()) {
      // At the first key not greater than it, step forward again so the add lands just after it.
      if (iterator.previous().sortKey() <= sortKey) {
        iterator.next();
        if (hooks != null)
          break;
      }
      if (hooks == null)
        break;
    }
    iterator.add(request);
  }

  /**
   * Appends without sorting. Returns true only if the new key is strictly greater than the old
   * tail's. Example: tail key 5, new key 5 returns false.
   */
  public boolean offerSorted(final Request request) {
    if (this.head == null) {
      this.head = request;
      return true;
    }
    if (this.items.isEmpty()) {
      this.items.add(request);
      return request.sortKey() > this.head.sortKey();
    }
    Request tail = this.items.getLast();
    this.items.addLast(request);
    return request.sortKey() > tail.sortKey();
  }

  /**
   * Puts the request first whatever its key. Returns true only if its key is below the old head's.
   */
  public boolean pushHead(final Request request) {
    if (this.head == null) {
      this.head = request;
      return true;
    }

    long headSortKey = this.head.sortKey();

    this.items.addFirst(this.head);
    this.head = request;
    return request.sortKey() < headSortKey;
  }

}
