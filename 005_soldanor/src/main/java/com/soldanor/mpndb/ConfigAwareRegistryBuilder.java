package com.soldanor.mpndb;

import com.soldanor.init.Holder;

import java.io.File;
import java.util.List;

import org.hibernate.boot.cfgxml.spi.LoadedConfig;
import org.hibernate.boot.cfgxml.spi.MappingReference;
import org.hibernate.boot.registry.BootstrapServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;

/**
 * Extends the standard builder for the registry, to resolve relative mapping file
 * paths against a base directory.
 */
class ConfigAwareRegistryBuilder extends StandardServiceRegistryBuilder {

    final Config owner; // link to the config owning this builder
    final File baseDir; // the current base directory from which referenced files are found

    /**
     * @param owner               the configuration owning this builder
     * @param bootstrapRegistry   the bootstrap registry
     * @param baseDir             the current base directory from which referenced files are found
     */
    ConfigAwareRegistryBuilder(Config owner, BootstrapServiceRegistry bootstrapRegistry, File baseDir) {

        super(bootstrapRegistry);
        this.owner = owner;
        this.baseDir = baseDir;
    }

    @Override
    public StandardServiceRegistryBuilder configure(LoadedConfig loadedConfig) {

        Holder[] diskState = StoreException.getHolders();

        // patch the relative file paths in the mappings
        List<MappingReference> mappingRefs = loadedConfig.getMappingReferences();
        for (int i = 0; i < mappingRefs.size(); i++) {
            if (mappingRefs.get(i).getType() == MappingReference.Type.FILE) {
                String origPath = mappingRefs.get(i).getReference();
                if (!(new File(origPath)).isAbsolute()) {
                    String referencedFile = (new File(baseDir, origPath)).getAbsolutePath();
                    mappingRefs.set(i, new MappingReference(MappingReference.Type.FILE, referencedFile));
                }
            }
            if (diskState == null) {
                break;
            }
        }

        return super.configure(loadedConfig);
    }
}
