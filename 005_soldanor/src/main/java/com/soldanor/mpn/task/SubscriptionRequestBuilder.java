/*
 * Turns decoded push-notification request parameters into typed MpnRequest values, and later
 * rewrites the templates in a subscription's trigger and notification format so they refer to the
 * subscribed table's fields. parseRequest tests the request-kind flags in a fixed order and takes
 * the first that is set. It checks required values, mutually exclusive options, the table's shape
 * and the length of each value against limits read from the manager's database, then builds the
 * request or throws MalformedRequestException, MpnRequestException or ServerException.
 * prepareSubscription runs afterwards on activate and modify requests: resolveValue walks the
 * parsed JSON format, and resolveTemplate turns named and indexed placeholders into 1-based field
 * references, sharing one cache of metadata answers for the whole call. Message texts come from
 * decodeString, which decrypts entries of a static table built in the class initializer and caches
 * each decrypted result.
 */
package com.soldanor.mpn.task;

import com.soldanor.adapter.metadata.MetadataAccessException;
import com.soldanor.adapter.metadata.MetadataFailureException;
import com.soldanor.adapter.metadata.MetadataHandler;
import com.soldanor.init.InitState;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.mpn.MpnManager;
import com.soldanor.mpn.json.EnumValidator;
import com.soldanor.mpn.json.JsonParser;
import com.soldanor.mpn.json.Placeholder;
import com.soldanor.mpn.json.Template;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.StoreException;
import com.soldanor.mpndb.enums.PlatformType;
import com.soldanor.mpndb.enums.SubscriptionStatus;
import com.soldanor.mpndb.types.SizeableProperty;
import com.soldanor.protocol.ErrorCodes;
import com.soldanor.protocol.MpnRequestParams;
import com.soldanor.protocol.TableParams;
import com.soldanor.request.MalformedRequestException;
import com.soldanor.request.MpnRequest;
import com.soldanor.request.MpnRequestException;
import com.soldanor.request.MpnRequestType;
import com.soldanor.request.ServerException;
import com.soldanor.session.tables.ItemInfo;
import com.soldanor.session.tables.SessionInfo;
import com.soldanor.session.tables.TableInfo;
import com.soldanor.session.tables.TableSpec;
import com.soldanor.util.ValueDecoder;
import com.soldanor.util.log.LogChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request state: one instance keeps only the manager and its database, and each call
 * works on its arguments and on local maps built for that call.
 */
public class SubscriptionRequestBuilder {
    private static final int sixteenLimit = 16;
    private static final int eightLimit = 8;
    private static final int twelveLimit = 12;
    private static final char[] separators;
    /**
     * Database read by checkLength for the maximum length of each SizeableProperty; it is set once
     * in the constructor from the manager.
     */
    private MpnDatabase propertyLimits;
    /**
     * Encrypted message texts, one per slot, filled by the static initializer and read only by
     * decodeString.
     */
    private static final String[] historyButtons;
    /**
     * Cache of decrypted texts, parallel to historyButtons and the same size; a null slot means
     * that slot has not yet been decrypted.
     */
    private static final String[] codes;
    /**
     * Manager that supplies the database and answers whether an application is enabled for a
     * platform.
     */
    private MpnManager context;

    // Decrypts the packed string table.
    static {
        // Slots are filled in order by count, so the number of segments read across both passes
        // decides how many of the 42 slots get a value.
        String[] table = new String[42];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Length of the first segment of the first blob; later segment lengths are read from the
        // blob itself, as the char that follows each segment.
        int segmentLength = 57;
        int position = -1;
        int xorBase = 98;
        boolean secondBlob = false;
        // Runs once over each of two blobs; the second pass uses its own first segment length and
        // XOR base, and the loop ends when the second blob has no more segments.
        while (true) {
            // Steps past the length char written before each segment; on the first pass position
            // starts at -1, so the first segment begins at offset 0.
            position++;
            // Takes exactly segmentLength chars starting at position, so a segment of 57 read from
            // offset 0 covers offsets 0 to 56.
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the char index, so index 7 uses the same mask
                // as index 0 and index 8 the same as index 1.
                switch (index % 7) {
                    case 0: {
                        mask = 94;
                        break;
                    }
                    case 1: {
                        mask = 17;
                        break;
                    }
                    case 2: {
                        mask = 32;
                        break;
                    }
                    case 3: {
                        mask = 59;
                        break;
                    }
                    case 4: {
                        mask = 18;
                        break;
                    }
                    case 5: {
                        mask = 117;
                        break;
                    }
                    default: {
                        mask = 30;
                        break;
                    }
                }
                // Each char is XORed with the blob's base combined with the position mask; for the
                // first blob at index 0 that is 98 ^ 94 = 60.
                chars[index] = (char) (chars[index] ^ (xorBase ^ mask));
                index++;
            } while (index < chars.length);
            // Decrypted texts are interned, so equal texts from different slots share one String
            // object.
            table[count++] = new String(chars).intern();
            // Moves to the char right after the segment; for a 57-char segment starting at 0 this
            // is offset 57, which holds the next segment's length.
            position += segmentLength;
            // While chars remain, the char at position is read as the next segment length, and the
            // increment at the top of the loop then skips it.
            if (position < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            // The blob is used up; after the second blob the table is complete and the loop ends.
            if (secondBlob) {
                break;
            }
            // Switches to the second blob with its own starting length of 52 and XOR base of 80;
            // position is reset to -1 for the same reason as on the first pass.
            blob = "";
            blobLength = blob.length();
            segmentLength = 52;
            position = -1;
            xorBase = 80;
            secondBlob = true;
        }
        // The decrypted table is published only after both passes have finished.
        historyButtons = table;
        // The cache has the same 42 slots as the table and starts with all of them null, so each
        // text is decrypted lazily on its first request.
        codes = new String[42];
        separators = new char[]{'_'};
    }

    /**
     * Reads the database from the manager at construction time, so limit lookups in checkLength go
     * to the database the manager had then.
     */
    public SubscriptionRequestBuilder(MpnManager context) {
        super();
        this.context = context;
        this.propertyLimits = this.context.getDatabase();
    }

