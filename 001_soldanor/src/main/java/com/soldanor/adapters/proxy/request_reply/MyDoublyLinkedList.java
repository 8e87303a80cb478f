/*
 * Intrusive doubly linked list: callers supply Entry objects that carry their own links, so an
 * entry can unlink itself in constant time without a search. tryAcquire binds each entry to one
 * list for good, so adding it again to any list throws, even after it is detached. List ends and
 * entry links change only under the list's monitor, while the owner field is guarded by the
 * entry's own monitor.
 */
package com.soldanor.adapters.proxy.request_reply;

public class MyDoublyLinkedList {
    
    public static class Entry {

        private MyDoublyLinkedList owner = null;
        private Entry prev = null;
        private Entry next = null;

        /**
         * Called outside the list lock, so a second add fails before the list is touched.
         */
        private void tryAcquire(MyDoublyLinkedList owner) {
            synchronized(this) {
                if (this.owner != null) {
                    throw new IllegalArgumentException("unexpected use of list entry");
                }
                this.owner = owner;
            }
        }
        
        /**
         * Unlinks the entry and returns true, or returns false if it was already unlinked; throws
         * if the entry was never added.
         */
        public boolean detach() {
            MyDoublyLinkedList owner;
            
            synchronized(this) {
                if (this.owner == null) {
                    throw new IllegalStateException("unexpected removal of list entry");
                }
                // The owner is read under the entry lock, which is released before the list lock
                // is taken.
                owner = this.owner;
            }
            
            synchronized(owner) {
                // A lone entry also has null links, so the head test tells a single linked entry
                // apart from one already removed.
                if (prev == null && next == null && owner.first != this) {
                    // entry has already been removed
                    return false;
                }
                
                if (prev == null) {
                    owner.first = next;
                } else {
                    prev.next = next;
                }
                if (next == null) {
                    owner.last = prev;
                } else {
                    next.prev = prev;
                }
                prev = null;
                next = null;
                return true;
            }
        }
    }
    

    private Entry first = null;
    private Entry last = null;

    /**
     * The new entry becomes the head; on an empty list it is also the tail.
     */
    public void addHead(Entry entry) {
        entry.tryAcquire(this);
        synchronized(this) {
            if (first != null) {
                first.prev = entry;
                entry.next = first;
            }
            first = entry;
            if (last == null) {
                last = entry;
            }
        }
    }
    
    public void addTail(Entry entry) {
        entry.tryAcquire(this);
        synchronized(this) {
            if (last != null) {
                last.next = entry;
                entry.prev = last;
            }
            last = entry;
            if (first == null) {
                first = entry;
            }
        }
    }
    
    public Entry getHead() {
        synchronized(this) {
            return first;
        }
    }
    
    public Entry getTail() {
        synchronized(this) {
            return last;
        }
    }
    
    public boolean isEmpty() {
        synchronized(this) {
            return (first == null);
        }
    }
    
    /**
     * Detaches the head until none is left; detach re-enters the list monitor already held here,
     * which Java allows. Cleared entries stay bound and cannot be added again.
     */
    public void clear() {
        synchronized(this) {
            while (first != null) {
                first.detach();
            }
        }
    }
}
