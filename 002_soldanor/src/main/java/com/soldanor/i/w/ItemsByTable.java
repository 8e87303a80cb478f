/*
 * Indexes subscription items by the SubscriptionTable that their handle's table reports, keeping
 * running totals of items and of field names across all of them. Each map value is either a lone
 * ItemBase or, once a second item joins the same table, an ArrayList. remove collapses a list left
 * with one item back to that item, so a stored list holds at least two entries. add, remove and
 * clear keep itemCount and fieldCount in step with the map, and toArray relies on itemCount to
 * size its result.
 */
package com.soldanor.i.w;

import com.soldanor.dispatch.TraceFlags;
import com.soldanor.push.subscription.ItemBase;
import com.soldanor.subscription.SubscriptionTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class ItemsByTable {
    //--------------------------------------------------
    // add
    public void add(ItemBase item) {
        int[] traceFlags = TraceFlags.getFlags();
        SubscriptionTable key = item.handle.getTable().getSubscription();
        Object object = this.byTable.get(key);

        // For the first item of a table, the item is stored directly, with no list, and counted
        // along with its field names.
        if (object == null) {
            this.byTable.put(key, item);
            if (traceFlags == null) {
                this.itemCount++;
                this.fieldCount += item.handle.getFieldNames().length;
                return;
            }
        }

        // A second item turns the single entry into a two-element list that holds the old item
        // first, then the new one.
        if (object instanceof ItemBase) {
            ArrayList<ItemBase> list = new ArrayList<>();
            list.add((ItemBase) object);
            list.add(item);
            this.byTable.put(key, list);
            if (traceFlags != null) {
                ((ArrayList) object).add(item);
            }
        } else {
            ((ArrayList) object).add(item);
        }
        // The counts grow by one item and by the item's field-name count; for example, an item
        // with four field names adds 4 to fieldCount.
        this.itemCount++;
        this.fieldCount += item.handle.getFieldNames().length;
    }

    //--------------------------------------------------
    // remove item
    public boolean remove(ItemBase item) {
        SubscriptionTable key = item.handle.getTable().getSubscription();
        int[] traceFlags = TraceFlags.getFlags();
        Object object = this.byTable.get(key);

        if (object == null) {
            return false;
        }

        if (object instanceof ItemBase) {
            // Matching uses ItemBase.matches, not identity, so any item that matches the stored
            // one removes it; on no match nothing changes and false is returned.
            if (((ItemBase) object).matches(item)) {
                this.byTable.remove(key);
                this.itemCount--;
                this.fieldCount -= item.handle.getFieldNames().length;
                return true;
            }
            return false;
        }

        ArrayList list = (ArrayList) object;
        int i = 0;
        while (i < list.size()) {
            if (((ItemBase) list.get(i)).matches(item)) {
                list.remove(i);
                this.itemCount--;
                this.fieldCount -= item.handle.getFieldNames().length;
                // With one item left, the list is replaced by that item, so the single-value shape
                // is restored and getSingle finds the item again.
                if (list.size() == 1) {
                    ItemBase remaining = (ItemBase) list.get(0);
                    this.byTable.put(key, remaining);
                }
                return true;
            }
            i++;
            if (traceFlags != null) {
                break;
            }
        }
        return false;
    }


 //--------------------------------------------------
 public void clear() {
     this.byTable.clear();
     this.itemCount = 0;
     this.fieldCount = 0;
 }

 //--------------------------------------------------
 // get all items to array
 public ItemBase[] toArray() {
     int[] traceFlags = TraceFlags.getFlags();
     // The array is sized from itemCount and filled in HashMap iteration order, not in insertion
     // order. For example, one table with a single item and another with a two-item list give an
     // array of three.
     ItemBase[] array = new ItemBase[this.itemCount];
     int i = 0;

     for (Object object : this.byTable.values()) {
         if (object instanceof ItemBase) {
             array[i] = (ItemBase) object;
             i++;
             if (traceFlags == null) {
                 continue;
             }
         }

         ArrayList list = (ArrayList) object;
         int j = 0;
         while (j < list.size()) {
             array[i] = (ItemBase) list.get(j);
             i++;
             j++;
             if (traceFlags != null) {
                 break;
             }
         }
         if (traceFlags != null) {
             break;
         }
     }
     return array;
 }

 //--------------------------------------------------
 public List<ItemBase> get(SubscriptionTable key) {
     Object object = this.byTable.get(key);
     if (object == null) {
         return Collections.emptyList();
     }
     if (object instanceof ItemBase) {
         return Collections.singletonList((ItemBase) object);
     }
     // The stored list itself is returned, not a copy; for a single item a singleton list is built
     // instead.
     return (ArrayList) object;
 }

 //--------------------------------------------------
 public ItemBase getSingle(SubscriptionTable key) {
     Object object = this.byTable.get(key);
     if (object == null) {
         return null;
     }
     // Returns null both when the table is absent and when it holds several items, so null does
     // not mean the table has no items.
     if (object instanceof ItemBase) {
         return (ItemBase) object;
     }
     return null;
 }

 //--------------------------------------------------
 public int getTableCount() {
     // Counts distinct tables, not items.
     return this.byTable.size();
 }

 //--------------------------------------------------
 public int getItemCount() {
     return this.itemCount;
 }

 //--------------------------------------------------
 public int getFieldCount() {
     return this.fieldCount;
 }


 //==================================================
 // data
 // a key maps to a single item or to an ArrayList of items
 private final HashMap<SubscriptionTable, Object> byTable;

 private int itemCount;
 private int fieldCount;

 {
     this.byTable = new HashMap<>();
     this.itemCount = 0;
     this.fieldCount = 0;
 }
}
