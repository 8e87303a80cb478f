package com.soldanor.codec;

//  Simple intrusive doubly-linked circular list.

public class IntrusiveList
{
    /**
     *  Creates a new empty list.
     */
    public IntrusiveList()
    {
        this.sentinel = new ListNode();

        ListNode.setOwner(this.sentinel, this);

        ListNode.setNext(this.sentinel, this.sentinel);
        ListNode.setPrev(this.sentinel, this.sentinel);
     }


    /**
     *  Adds the specified node to this list.
     *
     *  @param node   the node to add.
     *
     *  @return  true if the node was added, false if the
     *           node already belongs to a list.
     *
     *  @throws NullPointerException  if <code>node</code> is null.
     */
    public boolean add(ListNode node)
    {
        if (ListNode.getOwner(node) != null) return false;

        ListNode.setOwner(node, this);

        ListNode.setPrev(node, this.sentinel);
        ListNode.setNext(node, ListNode.getNext(this.sentinel));

        ListNode.setPrev(ListNode.getNext(this.sentinel), node);
        ListNode.setNext(this.sentinel, node);

        this.count++;
        return true;
    }

    /**
     *  Removes the specified node from this list.
     *
     *  @param node  the node to remove.
     *
     *  @return  true if the node was removed, false if the
     *           node does not belong to this list.
     *
     *  @throws NullPointerException  if <code>node</code> is null.
     */
    public boolean remove(ListNode node)
    {
        if (ListNode.getOwner(node) != this) return false;

        ListNode.setPrev(ListNode.getNext(node), ListNode.getPrev(node));
        ListNode.setNext(ListNode.getPrev(node), ListNode.getNext(node));

        ListNode.setNext(node, null);
        ListNode.setPrev(node, null);

        ListNode.setOwner(node, null);

        this.count--;
        return true;
    }

    /**
     *  Returns true if this list is empty.
     *
     *  @return true if this list is empty.
     */
    public boolean isEmpty()
    {
        return ListNode.getPrev(this.sentinel) == this.sentinel;
    }

    /**
     *  Returns the first node in this list.
     *
     *  @return the first node in this list, or null if the list is empty.
     */
    public ListNode first()
    {
        return ListNode.getPrev(this.sentinel) == this.sentinel ? null : ListNode.getPrev(this.sentinel);
    }

    /**
     *  Removes and returns the first node in this list.
     *
     *  @return the first node in this list, after removing it,
     *          or null if the list is empty.
     */
    public ListNode pollFirst()
    {
        if (ListNode.getPrev(this.sentinel) == this.sentinel) return null;

        ListNode node = ListNode.getPrev(this.sentinel);
        remove(node);
        return node;
    }

    /**
     *  Returns the number of items in this list.
     *
     *  @return the number of items in this list.
     */
    public int size()
    {
        return this.count;
    }

    static ListNode sentinelOf(IntrusiveList list)
    {
        return list.sentinel;
    }


    private final ListNode sentinel;

    private int  count = 0;
}
