package com.soldanor.subscription2;

import com.soldanor.init.ProxyLogger;

/**
 * A client's request that is answered when its result comes: its name and id, and the log of its
 * session.
 */
public class Request {
    public final ProxyLogger log;
    private final String name;
    private final Integer id;

    public Request(String name, Integer id, ProxyLogger log) {
        this.name = name;
        this.id = id;
        this.log = log;
    }

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }
}