    /**
     * Exactly one request kind is built per call; the flags are tested as register, activate,
     * modify, deactivate, reset badge, and a request with none of them set is rejected as
     * malformed at the end.
     */
    public MpnRequest parseRequest(TableParams tables, MpnRequestParams params)
    throws MalformedRequestException, MpnRequestException, ServerException {
        boolean primary = FlowFlags.isPrimary();
        // Without a manager no request kind can be served, so this is reported as the protocol's
        // MPN_UNAVAILABLE error rather than as a malformed request.
        if (this.context == null) {
            throw new MpnRequestException(decodeString(32347, -16325), ErrorCodes.MPN_UNAVAILABLE);
        }

        // Device registration needs the platform, application id and device token; a new device
        // token is optional.
        if (params.isRegisterDevice()) {
            // The platform is decoded with a bound of 8; a null result is treated as a missing or
            // unusable platform and rejected as malformed.
            String platform = ValueDecoder.decodeBounded(params.getPlatformType(), 8);
            if (platform == null) {
                throw new MalformedRequestException(decodeString(32331, 16381));
            }

            PlatformType type;
            try {
                // Enum valueOf matches the exact constant name, so any other spelling or case
                // raises IllegalArgumentException, which becomes INVALID_PLATFORM.
                type = PlatformType.valueOf(platform);
            } catch (IllegalArgumentException e) {
                throw new MpnRequestException(decodeString(32353, 17924), ErrorCodes.INVALID_PLATFORM);
            }

            if (params.getApplicationId() == null) {
                throw new MalformedRequestException(decodeString(32336, -29502));
            }
            // The raw length is checked against the APPLICATION_ID limit before the value is
            // decoded, so an oversized value fails with VALUE_TOO_LONG and is never decoded.
            this.checkLength(SizeableProperty.APPLICATION_ID, params.getApplicationId().getLength());
            if (!primary) {
                throw new MalformedRequestException(decodeString(32336, -29502));
            }

            String applicationId = ValueDecoder.decode(params.getApplicationId());
            // The enablement check takes the parsed enum together with the decoded id, so the same
            // id can be enabled on one platform and refused on another.
            if (!this.context.isApplicationEnabled(type, applicationId)) {
                throw new MpnRequestException(decodeString(32354, -28617), ErrorCodes.APPLICATION_NOT_ENABLED);
            }

            if (params.getDeviceToken() == null) {
                throw new MalformedRequestException(decodeString(32358, 23910));
            }
            // The device token is limited by the DEVICE_TOKEN property; the optional new token
            // below is checked against the same limit.
            this.checkLength(SizeableProperty.DEVICE_TOKEN, params.getDeviceToken().getLength());
            if (!primary) {
                throw new MalformedRequestException(decodeString(32358, 23910));
            }

            String deviceToken = ValueDecoder.decode(params.getDeviceToken());
            String newDeviceToken = null;
            // A new token is decoded only when sent; otherwise null is passed on, and MpnRequest
            // decides what a missing replacement means.
            if (params.getNewDeviceToken() != null) {
                this.checkLength(SizeableProperty.DEVICE_TOKEN, params.getNewDeviceToken().getLength());
                newDeviceToken = ValueDecoder.decode(params.getNewDeviceToken());
            }

            // The platform goes on as the decoded string, not as the enum; the enum served only to
            // validate it.
            return MpnRequest.registerDevice(platform, applicationId, deviceToken, newDeviceToken);
        }

        // Activation needs a device id, exactly one table with a non-empty item list and field
        // list, and a notification format; the trigger is optional.
        if (params.isActivateSubscription()) {
            if (params.getDeviceId() == null) {
                throw new MalformedRequestException(decodeString(32322, 12218));
            }
            this.checkLength(SizeableProperty.DEVICE_ID, params.getDeviceId().getLength());
            if (!primary) {
                throw new MalformedRequestException(decodeString(32322, 12218));
            }

            String deviceId = ValueDecoder.decode(params.getDeviceId());
            String subscriptionId = null;
            boolean coalescing = false;
            // An explicit subscription id and the coalescing flag exclude each other, so sending
            // both is malformed.
            if (params.getSubscriptionId() != null && params.getCoalescing() != null) {
                throw new MalformedRequestException(decodeString(32349, -23438));
            }

            // With a subscription id, coalescing stays false; with neither value, both the id and
            // coalescing keep their defaults, null and false.
            if (params.getSubscriptionId() != null) {
                this.checkLength(SizeableProperty.SUBSCRIPTION_ID, params.getSubscriptionId().getLength());
                subscriptionId = ValueDecoder.decode(params.getSubscriptionId());
            } else if (params.getCoalescing() != null) {
                // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" gives true
                // while "yes", "1" or a null result from the bounded decode all give false.
                coalescing = Boolean.parseBoolean(ValueDecoder.decodeBounded(params.getCoalescing(), 4));
            }

            // Activation is tied to a table, so a request without table parameters is malformed.
            if (tables == null) {
                throw new MalformedRequestException(decodeString(32344, -27124));
            }

            // Only the first table is used; a second one in the same request makes it malformed
            // instead of being silently dropped.
            Iterator iterator = tables.getTables();
            TableInfo table = (TableInfo) iterator.next();
            if (iterator.hasNext()) {
                throw new MalformedRequestException(decodeString(32360, -3911));
            }

            // The spec holds the group, schema, items and fields that are validated here; the
            // built request does not carry them, so prepareSubscription reads them again from the
            // table it is given.
            TableSpec spec = table.getSpec();
            if (spec == null) {
                throw new MalformedRequestException(decodeString(32349, -23438));
            }

            // The group length is checked first, before the item list is known to be non-empty.
            this.checkLength(SizeableProperty.GROUP_ID, spec.getGroup().getLength());
            // A missing item array and an empty one are both rejected with INVALID_TABLE, not as
            // malformed.
            if (spec.getItems() == null || spec.getItems().length == 0) {
                throw new MpnRequestException(decodeString(32325, -1743), ErrorCodes.INVALID_TABLE);
            }

            // Item names are checked one by one, in spec order, against the ITEM_NAME limit; the
            // first that is too long stops parsing with VALUE_TOO_LONG.
            for (ItemInfo item : spec.getItems()) {
                this.checkLength(SizeableProperty.ITEM_NAME, item.getDescriptor().name.length());
                if (!primary) {
                    break;
                }
            }

            // The schema name and the field names follow the same pattern as the group and items:
            // length first, then a non-empty field list with INVALID_TABLE otherwise.
            this.checkLength(SizeableProperty.SCHEMA_NAME, spec.getSchema().getLength());
            if (spec.getFieldNames() == null || spec.getFieldNames().length == 0) {
                throw new MpnRequestException(decodeString(32332, -32550), ErrorCodes.INVALID_TABLE);
            }

            for (String field : spec.getFieldNames()) {
                this.checkLength(SizeableProperty.FIELD, field.length());
                if (!primary) {
                    break;
                }
            }

            // A table with a selector or marked unfiltered cannot be used for a push subscription,
            // so either one makes the request malformed.
            if (spec.getSelector() != null || spec.isUnfiltered()) {
                throw new MalformedRequestException(decodeString(32356, 25323));
            }

            // A trigger stays null when not sent; when sent it must decode to a non-empty text.
            String trigger = null;
            if (params.getTrigger() != null) {
                this.checkLength(SizeableProperty.TRIGGER_EXP, params.getTrigger().getLength());
                trigger = ValueDecoder.decode(params.getTrigger());
                // An empty trigger on activation is an error of its own, EMPTY_TRIGGER; on
                // modification an empty trigger means the trigger is removed.
                if (trigger.isEmpty()) {
                    throw new MpnRequestException(decodeString(32335, -14317), ErrorCodes.EMPTY_TRIGGER);
                }
            }

            // The notification format is required for activation; when it is absent, parsing ends
            // at the INVALID_FORMAT throw after this block.
            if (params.getNotificationFormat() != null) {
                this.checkLength(SizeableProperty.NOTIFICATION_FORMAT, params.getNotificationFormat().getLength());
                String format = ValueDecoder.decode(params.getNotificationFormat());
                assert format != null;

                // The format text is parsed as a JSON object into a Map; how malformed JSON is
                // reported is up to JsonParser.
                Map notificationFormat = JsonParser.parseObject(format);
                // An object with no members, such as {}, is rejected with INVALID_FORMAT, so an
                // activation always carries at least one format entry.
                if (notificationFormat.isEmpty()) {
                    throw new MpnRequestException(decodeString(32343, 304), ErrorCodes.INVALID_FORMAT);
                }

                // The format and trigger still hold unresolved placeholders here;
                // prepareSubscription later replaces them with field references.
                return MpnRequest.activateSubscription(coalescing, deviceId, subscriptionId, notificationFormat, trigger);
            }

            throw new MpnRequestException(decodeString(32361, 2927), ErrorCodes.INVALID_FORMAT);
        }

        // Modification needs a device id and a subscription id; it changes only the format and the
        // trigger, so the table may name just its group and schema.
        if (params.isModifySubscription()) {
            if (params.getDeviceId() == null) {
                throw new MalformedRequestException(decodeString(32340, 25589));
            }
            this.checkLength(SizeableProperty.DEVICE_ID, params.getDeviceId().getLength());
            if (!primary) {
                throw new MalformedRequestException(decodeString(32340, 25589));
            }

            String deviceId = ValueDecoder.decode(params.getDeviceId());
            // Without a subscription id, control skips this whole block and reaches the malformed
            // throw below.
            if (params.getSubscriptionId() != null) {
                this.checkLength(SizeableProperty.SUBSCRIPTION_ID, params.getSubscriptionId().getLength());
                String subscriptionId = ValueDecoder.decode(params.getSubscriptionId());
                // Coalescing applies only to activation, so a modify request that carries it is
                // malformed.
                if (params.getCoalescing() != null) {
                    throw new MalformedRequestException(decodeString(32349, -23438));
                }

                if (tables == null) {
                    throw new MalformedRequestException(decodeString(32348, -22233));
                }

                Iterator iterator = tables.getTables();
                TableInfo table = (TableInfo) iterator.next();
                if (iterator.hasNext()) {
                    throw new MalformedRequestException(decodeString(32339, -19349));
                }

                TableSpec spec = table.getSpec();
                if (spec == null) {
                    throw new MalformedRequestException(decodeString(32349, -23438));
                }

                this.checkLength(SizeableProperty.GROUP_ID, spec.getGroup().getLength());
                // Unlike activation, a modify table must not list items; a modification cannot
                // change what is subscribed to.
                if (spec.getItems() != null) {
                    throw new MalformedRequestException(decodeString(32327, 28398));
                }

                this.checkLength(SizeableProperty.SCHEMA_NAME, spec.getSchema().getLength());
                // Field names, like items, must be absent on modification, and so must a selector.
                if (spec.getFieldNames() != null) {
                    throw new MalformedRequestException(decodeString(32321, 20661));
                }

                if (spec.getSelector() != null) {
                    throw new MalformedRequestException(decodeString(32323, -15074));
                }

                assert !spec.isUnfiltered();

                // The changed flag separates "leave the trigger as it is" (false) from "set it to
                // this value" (true); with true and a null value the trigger is removed.
                String trigger;
                boolean triggerChanged;
                if (params.getTrigger() != null) {
                    this.checkLength(SizeableProperty.TRIGGER_EXP, params.getTrigger().getLength());
                    trigger = ValueDecoder.decode(params.getTrigger());
                    // An empty trigger text turns into null while triggerChanged stays true, so
                    // for example an empty trigger value asks to remove the current trigger.
                    if (trigger.isEmpty()) {
                        trigger = null;
                    }
                    triggerChanged = true;
                    if (!primary) {
                        triggerChanged = false;
                        trigger = null;
                    }
                } else {
                    triggerChanged = false;
                    trigger = null;
                }

                Map notificationFormat;
                boolean formatChanged;
                // The format follows the same changed-flag scheme as the trigger, except that an
                // empty object is rejected instead of meaning removal.
                if (params.getNotificationFormat() != null) {
                    this.checkLength(SizeableProperty.NOTIFICATION_FORMAT, params.getNotificationFormat().getLength());
                    String format = ValueDecoder.decode(params.getNotificationFormat());
                    assert format != null;

                    notificationFormat = JsonParser.parseObject(format);
                    // Parsing {} yields an empty map, which is refused with INVALID_FORMAT, so the
                    // format cannot be cleared through a modification.
                    if (notificationFormat.isEmpty()) {
                        throw new MpnRequestException(decodeString(32361, 2927), ErrorCodes.INVALID_FORMAT);
                    }
                    formatChanged = true;
                    if (!primary) {
                        notificationFormat = null;
                        formatChanged = false;
                    }
                } else {
                    notificationFormat = null;
                    formatChanged = false;
                }

                // Both flags are passed, so the receiver can tell "not sent" apart from "sent as
                // null", which only the trigger can be.
                return MpnRequest.modifySubscription(deviceId, subscriptionId, formatChanged, notificationFormat, triggerChanged, trigger);
            }

            // Reached when the modify flag is set but no subscription id was sent.
            throw new MalformedRequestException(decodeString(32359, -6129));
        }

        // Deactivation targets one device and narrows the scope by a subscription id, by a status,
        // or by neither, but never by both.
        if (params.isDeactivate()) {
            if (params.getDeviceId() == null) {
                throw new MalformedRequestException(decodeString(32340, 25589));
            }
            this.checkLength(SizeableProperty.DEVICE_ID, params.getDeviceId().getLength());
            if (!primary) {
                throw new MalformedRequestException(decodeString(32340, 25589));
            }

            String deviceId = ValueDecoder.decode(params.getDeviceId());
            String subscriptionId = null;
            String status = null;
            // The subscription id is optional here; it is length-checked and decoded only when
            // sent.
            if (params.getSubscriptionId() != null) {
                this.checkLength(SizeableProperty.SUBSCRIPTION_ID, params.getSubscriptionId().getLength());
                subscriptionId = ValueDecoder.decode(params.getSubscriptionId());
            }

            // The status is decoded with a bound of 12 and must name a SubscriptionStatus
            // constant; a bad name becomes a malformed request, not an MpnRequestException.
            if (params.getSubscriptionStatus() != null) {
                status = ValueDecoder.decodeBounded(params.getSubscriptionStatus(), 12);
                try {
                    EnumValidator.checkValue(SubscriptionStatus.class, status);
                } catch (IllegalArgumentException e) {
                    throw new MalformedRequestException(decodeString(32329, 22941));
                }
            }

            // Rejects the combination of id and status, so at most one of the two filters reaches
            // the request.
            if (subscriptionId != null && status != null) {
                throw new MalformedRequestException(decodeString(32324, -31562));
            }

            // Both filters may be null; the request then carries only the device id, and what that
            // scope means is left to MpnRequest.
            return MpnRequest.deactivate(deviceId, subscriptionId, status);
        }

        // Badge reset needs only the device id, checked against the DEVICE_ID limit like every
        // other kind that takes one.
        if (params.isResetBadge()) {
            if (params.getDeviceId() == null) {
                throw new MalformedRequestException(decodeString(32340, 25589));
            }
            this.checkLength(SizeableProperty.DEVICE_ID, params.getDeviceId().getLength());
            if (!primary) {
                throw new MalformedRequestException(decodeString(32340, 25589));
            }

            return MpnRequest.resetBadge(ValueDecoder.decode(params.getDeviceId()));
        }

        // None of the five request-kind flags was set.
        throw new MalformedRequestException(decodeString(32352, 27052));
    }

