/*
 * Link node for a circular doubly linked list, where each node also holds a Flags value. A fresh
 * node points to itself both ways. Static accessors read and write a node's links and flags.
 */
package com.soldanor.rope;

final class
Node
{
  private
  Node
  next;
  private
  Node
  prev;
  private
  Flags
  flags;
  
  
  private
  Node
  (
    Flags
    flags
  )
  {
    this.flags = flags;
    // Self-links make a lone node a one-element ring, so next and prev are never null.
    this.next = this;
    this.prev = this;
  }
  
  
  Node
  (
    Flags
    flags,
    AccessTag
    tag
  )
  {
    this(flags);
  }
  
  
  /**
   * Only the forward link changes; callers must also set the other node's prev to keep the ring
   * consistent. Returns the new neighbour so calls can be chained.
   */
  static
  Node
  setNext
  (
    Node
    node,
    Node
    next
  )
  {
    node.next = next;
    
    return next;
  }
  
  
  static
  Node
  setPrev
  (
    Node
    node,
    Node
    prev
  )
  {
    node.prev = prev;
    
    return prev;
  }
  
  
  static
  Node
  getPrev
  (
    Node
    node
  )
  {
    return node.prev;
  }
  
  
  static
  Flags
  getFlags
  (
    Node
    node
  )
  {
    return node.flags;
  }
  
  
  static
  Node
  getNext
  (
    Node
    node
  )
  {
    return node.next;
  }
  
  
  static
  Flags
  setFlags
  (
    Node
    node, Flags
    flags
  )
  {
    node.flags = flags;
    
    return flags;
  }
}
