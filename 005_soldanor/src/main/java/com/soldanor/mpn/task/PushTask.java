/*
 * Runs one registration request from a client session: it opens a store transaction, sends the
 * session's command to the matching RegistrationManager operation, then commits and replies, or
 * rolls back and reports the failure according to its exception type. If the session then reports
 * Completed, it sends push notifications chosen by the command and the operation's result. It then
 * runs each of the session's pending commands in a transaction of its own. Every transaction is
 * released in a finally block, whether it committed or rolled back. Log texts come from decode,
 * which builds strings from a table filled once at class load and caches each one on first use.
 */
package com.soldanor.mpn.task;

import com.soldanor.errors.ErrorCode;
import com.soldanor.mpn.Notifier;
import com.soldanor.mpn.PushDeactivationNotification;
import com.soldanor.mpn.PushDeviceNotification;
import com.soldanor.mpn.PushGroupToDeviceNotification;
import com.soldanor.mpn.PushSubscriptionNotification;
import com.soldanor.mpn.PushTokenNotification;
import com.soldanor.mpn.notifications.NotificationException;
import com.soldanor.mpn.services.errors.ServiceException;
import com.soldanor.mpndb.ConfigException;
import com.soldanor.mpndb.StoreException;
import com.soldanor.mpndb.StoredRecord;
import com.soldanor.protocol.CodedException;
import com.soldanor.protocol.DeviceToStoreAssociation;
import com.soldanor.protocol.ProcessingException;
import com.soldanor.protocol.RegistrationParams;
import com.soldanor.protocol.RegistrationResponse;
import com.soldanor.protocol.Response;
import com.soldanor.protocol.StoreActivationResponse;

/* wraps the task of replying to an MPN request */
class PushTask implements Runnable {
	
    /**
     * Captures everything run needs. deviceToken is what every store operation receives, while the
     * REGISTER_DEVICE branch tests the tokens held in params to choose its path. replace goes to
     * subscription updates and to a plain registration response.
     */
    PushTask(RegistrationManager impl, ClientSession request, RegistrationParams req, String token, boolean replace) {
        this.service = impl;
        this.request = request;
        this.params = req;
        this.deviceToken = token;
        this.replace = replace;
    }
    
