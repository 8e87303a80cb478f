package com.soldanor.dispatch;

import com.soldanor.i.w.MoreFieldSpecs;

/**
 * The base of the tables of field specifications of the requests (push.connection.SpecRegistry): the
 * specifications of {@link MoreFieldSpecs} and its base {@link com.soldanor.i.w.FieldSpecs}.
 */
public class ExtendedFieldSpecs extends MoreFieldSpecs {
}
