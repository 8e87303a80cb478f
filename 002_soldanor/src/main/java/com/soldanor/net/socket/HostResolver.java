package com.soldanor.net.socket;

import com.soldanor.reflect.Resolver;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Makes the address written in a PROXY-protocol header.
 */
class HostResolver implements Resolver<InetAddress, UnknownHostException> {

    @Override
    public InetAddress encode(String value) throws UnknownHostException {
        return InetAddress.getByName(value);
    }
}