    /**
     * Works in three nested layers. The innermost try wraps the store transaction. The middle one
     * catches a RuntimeException or Error escaping the notification phase, a release call or an
     * error handler, and aborts the session. The outermost logs the command and session state at
     * debug level and rethrows whatever still escapes. processed becomes true only when the middle
     * body finishes without throwing, and it selects the closing debug message.
     */
    @Override
    public void run() {
        boolean processed = false;
        try {
            try {
                this.request.log.info(decode(6619, 16079) + request.getId() + decode(6613, -2197)
                        + request.getCommand() + decode(6616, 3004));
                Object subResp = null;
                StoredRecord tr = null;
                try {
                    // The transaction is labelled with a prefix plus the command name. If begin
                    // throws, tr stays null, and null is what the handlers below pass to rollback
                    // and the finally passes to release.
                    tr = RegistrationManager.getStore(service).begin(decode(6608, -21253) + request.getCommand().name());
                    
                    // Each case calls one manager operation inside tr. subResp stays null for
                    // DEACTIVATE, DEACTIVATE_STORE and any command not listed, so the later reply
                    // is handed a null Response; a cast of null succeeds in Java.
                    switch(request.getCommand()) {
                        case REGISTER_DEVICE:
                            // The token-change path needs a new token that differs from the
                            // current one. With current "a" and new "b", the store is updated and
                            // the response carries the returned new token, replace false and the
                            // returned count. A new token equal to "a", or no new token, falls
                            // through to a plain registration, answered with deviceToken, the
                            // replace flag and a count of 0.
                            if (params.getNewDeviceToken() != null && !params.getNewDeviceToken().equals(params.getDeviceToken())) {
                                TokenChange mpnsubreq = RegistrationManager.updateDeviceToken(service, tr, deviceToken, request);
                                subResp = new RegistrationResponse(mpnsubreq.newToken, false, mpnsubreq.count);
                            } else {
                                RegistrationManager.registerDevice(service, tr, deviceToken, request);
                                subResp = new RegistrationResponse(deviceToken, replace, 0);
                            }
                            break;
                        case DEACTIVATE:
                            RegistrationManager.deactivate(service, tr, deviceToken, request);
                            break;
                        case LITAT:
                            // LITAT and SET call the same manager method and differ only in the
                            // fifth argument, false here and true for SET. Both results are later
                            // cast to DeviceToStoreAssociation to build their notifications.
                            subResp = RegistrationManager.updateSubscriptions(service, tr, deviceToken, replace, false, request);
                            break;
                        case SET:
                            subResp = RegistrationManager.updateSubscriptions(service, tr, deviceToken, replace, true, request);
                            break;
                        case REGISTER:
                            subResp = RegistrationManager.register(service, tr, deviceToken, request);
                            break;
                        case ACTIVATE_STORE:
                            subResp = RegistrationManager.activateStore(service, tr, deviceToken, request);
                            break;
                        case ACTIVATE:
                            subResp = RegistrationManager.activate(service, tr, deviceToken, request);
                            break;
                        case ACTIVATE_STORE_DEVICE:
                            subResp = RegistrationManager.activateStoreDevice(service, tr, deviceToken, request);
                            break;
                        case DEACTIVATE_STORE:
                            RegistrationManager.deactivateStore(service, tr, deviceToken, request);
                            break;
                        default:
                            break;
                    }
                    
                    // The timeout check comes after the work but before commit. A session that
                    // timed out during the operation has its changes rolled back by the
                    // CodedException handler below rather than committed, and it gets no reply.
                    if (request.getState() == SessionState.TimedOut) {
                        throw new CodedException(decode(6592, 4290) + request.getId() + decode(6593, -15343), ErrorCode.TIMED_OUT);
                    }
                    
                    RegistrationManager.getStore(service).commit(tr);
                    
                    // The reply is sent only after commit returns. If commit throws, control goes
                    // to the matching handler, so the session takes an error path instead of a
                    // reply.
                    request.reply((Response) subResp);
                } catch (StoreException | ConfigException e) {
                    // Store and configuration failures are wrapped in a ProcessingException, so
                    // the session reports them through the same reportError call as processing
                    // errors caught further down.
                    request.log.error(decode(6606, 3342) + request.getId(), e);
                    // Rollback failures are swallowed in every handler. They therefore cannot
                    // replace the exception being handled or skip the report or abort that
                    // follows.
                    try { RegistrationManager.getStore(service).rollback(tr); } catch (Throwable t) {}
                    ProcessingException rd = new ProcessingException(decode(6611, 15247), e);
                    request.reportError(rd);
                } catch (CodedException e) {
                    request.log.error(decode(6621, 27540) + request.getId(), e);
                    try { RegistrationManager.getStore(service).rollback(tr); } catch (Throwable t) {}
                    // a timed-out request is not reported back
                    if (e.getCode() != ErrorCode.TIMED_OUT) {
                        request.handleError(e);
                    }
                } catch (ProcessingException e) {
                    request.log.error(decode(6614, 14388) + request.getId(), e);
                    try { RegistrationManager.getStore(service).rollback(tr); } catch (Throwable t) {}
                    request.reportError(e);
                } catch (ServiceException e) {
                    // Service failures are logged as warnings and end the session with only the
                    // exception's message. The RuntimeException and Error handlers below pass the
                    // whole throwable instead.
                    request.log.warn(decode(6615, -10231) + request.getId() + decode(6617, -31424) + e.getMessage());
                    try { RegistrationManager.getStore(service).rollback(tr); } catch (Throwable t) {}
                    request.abortWithMessage(e.getMessage());
                } catch (RuntimeException e) {
                    request.log.fatal(decode(6622, 13154) + request.getId() + decode(6623, 15229) + e.getMessage(), e);
                    try { RegistrationManager.getStore(service).rollback(tr); } catch (Throwable t) {}
                    request.abortWithError(e);
                } catch (Error e) {
                    request.log.fatal(decode(6620, 13453) + request.getId() + decode(6623, 15229) + e.getMessage(), e);
                    try { RegistrationManager.getStore(service).rollback(tr); } catch (Throwable t) {}
                    request.abortWithError(e);
                } finally {
                    // Runs after commit or after any handler, including when tr is null because
                    // begin failed. If release itself throws a RuntimeException or Error, the
                    // middle handler aborts the session and the notification phase below is
                    // skipped.
                    RegistrationManager.getStore(service).release(tr);
                }
                
                // This phase runs only when the session reports Completed after the transaction
                // block. The asserts below check the operation's result only when assertions are
                // enabled. Without them, a null subResp reaches a field read and throws
                // NullPointerException, which the middle handler turns into an abort.
                if (request.getState() == SessionState.Completed) {
                    /* the command has been completed: notify its outcome */
                    switch(request.getCommand()) {
                        case REGISTER_DEVICE: {
                            assert subResp != null;
                            RegistrationResponse registration = (RegistrationResponse) subResp;
                            // The event carries the token from the response: the new token after a
                            // token change, deviceToken otherwise.
                            PushTokenNotification event = new PushTokenNotification(registration.token);
                            // the notifier is looked up before each dispatch
                            RegistrationManager.getNotifier(service);
                            Notifier.dispatch(event);
                            break;
                        }
                        case DEACTIVATE: {
                            PushDeactivationNotification event = new PushDeactivationNotification(deviceToken);
                            RegistrationManager.getNotifier(service);
                            Notifier.dispatch(event);
                            break;
                        }
                        case LITAT: {
                            assert subResp != null;
                            // token holds the session device's tag, not a device token. The tag
                            // and the association's hasDeviceTag flag are alternatives: either one
                            // being set selects the per-device event, and both events carry
                            // deviceToken and the association id.
                            String token = request.getDevice().getTag();
                            DeviceToStoreAssociation association = (DeviceToStoreAssociation) subResp;
                            if (token != null || association.hasDeviceTag) {
                                // a device tag is in request: build a device notification
                                PushDeviceNotification event = new PushDeviceNotification(deviceToken, association.associationId);
                                RegistrationManager.getNotifier(service);
                                Notifier.dispatch(event);
                            } else {
                                // no device tag in request: build a store notification
                                PushGroupToDeviceNotification event = new PushGroupToDeviceNotification(deviceToken, association.associationId);
                                RegistrationManager.getNotifier(service);
                                Notifier.dispatch(event);
                            }
                            break;
                        }
                        case SET: {
                            assert subResp != null;
                            DeviceToStoreAssociation association = (DeviceToStoreAssociation) subResp;
                            // SET always sends the per-device event, whatever the device tag,
                            // while LITAT may send the group event.
                            PushDeviceNotification event = new PushDeviceNotification(deviceToken, association.associationId);
                            RegistrationManager.getNotifier(service);
                            Notifier.dispatch(event);
                            break;
                        }
                        case ACTIVATE_STORE: {
                            assert subResp != null;
                            // One notification per subscription id in the activation result, each
                            // naming deviceToken. An empty id list sends none.
                            for (String item : ((StoreActivationResponse) subResp).subscriptionIds) {
                                /* tell all current client devices about the fact that the subscription changed */
                                PushSubscriptionNotification subEvent = new PushSubscriptionNotification(deviceToken, item);
                                RegistrationManager.getNotifier(service);
                                Notifier.dispatch(subEvent);
                            }
                            break;
                        }
                        case DEACTIVATE_STORE: {
                            // DEACTIVATE_STORE has no result to read, so its event pairs
                            // deviceToken with the session device's tag, passed as read, including
                            // null.
                            String token2 = request.getDevice().getTag();
                            PushDeviceNotification event2 = new PushDeviceNotification(deviceToken, token2);
                            RegistrationManager.getNotifier(service);
                            Notifier.dispatch(event2);
                            break;
                        }
                        // REGISTER, ACTIVATE, ACTIVATE_STORE_DEVICE and any other command send no
                        // notification here.
                        default:
                            break;
                    }
                    
                    // Each pending command gets its own transaction, and processCommand receives
                    // that transaction with the command record. A failing command is rolled back
                    // and logged, the commands before it stay committed and the loop moves on.
                    // None of these failures reach the client.
                    for (CommandRecord ncr : request.getPendingCommands()) {
                        StoredRecord commandTr = null;
                        try {
                            // The transaction label carries the command type's name. If begin
                            // fails, commandTr stays null for the rollback and release below.
                            commandTr = RegistrationManager.getStore(service).begin(decode(6609, -28451) + ncr.getCommandType().name());
                            RegistrationManager.getNotifier(service).processCommand(commandTr, ncr);
                            RegistrationManager.getStore(service).commit(commandTr);
                        } catch (StoreException | ConfigException e) {
                            request.log.error(decode(6605, 7375) + request.getId(), e);
                            try { RegistrationManager.getStore(service).rollback(commandTr); } catch (Throwable t) {}
                        } catch (NotificationException e) {
                            request.log.error(decode(6596, -13143) + request.getId(), e);
                            try { RegistrationManager.getStore(service).rollback(commandTr); } catch (Throwable t) {}
                        } catch (RuntimeException e) {
                            request.log.fatal(decode(6594, -18483) + request.getId() + decode(6623, 15229) + e.getMessage(), e);
                            try { RegistrationManager.getStore(service).rollback(commandTr); } catch (Throwable t) {}
                        } catch (Error e) {
                            request.log.fatal(decode(6610, -31278) + request.getId() + decode(6623, 15229) + e.getMessage(), e);
                            try { RegistrationManager.getStore(service).rollback(commandTr); } catch (Throwable t) {}
                        } finally {
                            RegistrationManager.getStore(service).release(commandTr);
                        }
                    }
                }
                // Reached only when the transaction block, the notifications and the
                // pending-command loop all finished without an escaping throw. The closing log
                // line depends on it.
                processed = true;
            } catch (RuntimeException t) {
                request.log.fatal(decode(6612, 26020) + request.getId() + decode(6623, 15229) + t.getMessage(), t);
                request.abortWithError(t);
            } catch (Error t) {
                request.log.fatal(decode(6595, 7592) + request.getId() + decode(6623, 15229) + t.getMessage(), t);
                request.abortWithError(t);
            }
        } catch (Throwable t) {
            this.request.log.debug(decode(6598, -27592) + request.getId() + decode(6597, 6346)
                    + request.getCommand() + decode(6607, -4048) + request.getState());
            throw t;
        }
        // Both messages log the same id, command and state; processed only picks which leading and
        // trailing texts go with them.
        if (processed) {
            this.request.log.debug(decode(6618, -4326) + request.getId() + decode(6597, 6346)
                    + request.getCommand() + decode(6599, -17196) + request.getState());
        } else {
            this.request.log.debug(decode(6598, -27592) + request.getId() + decode(6597, 6346)
                    + request.getCommand() + decode(6607, -4048) + request.getState());
        }
    }

