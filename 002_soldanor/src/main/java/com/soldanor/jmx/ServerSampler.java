/*
 * Sampler tied to a Server that never reports itself finished, so once scheduled it has no
 * built-in end.
 */
package com.soldanor.jmx;

import com.soldanor.sampling.Sampler;
import com.soldanor.sampling.AbstractSampler;

class ServerSampler
    extends AbstractSampler
    implements Sampler
{
    final Server server;

    ServerSampler(Server server)
    {
        this.server = server;
    }

    @Override
    public boolean isFinished() {return false;}
}
