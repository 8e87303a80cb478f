/*
 * Adds three more shared specs to those of FieldSpecs; the inherited constants can also be reached
 * through this class name.
 */
package com.soldanor.i.w;

import com.soldanor.push.dispatch.FieldSpec;
import com.soldanor.subscription2.RequestKind;

public class MoreFieldSpecs
extends FieldSpecs {
//==================================================
public static final FieldSpec k = new FieldSpec(RequestKind.E);
public static final FieldSpec C = new FieldSpec(RequestKind.g);
public static final FieldSpec j = new FieldSpec(RequestKind.D);
}
