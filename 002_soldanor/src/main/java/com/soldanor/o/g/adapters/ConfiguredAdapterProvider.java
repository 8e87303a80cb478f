package com.soldanor.o.g.adapters;

import com.soldanor.kext.providers.KextProviderConfHelper;

import java.io.File;
import java.util.List;

/**
 * The Adapter Sets that a kernel extension's provider configuration gives, read as the adapters
 * folder's files are.
 */
public class ConfiguredAdapterProvider extends DefaultAdapterProvider {

    private final KextProviderConfHelper helper;

    public ConfiguredAdapterProvider(KextProviderConfHelper helper) {
        super(null, null);
        this.helper = helper;
    }

    @Override
    public List<File> getAdapterSetFiles(File directory) {
        return helper.getAdapterSetFiles();
    }
}
