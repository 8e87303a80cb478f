/*
 * Holds one client's MPN command together with its session id, device id and registration
 * parameters, plus a list to which processing appends further commands. Each reply or error method
 * finishes the session through the inherited end, with a state and a message. A reply completes
 * with no message. An internal failure keeps the exception's message. A request failure prefixes
 * its code. An abort takes either a given message or the error's string form.
 */
package com.soldanor.mpn.task;

import com.soldanor.init.Logger;
import com.soldanor.protocol.CodedException;
import com.soldanor.protocol.ProcessingException;
import com.soldanor.protocol.RegistrationParams;
import com.soldanor.protocol.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * The MPN command of a client, with its device, and the commands that its
 * completion leaves to be processed.
 */
public class ClientSession extends Session {

    private final String id;
    private final SessionCommand command;
    private final String deviceId;
    private final RegistrationParams device;
    /**
     * The list is mutable and returned as is by getPendingCommands, so callers append to it in
     * place; an ArrayList is not synchronized.
     */
    private final List<CommandRecord> pendingCommands = new ArrayList<>();

    public ClientSession(String id, SessionCommand command, String deviceId, RegistrationParams device, Logger log) {
        super(log);
        this.id = id;
        this.command = command;
        this.deviceId = deviceId;
        this.device = device;
    }

    public String getId() {
        return id;
    }

    public SessionCommand getCommand() {
        return command;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public RegistrationParams getDevice() {
        return device;
    }

    /**
     * @return the commands left to be processed once this one completes, in their order
     */
    public List<CommandRecord> getPendingCommands() {
        return pendingCommands;
    }

    public void reply(Response response) {
        // The response is not read; only completion is recorded.
        end(RequestState.Completed, null);
    }

    public void reportError(ProcessingException e) {
        end(RequestState.FailedForInternalExc, e.getMessage());
    }

    public void handleError(CodedException e) {
        // For example, code 42 with message "bad token" gives "42: bad token".
        end(RequestState.FailedForRequestExc, e.getCode() + ": " + e.getMessage());
    }

    public void abortWithMessage(String message) {
        end(RequestState.Aborted, message);
    }

    public void abortWithError(Throwable error) {
        // String.valueOf turns a null error into "null" instead of throwing.
        end(RequestState.Aborted, String.valueOf(error));
    }
}