    /**
     * Second step for activate and modify requests: the format and trigger built by parseRequest
     * are resolved against the given table's field names and the session's metadata, and a new
     * request is returned in place of the argument.
     */
    public MpnRequest prepareSubscription(String sessionId, SessionInfo session, TableInfo table, MpnRequest request, LogChannel log)
    throws MalformedRequestException, MpnRequestException, ServerException, MetadataAccessException {
        boolean secondary = FlowFlags.isSecondary();
        assert request.getType() == MpnRequestType.ActivateSubscription
                || request.getType() == MpnRequestType.ModifySubscription;

        // Device id, subscription id and coalescing are copied unchanged into the returned
        // request; only the format and trigger are rewritten.
        boolean coalescing = request.isCoalescing();
        String deviceId = request.getDeviceId();
        String subscriptionId = request.getSubscriptionId();
        TableSpec spec = table.getSpec();
        if (spec == null) {
            throw new MalformedRequestException(decodeString(32346, 5507));
        }

        String group = ValueDecoder.decode(spec.getGroup());
        String dataAdapter = spec.getDataAdapter().name;
        // Field names are copied into a new list in spec order, since placeholder references are
        // built from positions in this list; when the spec has no field names the list stays null.
        LinkedList<String> fieldNames = null;
        if (spec.getFieldNames() != null) {
            fieldNames = new LinkedList<>();
            Collections.addAll(fieldNames, spec.getFieldNames());
        }

        // Shared by the trigger and the format, so a placeholder name used in both is looked up in
        // the metadata only once per call.
        HashMap<String, String> resolvedFields = new HashMap<>();
        String trigger = null;
        boolean triggerResolved = false;
        // When secondary is true the trigger is still resolved, but it does not count as resolved,
        // so the fallback below replaces it with the request's own trigger.
        if (request.hasTrigger()) {
            trigger = this.resolveTemplate(request.getTrigger(), fieldNames, group, dataAdapter, session, sessionId, resolvedFields, log);
            triggerResolved = !secondary;
            if (secondary) {
                int counter = InitState.getCounter();
                counter++;
                InitState.setCounter(counter);
            }
        }

        // The fallback expects a modify request without a trigger; these assert checks run only
        // when assertions are enabled.
        if (!triggerResolved) {
            assert request.getType() == MpnRequestType.ModifySubscription;
            trigger = request.getTrigger();
            assert trigger == null;
        }

        Map notificationFormat = null;
        boolean formatResolved = false;
        // The format is resolved by walking its nested maps and lists, and each string in it is
        // handled as a template.
        if (request.hasNotificationFormat()) {
            notificationFormat = (Map) this.resolveValue(request.getNotificationFormat(), fieldNames, group, dataAdapter, session, sessionId, resolvedFields, log);
            formatResolved = !secondary;
        }

        // Same fallback as for the trigger: a format that was not resolved is taken from the
        // request and expected to be null.
        if (!formatResolved) {
            assert request.getType() == MpnRequestType.ModifySubscription;
            notificationFormat = request.getNotificationFormat();
            assert notificationFormat == null;
        }

        // An activation is rebuilt from scratch with the resolved values and the copied ids.
        if (request.getType() == MpnRequestType.ActivateSubscription) {
            return MpnRequest.activateSubscription(coalescing, deviceId, subscriptionId, notificationFormat, trigger);
        }

        assert request.getType() == MpnRequestType.ModifySubscription;
        assert !coalescing;

        // A modification keeps the original request and receives only the resolved format and
        // trigger.
        return MpnRequest.resolvedModification(request, notificationFormat, trigger);
    }

