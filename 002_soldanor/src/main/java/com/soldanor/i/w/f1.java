package com.soldanor.i.w;

class f1 extends fx {
 //--------------------------------------------------
 final com.soldanor.y.r a;
 final ky u;


 //--------------------------------------------------
 f1(ky owner, a context, com.soldanor.y.r request) {
     super(context);
     this.u = owner;
     this.a = request;
 }


 //--------------------------------------------------
 @Override
 public void N() {
     Long maxFrequency = this.a.T;
     if (maxFrequency != null) {
         ky.g(this.u).n().Q(maxFrequency.longValue());
     }

     if (ky.g(this.u).K()) {
         ky.K(this.u, this.a.k);
     }
 }
}
