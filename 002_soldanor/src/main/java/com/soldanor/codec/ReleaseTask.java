/*
 * Runnable that pairs a ByteDecoder with a SixErrorHandler and, when run, passes both to
 * ByteDecoder.deliverTo.
 */
package com.soldanor.codec;

class ReleaseTask
implements Runnable
{
    final SixErrorHandler  handler;
    final ByteDecoder      decoder;


    ReleaseTask(ByteDecoder decoder, SixErrorHandler handler)
    {
        this.decoder = decoder;
        this.handler = handler;
    }

    @Override
    public void run()
    {
        ByteDecoder.deliverTo(this.decoder, this.handler);
    }
}
