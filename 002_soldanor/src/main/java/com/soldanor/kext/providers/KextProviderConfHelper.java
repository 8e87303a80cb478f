package com.soldanor.kext.providers;

import java.io.File;
import java.util.List;

/**
 * The provider configuration of a kernel extension: the Adapter Set files it provides, in the form
 * of the adapters folder's files.
 */
public interface KextProviderConfHelper {

    List<File> getAdapterSetFiles();
}
