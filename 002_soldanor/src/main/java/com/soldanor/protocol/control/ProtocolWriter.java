/*
 * Writes control-protocol output to a session connection. Plain text is framed by the config's
 * prefix and suffix. Requests and items are written as a session header and delimiter. Only when
 * the session has a target does the target follow, then an end marker or the item, then a flush.
 * The writer, encoder and session fields are inherited from BaseWriter.
 */
package com.soldanor.protocol.control;

import com.soldanor.dispatch.Item;
import com.soldanor.core.model.ItemFlag;
import com.soldanor.protocol.SessionConnection;
import com.soldanor.protocol.transport.BaseTransportFactory;
import com.soldanor.protocol.transport.BaseWriter;
import com.soldanor.protocol.transport.Requests;
import com.soldanor.protocol.transport.TransportContext;
import com.soldanor.subscription2.ErrorType;

public class ProtocolWriter extends BaseWriter {

    private final PushConfig config;
    
    public ProtocolWriter(SessionConnection connection, TransportContext context, PushConfig config) {
        super(connection, context);
        this.config = config;
    }

    @Override
    public void write(String text) {
        // The text is wrapped in prefix and suffix; this method does not flush, unlike
        // writeRequest and writeItem.
        writer.append(config.prefix);
        writer.append(text);
        writer.append(config.suffix);
    }

    @Override
    public void writeRequest(boolean reroute) {

        // When rerouting while the factory-wide failOnReroute switch is set, a provider error is
        // reported and nothing is written.
        if (reroute && BaseTransportFactory.failOnReroute) {

            ErrorType err = ErrorType.PROVIDER.get();
            reportError(err, err.code);
            return;
        }

        // The header and delimiter are written even without a target; without one, nothing is
        // flushed here.
        writer.append(encoder.formatSession(session.getId(), session.getCount()));

        writer.append(encoder.delimiter);
        if (session.getTarget() != null) {
            writer.append(Requests.formatTarget(session.getTarget()));
            writer.append(Requests.formatEnd());
            writer.flush();
        }
    }
    
    @Override
    public void writeItem(Item item) {
        // The static switch is read once, so the whole write sees a single value.
        final boolean enabled = PushConfig.isEnabled();

        writer.append(encoder.formatSession(session.getId(), session.getCount()));
        
        writer.append(encoder.delimiter);
        if (session.getTarget() != null) {
            writer.append(Requests.formatTarget(session.getTarget()));

            // For a skippable item on an active session, the target is flushed first. If
            // PushConfig is enabled, the item body is dropped; if disabled, the item is still
            // written and flushed again.
            if (item.has(ItemFlag.SKIPPABLE) && session.getState().active) {
                writer.flush();
                if (enabled) {
                    return;
                }
            }
            writer.append(Requests.formatItem(item));
            writer.flush();
        }
    }
    


}
