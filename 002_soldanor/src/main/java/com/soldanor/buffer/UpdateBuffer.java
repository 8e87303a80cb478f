/*
 * Queues pending requests per subscription key and hands them out in a fixed order: first the
 * ready items, then the end-of-snapshot marker, then the first waiting item that is due. The items
 * map owns one UpdateItem per key. readyItems and waitingItems hold only non-empty items, and
 * waitingCount tracks the weighted number of queued updates that eviction compares against
 * queueLimit. enqueue merges new requests into existing items, while poll drains them and moves
 * leftovers to the waiting tail. minimumSeq caches the lowest pending snapshot sequence, with -1
 * meaning "recompute on demand". Most mutators run checkInvariants under assertions before and
 * after each change.
 */
package com.soldanor.buffer;

import com.soldanor.diff.Request;
import com.soldanor.init.Ints;
import com.soldanor.init.Platform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class UpdateBuffer {
	
	private final LinkedList<UpdateItem> readyItems = new LinkedList<UpdateItem>();
	private final LinkedList<UpdateItem> waitingItems = new LinkedList<UpdateItem>();
    
    /**
     * Sum of item weights in waitingItems, plus weight minus one for each ready item when
     * trackDiscards is false. When trackDiscards is true it is one per waiting item. It is the
     * value eviction tests against queueLimit.
     */
    private int waitingCount = 0;
    private final HashMap<String, UpdateItem> items = new HashMap<String, UpdateItem>();
    private boolean snapshotEnded = false;
    /**
     * Cached minimum sequence. It is -1 when unknown, 0 while ready items or the end marker are
     * pending, and Long.MAX_VALUE when nothing pending has a snapshot sequence.
     */
    private long minimumSeq = -1;
    
    private int discardCount = 0;
    
    private static final int queueLimit;
    private static final int mapLimit;

    protected final boolean trackDiscards;

    // Decodes the obfuscated strings and initialises the static fields from them.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0013';
        int offset = -1;
        decode: while (true) {
            offset++;
            char[] chunk = encoded.substring(offset, offset + chunkLength).toCharArray();
            int chunkSize = chunk.length;
            int pos = 0;
            int limit = chunkSize;
            char[] buffer = chunk;
            int key = 32;
            int state;
            if (chunkSize <= 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    int currentKey = key;
                    char[] target = buffer;
                    int targetPos = pos;
                    while (true) {
                        char[] out = target;
                        int outPos = targetPos;
                        int mask = currentKey;
                        char original = target[targetPos];
                        int salt;
                        switch (pos % 7) {
                            case 0:
                                salt = 1;
                                break;
                            case 1:
                                salt = 92;
                                break;
                            case 2:
                                salt = 49;
                                break;
                            case 3:
                                salt = 31;
                                break;
                            case 4:
                                salt = 72;
                                break;
                            case 5:
                                salt = 29;
                                break;
                            default:
                                salt = 81;
                                break;
                        }
                        out[outPos] = (char) (original ^ (mask ^ salt));
                        pos++;
                        if (key != 0) {
                            break;
                        }
                        currentKey = key;
                        target = buffer;
                        targetPos = key;
                    }
                    state = 1;
                    continue;
                }
                int currentLimit = limit;
                char[] currentBuffer = buffer;
                int currentKey = key;
                limit = currentLimit;
                if (currentLimit <= pos) {
                    String value = new String(buffer).intern();
                    int lastLimit = limit;
                    decoded[index++] = value;
                    if ((offset += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(offset);
                        break;
                    }
                    String[] values = decoded;
                    assertionsDisabled = !UpdateBuffer.class.desiredAssertionStatus();
                    // queueLimit falls back to 0, which makes evictIfFull return at once. mapLimit
                    // falls back to Integer.MAX_VALUE, so the invariant scans run at any size.
                    queueLimit = Ints.parseOrDefault(values[1], 0);
                    mapLimit = Ints.parseOrDefault(values[0], Integer.MAX_VALUE);
                    break decode;
                }
                state = 0;
            }
        }
    }
 
	/**
	 * Verifies the bookkeeping and always returns true, so it can be used inside assert-style
	 * checks. It recomputes minimumSeq and requires the same value back. It checks that non-empty
	 * map entries equal the two lists' combined size, that ready and waiting items coexist only
	 * after the snapshot ended, and that waitingCount matches the weights. The scans are skipped
	 * once the sizes reach mapLimit, which bounds their cost.
	 */
	private final boolean checkInvariants() {
		Platform[] platforms = Platforms.current();
		if(this.minimumSeq != -1) {
			long minBefore = this.minimumSeq;
			this.computeMinimum();
			if(!assertionsDisabled && minBefore != this.minimumSeq) {
				throw new AssertionError();
			}
		}
		if(this.items.size() < mapLimit) {
			int p = 0;
			for(UpdateItem item : this.items.values()) {
				if(!item.isEmpty()) {
					++p;
				}
				if(platforms != null) {
					break;
				}
			}
			if(!assertionsDisabled && p != this.readyItems.size() + this.waitingItems.size()) {
				throw new AssertionError();
			}
			if(!this.readyItems.isEmpty() && !this.waitingItems.isEmpty() && !assertionsDisabled && !this.snapshotEnded) {
				throw new AssertionError();
			}
		}
		if(this.readyItems.size() + this.waitingItems.size() < mapLimit) {
			int itemCount = 0;
			Iterator<UpdateItem> iter = this.readyItems.iterator();
			UpdateItem item;
			while(iter.hasNext()) {
				item = iter.next();
				if(!assertionsDisabled && item.isEmpty()) {
					throw new AssertionError();
				}
				if(!assertionsDisabled && item.getSequence() != 0L) {
					throw new AssertionError();
				}
				// For example, a ready item of weight 3 contributes 2 when discards are not
				// tracked, while a waiting item of weight 3 contributes 3.
				itemCount += (this.trackDiscards) ? 0 : ((CountedUpdateItem)item).weight() - 1;
				if(!assertionsDisabled && !item.isReady()) {
					throw new AssertionError();
				}
				if(!assertionsDisabled && item.getRequest() == ThrottledSender.endOfSnapshotMarker) {
					throw new AssertionError();
				}
				if(!assertionsDisabled && !this.items.containsValue(item)) {
					throw new AssertionError();
				}
				if(platforms != null) {
					break;
				}
			}
			Iterator<UpdateItem> iter2 = this.waitingItems.iterator();
			while(iter2.hasNext()) {
				item = iter2.next();
				if(!assertionsDisabled && item.isEmpty()) {
					throw new AssertionError();
				}
				if(!this.trackDiscards) {
					itemCount += ((CountedUpdateItem)item).weight();
					if(platforms != null) {
						++itemCount;
					}
				} else {
					++itemCount;
				}
				if(!assertionsDisabled && item.isReady()) {
					throw new AssertionError();
				}
				if(!assertionsDisabled && !this.items.containsValue(item)) {
					throw new AssertionError();
				}
				if(platforms != null) {
					break;
				}
			}
			if(!assertionsDisabled && itemCount != this.waitingCount) {
				throw new AssertionError();
			}
		}
		return true;
	}
	
	/**
	 * Under assertions, requires every non-empty item in the map to be not ready and to have
	 * sequence 0.
	 */
	protected final boolean verifyConsistency() {
        Platform[] platforms = Platforms.current();
        if (this.items.size() < mapLimit) {
            Iterator<UpdateItem> it = this.items.values().iterator();
            while (it.hasNext()) {
                UpdateItem item = it.next();
                if (!item.isEmpty()) {
                    if (!assertionsDisabled && item.isReady()) {
                        throw new AssertionError();
                    }
                    if (!assertionsDisabled && item.getSequence() != 0) {
                        throw new AssertionError();
                    }
                }
                if (platforms != null) {
                    break;
                }
            }
        }
        return true;
    }

    public UpdateBuffer(boolean trackDiscards) {
        this.trackDiscards = trackDiscards;
    }

	/**
	 * The end-of-snapshot marker is never stored as an item; it only sets snapshotEnded and pins
	 * minimumSeq to 0. Any other request either starts a fresh item or is merged into the key's
	 * existing item.
	 */
	public void enqueue(Request req) {
		Platform[] platforms = Platforms.current();
		if (!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		if (req != ThrottledSender.endOfSnapshotMarker) {
			String subKey = ThrottledSender.readSubscriptionKey(req);
			UpdateItem item = this.items.get(subKey);
			if(item == null) {
				item = UpdateItem.create(this.trackDiscards);
				this.items.put(subKey, item);
			}
			update: {
				// An empty item receives the request as its first content. It enters readyItems
				// when it is in state 5, which is allowed only before the snapshot ended and while
				// no items are waiting; otherwise it enters waitingItems.
				if(item.isEmpty()) {
					item.addRequest(req);
					this.updateMinimum(item);
					if(item.isInState(5)) {
						if(!assertionsDisabled && this.snapshotEnded) {
							throw new AssertionError();
						}
						if(!assertionsDisabled && !this.waitingItems.isEmpty()) {
							throw new AssertionError();
						}
						this.readyItems.addLast(item);
						if(!assertionsDisabled && !this.checkInvariants()) {
							throw new AssertionError();
						}
						break update;
					} else {
						this.waitingItems.addLast(item);
						++this.waitingCount;
						if(!assertionsDisabled && !this.checkInvariants()) {
							throw new AssertionError();
						}
						this.evictIfFull();
						if(platforms == null) {
							break update;
						}
					}
				}
				
				if(!assertionsDisabled && req.isSnapshot()) {
					throw new AssertionError();
				}
				// Captured before applyRequest, because the state decides which list the item
				// leaves if merging empties it.
				boolean wasReady = item.isInState(6);
				this.resetMinimumIfStale(item);
				// The returned weight adjusts waitingCount by 1 - weight. For example, a merge
				// returning 1 leaves the count unchanged, 0 adds one, and 2 removes one.
				int weight = item.applyRequest(req);
				if(item.isEmpty()) {
					if(wasReady) {
						this.readyItems.remove(item);
						// Equals 2 - weight, because a ready item is counted at weight minus one.
						// A weight of 2 therefore leaves the count unchanged.
						waitingCount += (1 - (weight-1));
						if(!assertionsDisabled && !this.checkInvariants()) {
							throw new AssertionError();
						}
					} else {
						this.waitingItems.remove(item);
						waitingCount += (1 - weight);
						if(!assertionsDisabled && !this.checkInvariants()) {
							throw new AssertionError();
						}
					}
				} else {
					this.updateMinimum(item);
					this.waitingCount += (1 - weight);
					if(!assertionsDisabled && !this.checkInvariants()) {
						throw new AssertionError();
					}
					this.evictIfFull();
				}
			}
			if(platforms == null) {
				return;
			}
		}
		this.snapshotEnded = true;
		this.minimumSeq = 0;
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
	}
	
	/**
	 * Drops every queued item and map entry. When discards are not tracked, the ready items plus
	 * waitingCount are added to discardCount. If the snapshot had ended, the marker is enqueued
	 * again; this restores minimumSeq to 0 after it was reset to -1 above.
	 */
	protected void clear() {
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		int count = this.readyItems.size() + this.waitingCount;
		this.waitingItems.clear();
		this.waitingCount = 0;
		this.readyItems.clear();
		this.items.clear();
		this.minimumSeq = -1;
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		if(this.snapshotEnded) {
			this.enqueue(ThrottledSender.endOfSnapshotMarker);
		}
		if(!this.trackDiscards) {
			this.discardCount += count;
		}
	}
	
    /**
     * Lowers a known minimum when the item's sequence is smaller. While the cache is unknown (-1),
     * only a sequence of 0 is recorded, since computeMinimum also stops at 0.
     */
    private final void updateMinimum(UpdateItem item) {
        Platform[] platforms = Platforms.current();
        if (this.minimumSeq != -1) {
            if (item.getSequence() >= this.minimumSeq) {
                return;
            }
            this.minimumSeq = item.getSequence();
            if (platforms == null) {
                return;
            }
        }
        if (item.getSequence() == 0) {
            this.minimumSeq = 0;
        }
    }
    
    /**
     * An item at or below the cached minimum may be the one that set it. Because the item is about
     * to change or leave, the cache is reset to -1 so that getMinimumSeq recomputes it.
     */
    private final void resetMinimumIfStale(UpdateItem item) {
        if (this.minimumSeq != -1 && item.getSequence() <= this.minimumSeq) {
            this.minimumSeq = -1;
        }
    }
    
    /**
     * Runs only while queueLimit is positive and waitingCount exceeds it, and each call frees at
     * most one item's worth. With queueLimit 10 and waitingCount 11, for instance, it first looks
     * from the newest waiting item backwards for merged updates that can be dropped. Failing that,
     * it fully drains the newest evictable item, and as a last resort the newest waiting item.
     * Evicted items stay in the map as empty entries.
     */
    private void evictIfFull() {
        Platform[] platforms = Platforms.current();
        if (!assertionsDisabled && !this.checkInvariants()) {
            throw new AssertionError();
        }
        if (queueLimit <= 0 || this.waitingCount <= queueLimit) {
            return;
        }
        if (!this.trackDiscards) {
            Iterator<?> iter = this.waitingItems.descendingIterator();
            while (iter.hasNext()) {
                CountedUpdateItem item = (CountedUpdateItem) iter.next();
                int weight = item.removableCount();
                if (weight > 0) {
                    this.discardCount += weight;
                    this.waitingCount -= weight;
                    if (!assertionsDisabled && !this.checkInvariants()) {
                        throw new AssertionError();
                    }
                    return;
                }
                if (platforms != null) {
                    break;
                }
            }
        }
        UpdateItem evictee;
        Iterator<UpdateItem> iter = this.waitingItems.descendingIterator();
        while (iter.hasNext()) {
            evictee = iter.next();
            if (evictee.isEvictable()) {
                this.resetMinimumIfStale(evictee);
                evictee.drain();
                if (!assertionsDisabled && !evictee.isEmpty()) {
                    throw new AssertionError();
                }
                iter.remove();
                if (!this.trackDiscards) {
                    ++this.discardCount;
                }
                --this.waitingCount;
                if (!assertionsDisabled && !this.checkInvariants()) {
                    throw new AssertionError();
                }
                return;
            }
            if (platforms != null) {
                break;
            }
        }
        evictee = this.waitingItems.removeLast();
        this.resetMinimumIfStale(evictee);
        evictee.drain();
        if (!assertionsDisabled && !evictee.isEmpty()) {
            throw new AssertionError();
        }
        ++this.discardCount;
        --this.waitingCount;
        if (!assertionsDisabled && !this.checkInvariants()) {
            throw new AssertionError();
        }
    }

	/**
	 * The buffer counts as empty only with no ready items, no pending end marker, and a
	 * waitingCount of 0.
	 */
	public boolean isEmpty() {
		return this.readyItems.isEmpty() && this.snapshotEnded == false && this.waitingCount == 0;
	}

	/**
	 * Counts map entries that are not in waitingItems, such as empty entries created by
	 * updateEntry or left by eviction, but only while nothing ready and no marker is pending.
	 */
	protected int countPending() {
		return (this.readyItems.isEmpty() && !this.snapshotEnded)
				? this.items.size() - this.waitingItems.size()
				: 0;
	}

    /**
     * The pending end marker counts as one entry in size and readySize.
     */
    public int size() {
        return this.readyItems.size() + (this.snapshotEnded ? 1 : 0) + this.waitingCount;
    }
    
    public int readySize() {
        return this.readyItems.size() + (this.snapshotEnded ? 1 : 0);
    }
    
    public int getDiscardCount() {
        return this.discardCount;
    }

    protected boolean isSnapshotEnded() {
    	return snapshotEnded;
    }
    
	/**
	 * Follows the same order as poll without changing anything. It returns the first due waiting
	 * item's request, or null when no ready item, no marker and no due waiting item exists.
	 */
	public Request peek(long minimumDueTime) {
		Platform[] platforms = Platforms.current();
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		Request request = null;
		if(!this.readyItems.isEmpty()) {
			request = this.readyItems.getFirst().getRequest();
		} else if(this.snapshotEnded) {
			request = ThrottledSender.endOfSnapshotMarker;
		} else {
			UpdateItem item;
			Iterator<UpdateItem> iter = this.waitingItems.iterator();
			while(iter.hasNext()) {
				item = iter.next();
				if(item.isDue(minimumDueTime)) {
					request = item.getRequest();
				}
				if(platforms != null || request != null) {
					return request;
				}
			}
		}
		return request;
	}

    protected final void addDiscards(int discardCount) {
        this.discardCount += discardCount;
    }
    
    /**
     * Under assertions, the counter may not go below zero.
     */
    public void undoDiscards(int discardCount) {
        this.discardCount -= discardCount;
        if (!assertionsDisabled && this.discardCount < 0) {
            throw new AssertionError();
        }
    }

	public Request poll(long minimumDueTime) {
		Platform[] platforms = Platforms.current();
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		Request request = null;
		UpdateItem item;
		// A ready item is drained after its request is taken. Leftover content makes it a waiting
		// item at the tail; otherwise its map entry is removed so the key starts fresh next time.
		if(!this.readyItems.isEmpty()) {
			item = this.readyItems.removeFirst();
			this.resetMinimumIfStale(item);
			request = item.getRequest();	
			if(!assertionsDisabled && request == ThrottledSender.endOfSnapshotMarker) {
				throw new AssertionError();
			}
			item.drain();
			if(!item.isEmpty()) {
				if(!assertionsDisabled && item.isReady()) {
					throw new AssertionError();
				}
				item.markWaiting();
				this.waitingItems.addLast(item);
				if(!assertionsDisabled && !this.checkInvariants()) {
					throw new AssertionError();
				}
			} else {
				String subKey = ThrottledSender.readSubscriptionKey(request);
				this.items.remove(subKey);
				if(!assertionsDisabled && !this.checkInvariants()) {
					throw new AssertionError();
				}
			}
			return request;
		} else if(this.snapshotEnded) {
			snapshotEnded = false;
			this.minimumSeq = -1;
			if(!assertionsDisabled && !this.checkInvariants()) {
				throw new AssertionError();
			}
			return ThrottledSender.endOfSnapshotMarker;
		} else {
			Iterator<UpdateItem> iter = this.waitingItems.iterator();
			while(iter.hasNext()) {
				item = iter.next();
				// The first due item from the head is served. If content remains it moves to the
				// tail, so later keys are reached before this one again.
				if(item.isDue(minimumDueTime)) {
					this.resetMinimumIfStale(item);
					request = item.getRequest();
					item.drain();
					--this.waitingCount;
					if(!item.isEmpty()) {
						item.markWaiting();
						iter.remove();
						this.waitingItems.addLast(item);
						if(!assertionsDisabled && !this.checkInvariants()) {
							throw new AssertionError();
						}
					} else {
						iter.remove();
						String subKey = ThrottledSender.readSubscriptionKey(request);
						this.items.remove(subKey);
						if(!assertionsDisabled && !this.checkInvariants()) {
							throw new AssertionError();
						}
					}
					return request;
				}
				if(platforms != null) {
					break;
				}
			}
		}
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		return request;
	}

	/**
	 * An unknown key gets a new empty item only for a positive expiry, so an expiry of 0 or less
	 * never creates an entry. A known key has its expiry replaced and the cached minimum
	 * refreshed.
	 */
	public void updateEntry(String subKey, long expiry) {
		if (!assertionsDisabled && subKey == null) {
			throw new AssertionError();
		}
		if (!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		UpdateItem item = this.items.get(subKey);
		if (item == null) {
			if (expiry > 0L) {
				UpdateItem item2 = UpdateItem.create(this.trackDiscards);
				item2.setExpiry(expiry);
				this.items.put(subKey, item2);
				if (!assertionsDisabled && !this.checkInvariants()) {
					throw new AssertionError();
				}
			}
		} else {
			item.setExpiry(expiry);
			this.updateMinimum(item);
			if (!assertionsDisabled && !this.checkInvariants()) {
				throw new AssertionError();
			}
		}
	}

	/**
	 * Recomputes lazily when the cache holds -1. Otherwise it returns the value maintained
	 * incrementally by enqueue, poll and eviction.
	 */
	public long getMinimumSeq() {
		if (this.minimumSeq == -1L) {
			this.computeMinimum();
		}
		return this.minimumSeq;
	} 
	
	/**
	 * While ready items or the marker are pending, the minimum is 0. Otherwise it is folded from
	 * the current value over waiting items that are pending a snapshot. For example, sequences 7
	 * and 4 give 4, and a 0 ends the scan early. If no such item exists, Long.MAX_VALUE is stored,
	 * so the cache is no longer -1.
	 */
	private void computeMinimum() {
		Platform[] platforms = Platforms.current();
		if(this.readyItems.isEmpty() && !snapshotEnded) {
			UpdateItem item;
			for(Iterator<UpdateItem> iter = this.waitingItems.iterator(); iter.hasNext(); ) {
				item = iter.next();
				if(!assertionsDisabled && item.isEmpty()) {
					throw new AssertionError();
				}
				if(item.isPendingSnapshot() && (this.minimumSeq == -1L || item.getSequence() < this.minimumSeq)) {
					this.minimumSeq = item.getSequence();
					if(this.minimumSeq == 0L) {
						return;
					}
				}
				if(platforms != null) {
					break;
				}
			}
			if(this.minimumSeq == -1L) {
				this.minimumSeq = Long.MAX_VALUE;
			}
		} else {
			this.minimumSeq = 0L;
		}
	} 

	/**
	 * Drops map entries whose items report expiry at the current wall-clock time; the ready and
	 * waiting lists are not touched.
	 */
	public void removeExpired() {
		Platform[] platforms = Platforms.current();
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
		long now = System.currentTimeMillis();
		Iterator<?> iter = this.items.entrySet().iterator();
		while(iter.hasNext()) {
			UpdateItem item = (UpdateItem) ((Map.Entry<?,?>)iter.next()).getValue();
			if(item.expiredAt(now)) {
				iter.remove();
			}
			if(platforms != null) {
				break;
			}
		}
		if(!assertionsDisabled && !this.checkInvariants()) {
			throw new AssertionError();
		}
	}

	/**
	 * Assigned in the static initializer from UpdateBuffer's desired assertion status.
	 */
	static final boolean assertionsDisabled;
}
