package com.soldanor.kext.providers;

import com.soldanor.kext.KextLogger;

import java.io.File;

/**
 * The services of the kernel extension that the server runs with.
 */
public interface KextServices {

    /**
     * @return the extension's provider configuration under the given folder, or null when it gives none
     */
    KextProviderConfHelper getProviderConfHelper(File configRoot, KextLogger logger);
}
