package com.soldanor.i.w;

//==================================================
//Queued runnable
//==================================================
class f6
implements k2 {
//==================================================
final Runnable O;
final fb o;


//==================================================
// constructor
f6(fb owner, Runnable action) {
this.o = owner;
this.O = action;
}


//==================================================
@Override
public void Q()
throws com.soldanor.o.g.g {
fb.D(this.o, this.O);
}
}