    /**
     * Returns the cached string for a table entry and builds it on first use. id is XORed with
     * 0x19d7 and cut to 16 bits to give the index, so id 6619 maps to entry 12. The low byte of
     * the entry's first char picks a seed from a fixed 256-way switch, and key supplies two 8-bit
     * starting values, one for even and one for odd char positions. Once an entry is cached, later
     * calls with the same id return it unchanged and key has no further effect.
     */
    private static String decode(int id, int key) {
        // The index must fall below the table's 27 entries, or the array access throws
        // ArrayIndexOutOfBoundsException.
        int index = (id ^ 0x19d7) & 0xffff;
        // The check and the store are not synchronized. Two threads racing on one entry both
        // compute it, and the later write is the one kept.
        if (DECODED[index] == null) {
            char[] chars = ENCODED[index].toCharArray();
            int seed;
            // Only the low byte of the first char selects the seed, so byte 255 takes the default
            // branch. The first char is itself transformed by the loop below, like every other
            // char.
            switch (chars[0] & 0xff) {
                case 0: seed = 89; break;
                case 1: seed = 10; break;
                case 2: seed = 96; break;
                case 3: seed = 214; break;
                case 4: seed = 61; break;
                case 5: seed = 158; break;
                case 6: seed = 153; break;
                case 7: seed = 152; break;
                case 8: seed = 238; break;
                case 9: seed = 65; break;
                case 10: seed = 80; break;
                case 11: seed = 141; break;
                case 12: seed = 40; break;
                case 13: seed = 78; break;
                case 14: seed = 104; break;
                case 15: seed = 156; break;
                case 16: seed = 70; break;
                case 17: seed = 186; break;
                case 18: seed = 116; break;
                case 19: seed = 146; break;
                case 20: seed = 249; break;
                case 21: seed = 84; break;
                case 22: seed = 169; break;
                case 23: seed = 76; break;
                case 24: seed = 21; break;
                case 25: seed = 180; break;
                case 26: seed = 176; break;
                case 27: seed = 62; break;
                case 28: seed = 63; break;
                case 29: seed = 205; break;
                case 30: seed = 181; break;
                case 31: seed = 71; break;
                case 32: seed = 125; break;
                case 33: seed = 51; break;
                case 34: seed = 185; break;
                case 35: seed = 31; break;
                case 36: seed = 231; break;
                case 37: seed = 14; break;
                case 38: seed = 170; break;
                case 39: seed = 127; break;
                case 40: seed = 129; break;
                case 41: seed = 67; break;
                case 42: seed = 212; break;
                case 43: seed = 95; break;
                case 44: seed = 162; break;
                case 45: seed = 199; break;
                case 46: seed = 46; break;
                case 47: seed = 47; break;
                case 48: seed = 234; break;
                case 49: seed = 122; break;
                case 50: seed = 218; break;
                case 51: seed = 64; break;
                case 52: seed = 167; break;
                case 53: seed = 41; break;
                case 54: seed = 133; break;
                case 55: seed = 157; break;
                case 56: seed = 183; break;
                case 57: seed = 90; break;
                case 58: seed = 69; break;
                case 59: seed = 194; break;
                case 60: seed = 91; break;
                case 61: seed = 203; break;
                case 62: seed = 60; break;
                case 63: seed = 20; break;
                case 64: seed = 23; break;
                case 65: seed = 115; break;
                case 66: seed = 50; break;
                case 67: seed = 155; break;
                case 68: seed = 159; break;
                case 69: seed = 38; break;
                case 70: seed = 106; break;
                case 71: seed = 120; break;
                case 72: seed = 124; break;
                case 73: seed = 222; break;
                case 74: seed = 230; break;
                case 75: seed = 98; break;
                case 76: seed = 105; break;
                case 77: seed = 188; break;
                case 78: seed = 197; break;
                case 79: seed = 131; break;
                case 80: seed = 19; break;
                case 81: seed = 148; break;
                case 82: seed = 94; break;
                case 83: seed = 239; break;
                case 84: seed = 251; break;
                case 85: seed = 227; break;
                case 86: seed = 204; break;
                case 87: seed = 172; break;
                case 88: seed = 18; break;
                case 89: seed = 36; break;
                case 90: seed = 161; break;
                case 91: seed = 87; break;
                case 92: seed = 7; break;
                case 93: seed = 210; break;
                case 94: seed = 253; break;
                case 95: seed = 184; break;
                case 96: seed = 171; break;
                case 97: seed = 216; break;
                case 98: seed = 137; break;
                case 99: seed = 72; break;
                case 100: seed = 193; break;
                case 101: seed = 85; break;
                case 102: seed = 29; break;
                case 103: seed = 37; break;
                case 104: seed = 24; break;
                case 105: seed = 42; break;
                case 106: seed = 107; break;
                case 107: seed = 9; break;
                case 108: seed = 166; break;
                case 109: seed = 134; break;
                case 110: seed = 160; break;
                case 111: seed = 3; break;
                case 112: seed = 226; break;
                case 113: seed = 242; break;
                case 114: seed = 6; break;
                case 115: seed = 1; break;
                case 116: seed = 88; break;
                case 117: seed = 57; break;
                case 118: seed = 190; break;
                case 119: seed = 121; break;
                case 120: seed = 4; break;
                case 121: seed = 144; break;
                case 122: seed = 35; break;
                case 123: seed = 252; break;
                case 124: seed = 54; break;
                case 125: seed = 77; break;
                case 126: seed = 213; break;
                case 127: seed = 74; break;
                case 128: seed = 102; break;
                case 129: seed = 132; break;
                case 130: seed = 58; break;
                case 131: seed = 11; break;
                case 132: seed = 248; break;
                case 133: seed = 182; break;
                case 134: seed = 179; break;
                case 135: seed = 97; break;
                case 136: seed = 201; break;
                case 137: seed = 147; break;
                case 138: seed = 93; break;
                case 139: seed = 52; break;
                case 140: seed = 209; break;
                case 141: seed = 223; break;
                case 142: seed = 145; break;
                case 143: seed = 168; break;
                case 144: seed = 113; break;
                case 145: seed = 150; break;
                case 146: seed = 236; break;
                case 147: seed = 243; break;
                case 148: seed = 164; break;
                case 149: seed = 43; break;
                case 150: seed = 34; break;
                case 151: seed = 81; break;
                case 152: seed = 26; break;
                case 153: seed = 247; break;
                case 154: seed = 225; break;
                case 155: seed = 215; break;
                case 156: seed = 241; break;
                case 157: seed = 123; break;
                case 158: seed = 114; break;
                case 159: seed = 25; break;
                case 160: seed = 2; break;
                case 161: seed = 110; break;
                case 162: seed = 254; break;
                case 163: seed = 208; break;
                case 164: seed = 56; break;
                case 165: seed = 187; break;
                case 166: seed = 39; break;
                case 167: seed = 237; break;
                case 168: seed = 163; break;
                case 169: seed = 154; break;
                case 170: seed = 200; break;
                case 171: seed = 235; break;
                case 172: seed = 100; break;
                case 173: seed = 233; break;
                case 174: seed = 178; break;
                case 175: seed = 217; break;
                case 176: seed = 174; break;
                case 177: seed = 175; break;
                case 178: seed = 192; break;
                case 179: seed = 13; break;
                case 180: seed = 66; break;
                case 181: seed = 82; break;
                case 182: seed = 177; break;
                case 183: seed = 173; break;
                case 184: seed = 136; break;
                case 185: seed = 0; break;
                case 186: seed = 15; break;
                case 187: seed = 219; break;
                case 188: seed = 8; break;
                case 189: seed = 140; break;
                case 190: seed = 86; break;
                case 191: seed = 198; break;
                case 192: seed = 240; break;
                case 193: seed = 17; break;
                case 194: seed = 16; break;
                case 195: seed = 142; break;
                case 196: seed = 128; break;
                case 197: seed = 229; break;
                case 198: seed = 149; break;
                case 199: seed = 211; break;
                case 200: seed = 12; break;
                case 201: seed = 83; break;
                case 202: seed = 246; break;
                case 203: seed = 191; break;
                case 204: seed = 68; break;
                case 205: seed = 103; break;
                case 206: seed = 207; break;
                case 207: seed = 196; break;
                case 208: seed = 33; break;
                case 209: seed = 53; break;
                case 210: seed = 30; break;
                case 211: seed = 59; break;
                case 212: seed = 75; break;
                case 213: seed = 220; break;
                case 214: seed = 139; break;
                case 215: seed = 255; break;
                case 216: seed = 112; break;
                case 217: seed = 135; break;
                case 218: seed = 27; break;
                case 219: seed = 224; break;
                case 220: seed = 119; break;
                case 221: seed = 130; break;
                case 222: seed = 245; break;
                case 223: seed = 206; break;
                case 224: seed = 5; break;
                case 225: seed = 99; break;
                case 226: seed = 232; break;
                case 227: seed = 92; break;
                case 228: seed = 244; break;
                case 229: seed = 189; break;
                case 230: seed = 138; break;
                case 231: seed = 44; break;
                case 232: seed = 126; break;
                case 233: seed = 108; break;
                case 234: seed = 101; break;
                case 235: seed = 109; break;
                case 236: seed = 48; break;
                case 237: seed = 165; break;
                case 238: seed = 22; break;
                case 239: seed = 151; break;
                case 240: seed = 195; break;
                case 241: seed = 228; break;
                case 242: seed = 202; break;
                case 243: seed = 49; break;
                case 244: seed = 73; break;
                case 245: seed = 55; break;
                case 246: seed = 111; break;
                case 247: seed = 118; break;
                case 248: seed = 79; break;
                case 249: seed = 221; break;
                case 250: seed = 32; break;
                case 251: seed = 117; break;
                case 252: seed = 143; break;
                case 253: seed = 45; break;
                case 254: seed = 28; break;
                default: seed = 250; break;
            }
            // evenKey is the key's low byte minus seed, wrapped into 0..255. With key 0x1234 and
            // seed 60, 0x34 (52) minus 60 gives -8, which becomes 248.
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // oddKey uses bits 8 to 15 after masking to 16 bits, so a negative key contributes its
            // two's-complement bits. With key 0x1234 and seed 60, 0x12 (18) minus 60 gives -42,
            // which becomes 214.
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions run separate key streams. After each char is XORed, its
            // stream's key is rotated right by three within eight bits and XORed with the char
            // just produced, so every output depends on all earlier outputs of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The & 0xff keeps the key in 0..255, both after the five-bit left shift and
                    // after XOR with a char above 255.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interning lets every lookup of this entry share one instance, and the cached value
            // is returned from then on.
            DECODED[index] = new String(chars).intern();
        }
        return DECODED[index];
    }

