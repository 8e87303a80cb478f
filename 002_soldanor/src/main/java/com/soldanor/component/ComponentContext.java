package com.soldanor.component;

import com.soldanor.init.InitContext;
import com.soldanor.logging.MessageForwarder;
import com.soldanor.logging.PlainItemListener;

/**
 * The context in which the server's components are created: each component keeps the one of its
 * registration ({@link ComponentBase#register}) or the default one ({@link ComponentBase#initialize}).
 */
public class ComponentContext extends InitContext {

    private static volatile PlainItemListener plainItemListener;
    private static volatile MessageForwarder messageForwarder;

    /**
     * The subscription of the monitoring adapter's client-library details, or null.
     */
    public static void setPlainItemListener(PlainItemListener listener) {
        plainItemListener = listener;
    }

    /**
     * The subscription of the monitoring adapter's feature details, or null.
     */
    public static void setMessageForwarder(MessageForwarder forwarder) {
        messageForwarder = forwarder;
    }
}
