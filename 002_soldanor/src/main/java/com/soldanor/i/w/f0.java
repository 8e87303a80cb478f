package com.soldanor.i.w;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class f0 {
    //--------------------------------------------------
    // add
    public void f(com.soldanor.i.u.k item) {
        int[] traceFlags = fl.G();
        com.soldanor.i.u.a key = item.D.b().C();
        int[] traceFlags2 = traceFlags;
        Object object = this.l.get(key);

        if (object == null) {
            this.l.put(key, item);
            if (traceFlags2 == null) {
                this.J++;
                this.K += item.D.k().length;
                return;
            }
        }

        if (object instanceof com.soldanor.i.u.k) {
            ArrayList<com.soldanor.i.u.k> list = new ArrayList<>();
            list.add((com.soldanor.i.u.k) object);
            list.add(item);
            this.l.put(key, list);
            if (traceFlags2 != null) {
                ((ArrayList) object).add(item);
            }
        } else {
            ((ArrayList) object).add(item);
        }
        this.J++;
        this.K += item.D.k().length;
    }

    //--------------------------------------------------
    // remove item
    public boolean y(com.soldanor.i.u.k item) {
        com.soldanor.i.u.a key = item.D.b().C();
        int[] traceFlags = fl.G();
        Object object = this.l.get(key);
        int[] traceFlags2 = traceFlags;

        if (object == null) {
            return false;
        }

        if (object instanceof com.soldanor.i.u.k) {
            if (((com.soldanor.i.u.k) object).u(item)) {
                this.l.remove(key);
                this.J--;
                this.K -= item.D.k().length;
                return true;
            }
            return false;
        }

        ArrayList list = (ArrayList) object;
        int i = 0;
        while (i < list.size()) {
            if (((com.soldanor.i.u.k) list.get(i)).u(item)) {
                list.remove(i);
                this.J--;
                this.K -= item.D.k().length;
                if (list.size() == 1) {
                    com.soldanor.i.u.k remaining = (com.soldanor.i.u.k) list.get(0);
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
 public com.soldanor.i.u.k[] P() {
     int[] traceFlags = fl.G();
     com.soldanor.i.u.k[] array = new com.soldanor.i.u.k[this.J];
     int[] traceFlags2 = traceFlags;
     int i = 0;

     for (Object object : this.l.values()) {
         if (object instanceof com.soldanor.i.u.k) {
             array[i] = (com.soldanor.i.u.k) object;
             i++;
             if (traceFlags2 == null) {
                 continue;
             }
         }

         ArrayList list = (ArrayList) object;
         int j = 0;
         while (j < list.size()) {
             array[i] = (com.soldanor.i.u.k) list.get(j);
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
 public List<com.soldanor.i.u.k> w(com.soldanor.i.u.a key) {
     Object object = this.l.get(key);
     if (object == null) {
         return Collections.emptyList();
     }
     if (object instanceof com.soldanor.i.u.k) {
         return Collections.singletonList((com.soldanor.i.u.k) object);
     }
     return (ArrayList) object;
 }

 //--------------------------------------------------
 public com.soldanor.i.u.k p(com.soldanor.i.u.a key) {
     Object object = this.l.get(key);
     if (object == null) {
         return null;
     }
     if (object instanceof com.soldanor.i.u.k) {
         return (com.soldanor.i.u.k) object;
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
 private final HashMap<com.soldanor.i.u.a, Object> l;

 private int J;   // item count
 private int K;   // field count

 {
     this.l = new HashMap<>();
     this.J = 0;
     this.K = 0;
 }
}
