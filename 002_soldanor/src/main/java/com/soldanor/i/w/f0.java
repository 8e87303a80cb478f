package com.soldanor.i.w;

import com.soldanor.dispatch.TraceFlags;
import com.soldanor.push.subscription.ItemBase;
import com.soldanor.subscription.SubscriptionTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class f0 {
    //--------------------------------------------------
    // add
    public void f(ItemBase item) {
        int[] traceFlags = TraceFlags.getFlags();
        SubscriptionTable key = item.handle.getTable().getSubscription();
        int[] traceFlags2 = traceFlags;
        Object object = this.l.get(key);

        if (object == null) {
            this.l.put(key, item);
            if (traceFlags2 == null) {
                this.J++;
                this.K += item.handle.getFieldNames().length;
                return;
            }
        }

        if (object instanceof ItemBase) {
            ArrayList<ItemBase> list = new ArrayList<>();
            list.add((ItemBase) object);
            list.add(item);
            this.l.put(key, list);
            if (traceFlags2 != null) {
                ((ArrayList) object).add(item);
            }
        } else {
            ((ArrayList) object).add(item);
        }
        this.J++;
        this.K += item.handle.getFieldNames().length;
    }

    //--------------------------------------------------
    // remove item
    public boolean y(ItemBase item) {
        SubscriptionTable key = item.handle.getTable().getSubscription();
        int[] traceFlags = TraceFlags.getFlags();
        Object object = this.l.get(key);
        int[] traceFlags2 = traceFlags;

        if (object == null) {
            return false;
        }

        if (object instanceof ItemBase) {
            if (((ItemBase) object).matches(item)) {
                this.l.remove(key);
                this.J--;
                this.K -= item.handle.getFieldNames().length;
                return true;
            }
            return false;
        }

        ArrayList list = (ArrayList) object;
        int i = 0;
        while (i < list.size()) {
            if (((ItemBase) list.get(i)).matches(item)) {
                list.remove(i);
                this.J--;
                this.K -= item.handle.getFieldNames().length;
                if (list.size() == 1) {
                    ItemBase remaining = (ItemBase) list.get(0);
                    this.l.put(key, remaining);
                }
                return true;
            }
            i++;
            if (traceFlags2 != null) {
                break;
            }
        }
        return false;
    }


 //--------------------------------------------------
 public void l() {
     this.l.clear();
     this.J = 0;
     this.K = 0;
 }

 //--------------------------------------------------
 // get all items to array
 public ItemBase[] P() {
     int[] traceFlags = TraceFlags.getFlags();
     ItemBase[] array = new ItemBase[this.J];
     int[] traceFlags2 = traceFlags;
     int i = 0;

     for (Object object : this.l.values()) {
         if (object instanceof ItemBase) {
             array[i] = (ItemBase) object;
             i++;
             if (traceFlags2 == null) {
                 continue;
             }
         }

         ArrayList list = (ArrayList) object;
         int j = 0;
         while (j < list.size()) {
             array[i] = (ItemBase) list.get(j);
             i++;
             j++;
             if (traceFlags2 != null) {
                 break;
             }
         }
         if (traceFlags2 != null) {
             break;
         }
     }
     return array;
 }

 //--------------------------------------------------
 public List<ItemBase> w(SubscriptionTable key) {
     Object object = this.l.get(key);
     if (object == null) {
         return Collections.emptyList();
     }
     if (object instanceof ItemBase) {
         return Collections.singletonList((ItemBase) object);
     }
     return (ArrayList) object;
 }

 //--------------------------------------------------
 public ItemBase p(SubscriptionTable key) {
     Object object = this.l.get(key);
     if (object == null) {
         return null;
     }
     if (object instanceof ItemBase) {
         return (ItemBase) object;
     }
     return null;
 }

 //--------------------------------------------------
 public int v() {
     return this.l.size();
 }

 //--------------------------------------------------
 public int X() {
     return this.J;
 }

 //--------------------------------------------------
 public int L() {
     return this.K;
 }


 //==================================================
 // data
 // a key maps to a single item or to an ArrayList of items
 private final HashMap<SubscriptionTable, Object> l;

 private int J;   // item count
 private int K;   // field count

 {
     this.l = new HashMap<>();
     this.J = 0;
     this.K = 0;
 }
}
