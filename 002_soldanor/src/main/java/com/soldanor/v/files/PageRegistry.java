package com.soldanor.v.files;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;
import com.soldanor.init.ConfigUtils;

import java.io.File;

/**
 * The component of the static pages: the folder they are served from (the main configuration's
 * pages_dir, relative to the configuration folder); the pages are enabled when the folder exists.
 */
public class PageRegistry extends ComponentBase {
    public final File root;
    public final boolean enabled;

    public PageRegistry() throws ComponentException {
        super("com.soldanor.pages");
        root = ConfigUtils.getConfigDirectory("pages_dir", null);
        enabled = root != null && root.isDirectory();
    }
}
