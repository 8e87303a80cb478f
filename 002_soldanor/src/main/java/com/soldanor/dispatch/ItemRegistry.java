/*
 * Answers lookups over the owner session registry's subscription table, returning item names or
 * per-subscription frequency, timestamp and count arrays. A schema name given as a wildcard or
 * mode narrows the match to one schema, while null widens it to every schema for the context's
 * item key. Matches are collected into a TreeSet ordered by EntryComparator, which removes
 * duplicates and fixes the order of the returned arrays. Table reads happen while holding the lock
 * supplied at construction.
 */
package com.soldanor.dispatch;

import com.soldanor.metadata.DataSchema;
import com.soldanor.core.metadata.SchemaRegistry;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.server.items.ItemSubscription;

import java.util.ArrayList;
import java.util.TreeSet;

public class ItemRegistry {
   private final Object lock;
   final SessionRegistry owner;

   /**
    * The lock comes from the caller, and every read of the owner's table in this class happens
    * while holding it.
    */
   public ItemRegistry(SessionRegistry owner, Object lock) {
      this.owner = owner;
      this.lock = lock;
   }

   /**
    * A null wildcard returns every subscription's item name; an unknown schema name returns an
    * empty list.
    */
   public ArrayList<String> findNames(String wildcard) {
      boolean tr = TraceFlags.getFlags() != null;
      ItemSubscription[] result = this.findMatching(wildcard);
      ArrayList<String> outcome = new ArrayList<>(result.length);
      int i = 0;

      while(i < result.length) {
         outcome.add(result[i].binding.getItem().getInfo().name);
         ++i;
         if (tr) {
            break;
         }
      }

      return outcome;
   }

   public int getActiveCount() {
      synchronized(this.lock) {
         return SessionRegistry.getTable(this.owner).countActive();
      }
   }

   public int getQueuedCount() {
      synchronized(this.lock) {
         return SessionRegistry.getTable(this.owner).countQueued();
      }
   }

   /**
    * A null name yields an empty array. Index i of the result matches the i-th subscription in
    * comparator order, but separate calls take the lock separately, so results from different
    * getters line up only if the table did not change in between.
    */
   public long[] getFrequencies(String name, String mode) {
      boolean tr = TraceFlags.getFlags() != null;
      if (name == null) {
         return new long[0];
      } else {
         synchronized(this.lock) {
            ItemSubscription[] subscriptions = this.findSubscriptions(name, mode);
            long[] freqs = new long[subscriptions.length];
            int i = 0;

            while(true) {
               if (i < subscriptions.length) {
                  freqs[i] = subscriptions[i].getFrequency();
                  ++i;
                  if (!tr) {
                     continue;
                  }
               }

               return freqs;
            }
         }
      }
   }

   public long[] getTimestamps(String name, String mode) {
      boolean tr = TraceFlags.getFlags() != null;
      if (name == null) {
         return new long[0];
      } else {
         synchronized(this.lock) {
            ItemSubscription[] subscriptions = this.findSubscriptions(name, mode);
            long[] stamps = new long[subscriptions.length];
            int i = 0;

            while(true) {
               if (i < subscriptions.length) {
                  stamps[i] = subscriptions[i].getTimestamp();
                  ++i;
                  if (!tr) {
                     continue;
                  }
               }

               return stamps;
            }
         }
      }
   }

   public long[] getCounts(String name, String mode) {
      boolean tr = TraceFlags.getFlags() != null;
      if (name == null) {
         return new long[0];
      } else {
         synchronized(this.lock) {
            ItemSubscription[] subscriptions = this.findSubscriptions(name, mode);
            long[] counts = new long[subscriptions.length];
            int i = 0;

            while(true) {
               if (i < subscriptions.length) {
                  counts[i] = subscriptions[i].getCount();
                  ++i;
                  if (!tr) {
                     continue;
                  }
               }

               return counts;
            }
         }
      }
   }

   /**
    * A non-null mode that resolves to no schema yields an empty array, while a null mode searches
    * every schema registered for the item key.
    */
   private ItemSubscription[] findSubscriptions(String name, String mode) {
      boolean tr = TraceFlags.getFlags() != null;
      DataSchema[] depth;
      if (mode != null) {
         DataSchema item = SchemaRegistry.getInstance().lookup(SessionRegistry.getContext(this.owner).getItemKey(), mode);
         if (item == null) {
            return new ItemSubscription[0];
         }

         depth = new DataSchema[]{item};
         if (tr) {
            depth = SchemaRegistry.getInstance().findAll(SessionRegistry.getContext(this.owner).getItemKey());
         }
      } else {
         depth = SchemaRegistry.getInstance().findAll(SessionRegistry.getContext(this.owner).getItemKey());
      }

      TreeSet<ItemSubscription> filtered = new TreeSet<ItemSubscription>(new EntryComparator(null));
      // Callers already hold this lock, and Java monitors are reentrant, so acquiring it again
      // here does not block.
      synchronized(this.lock) {
         int i = 0;

         while(true) {
            if (i < depth.length) {
               // One probe per schema pairs the item name with that schema; the same subscription
               // found through several probes is kept once by the set.
               ItemKey probe = new ItemKey(name, depth[i]);
               filtered.addAll(SessionRegistry.getTable(this.owner).lookup(probe));
               ++i;
               if (!tr) {
                  continue;
               }
            }

            break;
         }
      }

      return filtered.toArray(new ItemSubscription[filtered.size()]);
   }

   private ItemSubscription[] findMatching(String wildcard) {
      boolean tr = TraceFlags.getFlags() != null;
      DataSchema targetSchema = null;
      if (wildcard != null) {
         targetSchema = SchemaRegistry.getInstance().lookup(SessionRegistry.getContext(this.owner).getItemKey(), wildcard);
         if (targetSchema == null) {
            return new ItemSubscription[0];
         }
      }

      ItemSubscription[] entries;
      synchronized(this.lock) {
         // Only the snapshot is taken under the lock; filtering works on that copy after the lock
         // is released.
         entries = SessionRegistry.getTable(this.owner).snapshot();
      }

      TreeSet<ItemSubscription> filtered = new TreeSet<ItemSubscription>(new EntryComparator(null));

      int i;
      for(i = 0; i < entries.length; ++i) {
         if (targetSchema == null || targetSchema.equals(entries[i].binding.getItem().getInfo().schema) || tr) {
            filtered.add(entries[i]);
         }

         if (tr) {
            break;
         }
      }

      return filtered.toArray(new ItemSubscription[filtered.size()]);
   }
}
