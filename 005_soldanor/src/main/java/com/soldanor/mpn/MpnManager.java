package com.soldanor.mpn;

import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.enums.PlatformType;

/**
 * The MPN module, as the parsing of the MPN requests sees it.
 */
public interface MpnManager {

    MpnDatabase getDatabase();

    /**
     * @return whether the notifications of the application can be sent on the platform
     */
    boolean isApplicationEnabled(PlatformType platform, String applicationId);
}
