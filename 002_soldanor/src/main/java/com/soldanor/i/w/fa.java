package com.soldanor.i.w;

import com.soldanor.subscription2.hd;

public class fa
extends f7 {
//==================================================
public static final fn k = new fn(hd.E);
public static final fn C = new fn(hd.g);
public static final fn j = new fn(hd.D);
}
