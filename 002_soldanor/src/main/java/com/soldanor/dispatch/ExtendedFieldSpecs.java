package com.soldanor.dispatch;

import com.soldanor.i.w.fa;

/**
 * The base of the tables of field specifications of the requests (push.connection.SpecRegistry): the
 * specifications of {@link fa} and its base {@link com.soldanor.i.w.f7}.
 */
public class ExtendedFieldSpecs extends fa {
}