    /**
     * Lengths may equal the stored limit; only a longer value fails, so with a limit of 64 a
     * length of 64 passes and 65 throws VALUE_TOO_LONG with the property name in the message.
     */
    private void checkLength(SizeableProperty property, int length)
    throws ServerException, MpnRequestException {
        try {
            // The limit is read from the database on each check, not cached in this object.
            int maxLength = this.propertyLimits.getMaxLength(property);
            if (length > maxLength) {
                throw new MpnRequestException(decodeString(32355, 441) + property.getPropertyName() + decodeString(32330, 10006), ErrorCodes.VALUE_TOO_LONG);
            }
        }
        catch (StoreException e) {
            // A store failure while reading a limit becomes a ServerException carrying the store's
            // message, so the client sees a server error rather than a request error.
            throw new ServerException(decodeString(32320, 23575) + e.getMessage(), e);
        }
    }

    /**
     * Copies a parsed JSON value with every string replaced by its resolved template; Boolean and
     * Number values come back as the same objects, while lists and maps are rebuilt into new
     * containers.
     */
    private Object resolveValue(Object value, List<String> fieldNames, String group, String dataAdapter, SessionInfo session, String sessionId, Map<String, String> resolvedFields, LogChannel log)
    throws MpnRequestException, ServerException, MetadataAccessException {
        boolean secondary = FlowFlags.isSecondary();
        // A JSON null stays null, so null values and null list entries pass through.
        if (value == null) {
            return null;
        }

        if (Boolean.class.isAssignableFrom(value.getClass())) {
            return value;
        }

        if (Number.class.isAssignableFrom(value.getClass())) {
            return value;
        }

        // Strings are the only leaves that can hold placeholders, so only they are passed to
        // resolveTemplate.
        if (String.class.isAssignableFrom(value.getClass())) {
            return this.resolveTemplate((String) value, fieldNames, group, dataAdapter, session, sessionId, resolvedFields, log);
        }

        // Lists keep their order, since elements are resolved and appended one at a time into a
        // new ArrayList.
        if (List.class.isAssignableFrom(value.getClass())) {
            List<?> list = (List<?>) value;
            List<Object> result = new ArrayList<>(list.size());
            for (Object element : list) {
                result.add(this.resolveValue(element, fieldNames, group, dataAdapter, session, sessionId, resolvedFields, log));
                if (secondary) {
                    break;
                }
            }

            return result;
        }

        // Keys are resolved as well as values, so a placeholder in a key is replaced; if two keys
        // resolve to the same text, the later one in map iteration order wins.
        if (Map.class.isAssignableFrom(value.getClass())) {
            Map<?, ?> map = (Map<?, ?>) value;
            Map<Object, Object> result = new HashMap<>(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                result.put(this.resolveValue(entry.getKey(), fieldNames, group, dataAdapter, session, sessionId, resolvedFields, log),
                        this.resolveValue(entry.getValue(), fieldNames, group, dataAdapter, session, sessionId, resolvedFields, log));
                if (secondary) {
                    break;
                }
            }

            return result;
        }

        // Any other type, which the JSON parser is not expected to produce, is reported as a
        // ServerException naming the class.
        throw new ServerException(decodeString(32342, 11675) + value.getClass(), true);
    }

