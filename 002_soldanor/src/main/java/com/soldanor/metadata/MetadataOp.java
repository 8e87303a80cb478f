package com.soldanor.metadata;

/**
 * The operations of {@link MpnMetadataProvider}: each is looked for in a Metadata Adapter under a
 * method name, with the parameter types of the annotated method. The suffix tells the variants of
 * one family apart (the three notifyUser forms by their number of arguments).
 */
public enum MetadataOp {
    SYNCNOTIFYUSER_PH4("notifyUser", Version.CURRENT),
    SYNCNOTIFYUSER_PH3("notifyUser", Version.CURRENT),
    SYNCNOTIFYUSERMESSAGE_PH1("notifyUserMessage", Version.CURRENT),
    SYNCNOTIFYUSER_PH2("notifyUser", Version.OLD_VERSION),
    NOTIFYMPNTRIGGERFIRED_PH1("notifyMpnTriggerFired", Version.CURRENT),
    GETITEMS_PH1("getItems", Version.CURRENT),
    GETSCHEMA_PH1("getSchema", Version.CURRENT),
    GETALLOWEDMAXITEMFREQUENCY_PH1("getAllowedMaxItemFrequency", Version.CURRENT),
    GETALLOWEDBUFFERSIZE_PH1("getAllowedBufferSize", Version.CURRENT),
    ISMODEALLOWED_PH1("isModeAllowed", Version.CURRENT),
    MODEMAYBEALLOWED_PH1("modeMayBeAllowed", Version.CURRENT),
    ISSELECTORALLOWED_PH1("isSelectorAllowed", Version.CURRENT),
    ISSELECTED_PH1("isSelected", Version.CURRENT),
    ENABLEUPDATECUSTOMIZATION_PH1("enableUpdateCustomization", Version.CURRENT),
    CUSTOMIZEUPDATE_PH1("customizeUpdate", Version.CURRENT),
    GETMINSOURCEFREQUENCY_PH1("getMinSourceFrequency", Version.CURRENT),
    GETDISTINCTSNAPSHOTLENGTH_PH1("getDistinctSnapshotLength", Version.CURRENT);

    private final String methodName;
    private final Version version;

    MetadataOp(String methodName, Version version) {
        this.methodName = methodName;
        this.version = version;
    }

    public static int index(MetadataOp op) {
        return op.ordinal();
    }

    public static String methodName(MetadataOp op) {
        return op.methodName;
    }

    public static Version version(MetadataOp op) {
        return op.version;
    }
}
