/*
 * Acts as a LoadListener whose load and pending callbacks both return without using their values.
 */
package com.soldanor.jmx;

import com.soldanor.util.threading.LoadListener;

class LoadEventListener implements LoadListener
{
    final Load load;

    LoadEventListener(Load load)
    {
        this.load = load;
    }

    @Override
    public void onLoad(long load)
    {
    }

    @Override
    public void onPending(int pending, long peak)
    {
    }
}