    /**
     * Replaces placeholders with references to positions in fieldNames and renders the result;
     * named placeholders are looked up through the session's metadata handler and cached in
     * resolvedFields by placeholder name.
     */
    private String resolveTemplate(String text, List<String> fieldNames, String group, String dataAdapter, SessionInfo session, String sessionId, Map<String, String> resolvedFields, LogChannel log)
    throws MpnRequestException, ServerException, MetadataAccessException {
        boolean primary = FlowFlags.isPrimary();
        // A null text gives null, which keeps the optional trigger absent.
        if (text == null) {
            return null;
        }

        Template template = new Template(text);
        // Text without placeholders is returned as is, so no metadata lookup is made and the field
        // list is not used.
        if (template.getPlaceholders().size() == 0) {
            return text;
        }

        // The handler comes from the session, so schema lookups run with the session's own
        // metadata adapter and user.
        MetadataHandler metadata = session.getMetadataHandler();
        // One reference slot per field, all starting as null; a slot is set only when a
        // placeholder points at that field.
        List<String> references = new ArrayList<>(fieldNames.size());
        int count = 0;
        while (count < fieldNames.size()) {
            references.add(null);
            ++count;
            if (!primary) {
                break;
            }
        }

        // Placeholders are handled in the order the template lists them; two placeholders for the
        // same field write the same slot.
        for (Placeholder placeholder : template.getPlaceholders()) {
            // The placeholder kind enum is mapped through kindOrdinals to a case number: case 1 is
            // a placeholder named by item field name and case 2 is one given by 1-based field
            // index.
            switch (KeyKindMap.kindOrdinals[placeholder.kind.ordinal()]) {
                case 1: {
                    // A name already resolved earlier in this call, in the trigger or in the
                    // format, reuses the cached field name.
                    String fieldName = resolvedFields.get(placeholder.name);
                    if (fieldName == null) {
                        // Names that start with a fixed prefix from the string table are left
                        // unresolved while primary is true; the continue skips to the next
                        // placeholder of the for loop, not just out of the switch.
                        if (placeholder.name.startsWith(decodeString(32333, 7646)) && primary) {
                            continue;
                        }

                        try {
                            // The metadata maps the placeholder name, within this group and data
                            // adapter, to field names; exactly one match is needed.
                            String[] schema = metadata.getSchema(session.getUser(), sessionId, group, dataAdapter, placeholder.name);
                            // Zero or several matches make the placeholder ambiguous and are
                            // rejected with INVALID_PLACEHOLDER.
                            if (schema.length != 1) {
                                throw new MpnRequestException(decodeString(32350, 18156) + placeholder.name
                                        + decodeString(32337, -31551), ErrorCodes.INVALID_PLACEHOLDER);
                            }

                            fieldName = schema[0];
                            // Caching the answer keeps the metadata from being asked twice for the
                            // same name in one prepareSubscription call.
                            resolvedFields.put(placeholder.name, fieldName);
                        }
                        catch (MetadataFailureException e) {
                            throw new ServerException(e.getMessage(), e);
                        }
                        catch (ItemsException e) {
                            log.warn(decodeString(32345, 10410), e);
                            throw new MpnRequestException(e.getMessage(), ErrorCodes.ITEMS_ERROR);
                        }
                        catch (SchemaException e) {
                            log.warn(decodeString(32351, -9600), e);
                            throw new MpnRequestException(e.getMessage(), ErrorCodes.SCHEMA_ERROR);
                        }
                    }

                    // The field found in the metadata must also be one of the subscription's
                    // fields; the first match in the list decides the position.
                    int position = fieldNames.indexOf(fieldName);
                    if (position < 0) {
                        throw new MpnRequestException(decodeString(32338, 23926) + placeholder.name + "" + decodeString(32328, 527),
                                ErrorCodes.INVALID_PLACEHOLDER);
                    }

                    // References are 1-based: a field at list position 0 gets a reference ending
                    // in 1, and position 2 one ending in 3.
                    String reference = decodeString(32334, 21417) + (position + 1) + "";
                    references.set(position, reference);
                    // When primary is true a named placeholder is done here; otherwise control
                    // falls into the indexed case below.
                    if (primary) {
                        break;
                    }
                    // falls through to the indexed handling
                }
                // Indexed placeholders are 1-based, so with 3 fields index 3 fills slot 2 and
                // index 4 is rejected with INVALID_PLACEHOLDER.
                case 2: {
                    if (placeholder.index > fieldNames.size()) {
                        throw new MpnRequestException(decodeString(32357, 7664) + placeholder.index + "" + decodeString(32341, -14178),
                                ErrorCodes.INVALID_PLACEHOLDER);
                    }

                    // The reference is built from the index itself with a prefix from the string
                    // table, and is stored at index minus 1.
                    String reference = decodeString(32326, -17476) + placeholder.index + "";
                    references.set(placeholder.index - 1, reference);
                    break;
                }
                // Placeholder kinds other than named and indexed leave the reference slots
                // unchanged.
                default: {
                    break;
                }
            }

            if (!primary) {
                break;
            }
        }

        // Rendering receives the field names together with their references, in which unset slots
        // stay null; how placeholders are written out is up to Template.
        return template.render(fieldNames, references).toString();
    }

