package com.soldanor.codec;

/**
 * Doubly linked node holding an untyped value, with next and previous links set at construction.
 */
class LinkedNode {

  Object value;

  LinkedNode next;

  LinkedNode previous;

  LinkedNode(Object m, LinkedNode n, LinkedNode p) {
    value = m;
    next = n;
    previous = p;
  }

}
