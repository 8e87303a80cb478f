/*
 * Extends MetadataProvider with user-notification, MPN trigger and subscription-query methods,
 * each tied by a Bound annotation to one MetadataOp constant. Implementations must supply every
 * method, and the interface itself holds only the shared counter. The four sync-notify methods all
 * take userId and sessionId and differ in the extra data they carry: headers with a payload,
 * headers alone, a message, or nothing.
 */
package com.soldanor.metadata;

import com.soldanor.interfaces.metadata.AccessException;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.CustomizableItemEvent;
import com.soldanor.interfaces.metadata.ItemEvent;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.MpnDeviceInfo;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.interfaces.metadata.SchemaException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public interface MpnMetadataProvider extends MetadataProvider {

    /**
     * Unlike the headers-only variant below, this one also passes a payload string; both declare
     * CreditsException and AccessException.
     */
    @Bound(MetadataOp.SYNCNOTIFYUSER_PH4)
    void syncNotifyUserWithPayload(String userId, String sessionId, Map headers, String payload) throws CreditsException, AccessException;

    @Bound(MetadataOp.SYNCNOTIFYUSER_PH3)
    void syncNotifyUserWithData(String userId, String sessionId, Map headers) throws CreditsException, AccessException;

    /**
     * This is the only sync-notify variant that declares NotificationException instead of
     * AccessException.
     */
    @Bound(MetadataOp.SYNCNOTIFYUSERMESSAGE_PH1)
    void syncNotifyUserMessage(String userId, String sessionId, String message) throws CreditsException, NotificationException;

    @Bound(MetadataOp.SYNCNOTIFYUSER_PH2)
    void syncNotifyUser(String userId, String sessionId) throws CreditsException, AccessException;

    /**
     * Device, subscription, item and field names, trigger, notification format and the active flag
     * arrive in one call, and only NotificationException is declared.
     */
    @Bound(MetadataOp.NOTIFYMPNTRIGGERFIRED_PH1)
    void triggerMpnNotification(MpnDeviceInfo deviceInfo, String user, String subscriptionId, List<String> itemNames, List<String> fieldNames, String trigger, String notificationFormat, boolean active) throws NotificationException;

    @Bound(MetadataOp.GETITEMS_PH1)
    String[] invokeGetItems(String user, String adapter, String group) throws ItemsException;

    @Bound(MetadataOp.GETSCHEMA_PH1)
    String[] invokeGetSchema(String user, String sessionId, String group, String schema) throws SchemaException, ItemsException;

    @Bound(MetadataOp.GETALLOWEDMAXITEMFREQUENCY_PH1)
    double invokeGetAllowedMaxItemFrequency(String user, String item);

    @Bound(MetadataOp.GETALLOWEDBUFFERSIZE_PH1)
    int invokeGetAllowedBufferSize(String user, String item);

    @Bound(MetadataOp.ISMODEALLOWED_PH1)
    boolean invokeIsModeAllowed(String user, String item, Mode mode);

    /**
     * It takes no item, unlike invokeIsModeAllowed, so the answer depends on the user and mode
     * alone.
     */
    @Bound(MetadataOp.MODEMAYBEALLOWED_PH1)
    boolean isModeMayBeAllowed(String user, Mode mode);

    @Bound(MetadataOp.ISSELECTORALLOWED_PH1)
    boolean invokeIsSelectorAllowed(String user, String itemName, String selector);

    @Bound(MetadataOp.ISSELECTED_PH1)
    boolean invokeIsSelected(String user, String item, String selector, ItemEvent event);

    @Bound(MetadataOp.ENABLEUPDATECUSTOMIZATION_PH1)
    boolean isEnableUpdateCustomization(String user, String item);

    @Bound(MetadataOp.CUSTOMIZEUPDATE_PH1)
    void invokeCustomizeUpdate(String user, String item, CustomizableItemEvent event);

    @Bound(MetadataOp.GETMINSOURCEFREQUENCY_PH1)
    double invokeGetMinSourceFrequency(String item);

    @Bound(MetadataOp.GETDISTINCTSNAPSHOTLENGTH_PH1)
    int invokeGetDistinctSnapshotLength(String item);

    /**
     * Interface fields are implicitly public static final, so this one counter, starting at 0, is
     * shared by every implementation and caller rather than held per instance.
     */
    AtomicInteger counter = new AtomicInteger(0);
}