    /**
     * Set once by the constructor and only read by run. service is passed as an argument to each
     * static RegistrationManager call rather than having methods invoked on it.
     */
    final RegistrationManager service;
    final ClientSession request;
    final RegistrationParams params;
    final String deviceToken;
    final boolean replace;
    
    /**
     * ENCODED holds the 27 entries filled by the static initializer. DECODED is a cache of the
     * same size that decode fills lazily; an entry is null until first requested.
     */
    private static final String[] ENCODED;
    private static final String[] DECODED;

    static {
        // Fills the table from two blocks of chunk data. Each chunk is preceded by a char giving
        // its length, except the first chunk of a block, whose length is preset. The chunks of
        // both blocks together must not exceed 27, or the store into strings throws.
        String[] strings = new String[27];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = ':';
        int position = -1;
        int seed = 82;
        boolean lastPart = false;
        while (true) {
            position++;
            // position moves past the length char at the top of the loop, so the substring starts
            // at the chunk's first char; on the first pass it moves from -1 to 0.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // Each char is XORed with the block's seed combined with one of seven masks chosen
                // by its position modulo 7, so chars seven apart share a mask.
                switch (index % 7) {
                    case 0: mask = 17; break;
                    case 1: mask = 14; break;
                    case 2: mask = 80; break;
                    case 3: mask = 19; break;
                    case 4: mask = 7; break;
                    case 5: mask = 121; break;
                    default: mask = 26; break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            // After a chunk, position points at the next length char. While that char lies inside
            // the block, it becomes the next chunk's length and the loop goes on.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // Running out of the second block ends the loop. Running out of the first switches to
            // the second by resetting position to -1 and setting a new initial length and seed.
            if (lastPart) {
                break;
            }
            // switch to the second encoded block
            lastPart = true;
            data = "";
            dataLength = data.length();
            chunkLength = '3';
            position = -1;
            seed = 5;
        }
        // ENCODED keeps the chunks in their transformed form, and decode transforms each one again
        // when it is first requested.
        ENCODED = strings;
        DECODED = new String[27];
    }
}