    // Decrypts and caches the string stored at the given table slot.
    private static String decodeString(int id, int seed) {
        // Maps the id to a table slot; the ids used in this class run from 32320 to 32361, and XOR
        // with 0x7e40 turns them into slots 0 to 41, for example 32347 into 27.
        int index = (id ^ 0x7e40) & 0xffff;
        // Decryption runs only on the first request for a slot; after that the cached string is
        // returned.
        if (codes[index] == null) {
            char[] chars = historyButtons[index].toCharArray();
            int key;
            // The low byte of the first encrypted char selects a base key from a fixed table, and
            // 255 falls to the default of 1.
            switch (chars[0] & 0xff) {
                case 0: {
                    key = 193;
                    break;
                }
                case 1: {
                    key = 107;
                    break;
                }
                case 2: {
                    key = 45;
                    break;
                }
                case 3: {
                    key = 110;
                    break;
                }
                case 4: {
                    key = 157;
                    break;
                }
                case 5: {
                    key = 221;
                    break;
                }
                case 6: {
                    key = 120;
                    break;
                }
                case 7: {
                    key = 150;
                    break;
                }
                case 8: {
                    key = 223;
                    break;
                }
                case 9: {
                    key = 28;
                    break;
                }
                case 10: {
                    key = 156;
                    break;
                }
                case 11: {
                    key = 227;
                    break;
                }
                case 12: {
                    key = 88;
                    break;
                }
                case 13: {
                    key = 53;
                    break;
                }
                case 14: {
                    key = 171;
                    break;
                }
                case 15: {
                    key = 198;
                    break;
                }
                case 16: {
                    key = 179;
                    break;
                }
                case 17: {
                    key = 114;
                    break;
                }
                case 18: {
                    key = 181;
                    break;
                }
                case 19: {
                    key = 60;
                    break;
                }
                case 20: {
                    key = 230;
                    break;
                }
                case 21: {
                    key = 245;
                    break;
                }
                case 22: {
                    key = 196;
                    break;
                }
                case 23: {
                    key = 21;
                    break;
                }
                case 24: {
                    key = 29;
                    break;
                }
                case 25: {
                    key = 79;
                    break;
                }
                case 26: {
                    key = 16;
                    break;
                }
                case 27: {
                    key = 182;
                    break;
                }
                case 28: {
                    key = 89;
                    break;
                }
                case 29: {
                    key = 95;
                    break;
                }
                case 30: {
                    key = 192;
                    break;
                }
                case 31: {
                    key = 11;
                    break;
                }
                case 32: {
                    key = 133;
                    break;
                }
                case 33: {
                    key = 40;
                    break;
                }
                case 34: {
                    key = 178;
                    break;
                }
                case 35: {
                    key = 237;
                    break;
                }
                case 36: {
                    key = 144;
                    break;
                }
                case 37: {
                    key = 15;
                    break;
                }
                case 38: {
                    key = 246;
                    break;
                }
                case 39: {
                    key = 134;
                    break;
                }
                case 40: {
                    key = 72;
                    break;
                }
                case 41: {
                    key = 55;
                    break;
                }
                case 42: {
                    key = 41;
                    break;
                }
                case 43: {
                    key = 225;
                    break;
                }
                case 44: {
                    key = 7;
                    break;
                }
                case 45: {
                    key = 232;
                    break;
                }
                case 46: {
                    key = 100;
                    break;
                }
                case 47: {
                    key = 255;
                    break;
                }
                case 48: {
                    key = 212;
                    break;
                }
                case 49: {
                    key = 203;
                    break;
                }
                case 50: {
                    key = 50;
                    break;
                }
                case 51: {
                    key = 159;
                    break;
                }
                case 52: {
                    key = 210;
                    break;
                }
                case 53: {
                    key = 185;
                    break;
                }
                case 54: {
                    key = 164;
                    break;
                }
                case 55: {
                    key = 175;
                    break;
                }
                case 56: {
                    key = 135;
                    break;
                }
                case 57: {
                    key = 173;
                    break;
                }
                case 58: {
                    key = 9;
                    break;
                }
                case 59: {
                    key = 243;
                    break;
                }
                case 60: {
                    key = 117;
                    break;
                }
                case 61: {
                    key = 240;
                    break;
                }
                case 62: {
                    key = 163;
                    break;
                }
                case 63: {
                    key = 206;
                    break;
                }
                case 64: {
                    key = 74;
                    break;
                }
                case 65: {
                    key = 147;
                    break;
                }
                case 66: {
                    key = 116;
                    break;
                }
                case 67: {
                    key = 17;
                    break;
                }
                case 68: {
                    key = 92;
                    break;
                }
                case 69: {
                    key = 190;
                    break;
                }
                case 70: {
                    key = 244;
                    break;
                }
                case 71: {
                    key = 5;
                    break;
                }
                case 72: {
                    key = 131;
                    break;
                }
                case 73: {
                    key = 118;
                    break;
                }
                case 74: {
                    key = 126;
                    break;
                }
                case 75: {
                    key = 33;
                    break;
                }
                case 76: {
                    key = 113;
                    break;
                }
                case 77: {
                    key = 61;
                    break;
                }
                case 78: {
                    key = 75;
                    break;
                }
                case 79: {
                    key = 242;
                    break;
                }
                case 80: {
                    key = 213;
                    break;
                }
                case 81: {
                    key = 199;
                    break;
                }
                case 82: {
                    key = 51;
                    break;
                }
                case 83: {
                    key = 195;
                    break;
                }
                case 84: {
                    key = 24;
                    break;
                }
                case 85: {
                    key = 184;
                    break;
                }
                case 86: {
                    key = 84;
                    break;
                }
                case 87: {
                    key = 101;
                    break;
                }
                case 88: {
                    key = 104;
                    break;
                }
                case 89: {
                    key = 82;
                    break;
                }
                case 90: {
                    key = 169;
                    break;
                }
                case 91: {
                    key = 153;
                    break;
                }
                case 92: {
                    key = 252;
                    break;
                }
                case 93: {
                    key = 229;
                    break;
                }
                case 94: {
                    key = 217;
                    break;
                }
                case 95: {
                    key = 188;
                    break;
                }
                case 96: {
                    key = 138;
                    break;
                }
                case 97: {
                    key = 76;
                    break;
                }
                case 98: {
                    key = 139;
                    break;
                }
                case 99: {
                    key = 34;
                    break;
                }
                case 100: {
                    key = 218;
                    break;
                }
                case 101: {
                    key = 140;
                    break;
                }
                case 102: {
                    key = 44;
                    break;
                }
                case 103: {
                    key = 27;
                    break;
                }
                case 104: {
                    key = 238;
                    break;
                }
                case 105: {
                    key = 23;
                    break;
                }
                case 106: {
                    key = 35;
                    break;
                }
                case 107: {
                    key = 64;
                    break;
                }
                case 108: {
                    key = 106;
                    break;
                }
                case 109: {
                    key = 0;
                    break;
                }
                case 110: {
                    key = 105;
                    break;
                }
                case 111: {
                    key = 39;
                    break;
                }
                case 112: {
                    key = 46;
                    break;
                }
                case 113: {
                    key = 102;
                    break;
                }
                case 114: {
                    key = 194;
                    break;
                }
                case 115: {
                    key = 228;
                    break;
                }
                case 116: {
                    key = 222;
                    break;
                }
                case 117: {
                    key = 191;
                    break;
                }
                case 118: {
                    key = 86;
                    break;
                }
                case 119: {
                    key = 211;
                    break;
                }
                case 120: {
                    key = 165;
                    break;
                }
                case 121: {
                    key = 99;
                    break;
                }
                case 122: {
                    key = 161;
                    break;
                }
                case 123: {
                    key = 97;
                    break;
                }
                case 124: {
                    key = 94;
                    break;
                }
                case 125: {
                    key = 177;
                    break;
                }
                case 126: {
                    key = 81;
                    break;
                }
                case 127: {
                    key = 183;
                    break;
                }
                case 128: {
                    key = 78;
                    break;
                }
                case 129: {
                    key = 111;
                    break;
                }
                case 130: {
                    key = 115;
                    break;
                }
                case 131: {
                    key = 220;
                    break;
                }
                case 132: {
                    key = 22;
                    break;
                }
                case 133: {
                    key = 172;
                    break;
                }
                case 134: {
                    key = 136;
                    break;
                }
                case 135: {
                    key = 54;
                    break;
                }
                case 136: {
                    key = 108;
                    break;
                }
                case 137: {
                    key = 57;
                    break;
                }
                case 138: {
                    key = 20;
                    break;
                }
                case 139: {
                    key = 52;
                    break;
                }
                case 140: {
                    key = 202;
                    break;
                }
                case 141: {
                    key = 96;
                    break;
                }
                case 142: {
                    key = 216;
                    break;
                }
                case 143: {
                    key = 247;
                    break;
                }
                case 144: {
                    key = 42;
                    break;
                }
                case 145: {
                    key = 65;
                    break;
                }
                case 146: {
                    key = 208;
                    break;
                }
                case 147: {
                    key = 68;
                    break;
                }
                case 148: {
                    key = 224;
                    break;
                }
                case 149: {
                    key = 197;
                    break;
                }
                case 150: {
                    key = 85;
                    break;
                }
                case 151: {
                    key = 128;
                    break;
                }
                case 152: {
                    key = 145;
                    break;
                }
                case 153: {
                    key = 129;
                    break;
                }
                case 154: {
                    key = 235;
                    break;
                }
                case 155: {
                    key = 124;
                    break;
                }
                case 156: {
                    key = 66;
                    break;
                }
                case 157: {
                    key = 25;
                    break;
                }
                case 158: {
                    key = 32;
                    break;
                }
                case 159: {
                    key = 109;
                    break;
                }
                case 160: {
                    key = 236;
                    break;
                }
                case 161: {
                    key = 49;
                    break;
                }
                case 162: {
                    key = 13;
                    break;
                }
                case 163: {
                    key = 207;
                    break;
                }
                case 164: {
                    key = 12;
                    break;
                }
                case 165: {
                    key = 160;
                    break;
                }
                case 166: {
                    key = 251;
                    break;
                }
                case 167: {
                    key = 143;
                    break;
                }
                case 168: {
                    key = 253;
                    break;
                }
                case 169: {
                    key = 10;
                    break;
                }
                case 170: {
                    key = 6;
                    break;
                }
                case 171: {
                    key = 119;
                    break;
                }
                case 172: {
                    key = 167;
                    break;
                }
                case 173: {
                    key = 69;
                    break;
                }
                case 174: {
                    key = 112;
                    break;
                }
                case 175: {
                    key = 93;
                    break;
                }
                case 176: {
                    key = 214;
                    break;
                }
                case 177: {
                    key = 2;
                    break;
                }
                case 178: {
                    key = 132;
                    break;
                }
                case 179: {
                    key = 18;
                    break;
                }
                case 180: {
                    key = 186;
                    break;
                }
                case 181: {
                    key = 200;
                    break;
                }
                case 182: {
                    key = 170;
                    break;
                }
                case 183: {
                    key = 30;
                    break;
                }
                case 184: {
                    key = 152;
                    break;
                }
                case 185: {
                    key = 71;
                    break;
                }
                case 186: {
                    key = 189;
                    break;
                }
                case 187: {
                    key = 234;
                    break;
                }
                case 188: {
                    key = 8;
                    break;
                }
                case 189: {
                    key = 162;
                    break;
                }
                case 190: {
                    key = 148;
                    break;
                }
                case 191: {
                    key = 63;
                    break;
                }
                case 192: {
                    key = 98;
                    break;
                }
                case 193: {
                    key = 155;
                    break;
                }
                case 194: {
                    key = 231;
                    break;
                }
                case 195: {
                    key = 180;
                    break;
                }
                case 196: {
                    key = 241;
                    break;
                }
                case 197: {
                    key = 91;
                    break;
                }
                case 198: {
                    key = 67;
                    break;
                }
                case 199: {
                    key = 48;
                    break;
                }
                case 200: {
                    key = 254;
                    break;
                }
                case 201: {
                    key = 43;
                    break;
                }
                case 202: {
                    key = 158;
                    break;
                }
                case 203: {
                    key = 176;
                    break;
                }
                case 204: {
                    key = 209;
                    break;
                }
                case 205: {
                    key = 168;
                    break;
                }
                case 206: {
                    key = 127;
                    break;
                }
                case 207: {
                    key = 83;
                    break;
                }
                case 208: {
                    key = 37;
                    break;
                }
                case 209: {
                    key = 125;
                    break;
                }
                case 210: {
                    key = 149;
                    break;
                }
                case 211: {
                    key = 215;
                    break;
                }
                case 212: {
                    key = 219;
                    break;
                }
                case 213: {
                    key = 204;
                    break;
                }
                case 214: {
                    key = 80;
                    break;
                }
                case 215: {
                    key = 187;
                    break;
                }
                case 216: {
                    key = 56;
                    break;
                }
                case 217: {
                    key = 239;
                    break;
                }
                case 218: {
                    key = 87;
                    break;
                }
                case 219: {
                    key = 31;
                    break;
                }
                case 220: {
                    key = 70;
                    break;
                }
                case 221: {
                    key = 233;
                    break;
                }
                case 222: {
                    key = 3;
                    break;
                }
                case 223: {
                    key = 166;
                    break;
                }
                case 224: {
                    key = 38;
                    break;
                }
                case 225: {
                    key = 26;
                    break;
                }
                case 226: {
                    key = 103;
                    break;
                }
                case 227: {
                    key = 201;
                    break;
                }
                case 228: {
                    key = 90;
                    break;
                }
                case 229: {
                    key = 146;
                    break;
                }
                case 230: {
                    key = 77;
                    break;
                }
                case 231: {
                    key = 62;
                    break;
                }
                case 232: {
                    key = 142;
                    break;
                }
                case 233: {
                    key = 226;
                    break;
                }
                case 234: {
                    key = 141;
                    break;
                }
                case 235: {
                    key = 4;
                    break;
                }
                case 236: {
                    key = 122;
                    break;
                }
                case 237: {
                    key = 36;
                    break;
                }
                case 238: {
                    key = 151;
                    break;
                }
                case 239: {
                    key = 59;
                    break;
                }
                case 240: {
                    key = 249;
                    break;
                }
                case 241: {
                    key = 58;
                    break;
                }
                case 242: {
                    key = 14;
                    break;
                }
                case 243: {
                    key = 47;
                    break;
                }
                case 244: {
                    key = 19;
                    break;
                }
                case 245: {
                    key = 250;
                    break;
                }
                case 246: {
                    key = 205;
                    break;
                }
                case 247: {
                    key = 137;
                    break;
                }
                case 248: {
                    key = 248;
                    break;
                }
                case 249: {
                    key = 130;
                    break;
                }
                case 250: {
                    key = 123;
                    break;
                }
                case 251: {
                    key = 121;
                    break;
                }
                case 252: {
                    key = 154;
                    break;
                }
                case 253: {
                    key = 174;
                    break;
                }
                case 254: {
                    key = 73;
                    break;
                }
                default: {
                    key = 1;
                    break;
                }
            }

            // The even-position key is the seed's low byte minus the base key, wrapped into 0 to
            // 255; for seed -16325 the low 16 bits are 49211, the low byte is 59, and with a base
            // key of 100 this gives 59 - 100 + 256 = 215.
            int evenKey = (seed & 0xff) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }

            // The odd-position key uses bits 8 to 15 of the seed in the same way; for 49211 that
            // byte is 192, so a base key of 100 gives 92.
            int oddKey = ((seed & 0xffff) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions each keep their own running key, so a char depends on the
            // earlier chars of the same parity.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    // The key is rotated right by 3 within 8 bits and then XORed with the char
                    // just decrypted; for example 215 rotates to 250 and 1 to 32.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }

            // Interning the decrypted text and storing it in the cache means later calls for this
            // slot skip the whole decryption.
            codes[index] = new String(chars).intern();
        }

        // The seed affects only the first decryption of a slot; later calls for the same id return
        // the cached text whatever seed they pass.
        return codes[index];
    }
}
