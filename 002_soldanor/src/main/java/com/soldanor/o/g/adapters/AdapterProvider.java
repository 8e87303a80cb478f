package com.soldanor.o.g.adapters;

import com.soldanor.init.ConfigException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Where the Adapter Sets are configured, and how their configuration reads.
 */
public interface AdapterProvider {

    /**
     * Whether the Adapter Sets may hold adapters of their own, loaded from their folders.
     */
    boolean supportsAdapterSets();

    List<File> getAdapterSetFiles(File directory);

    Collection<Element> getAdapterSetElements(Document document);

    /**
     * The Adapter Set: its name, and its Metadata Adapter.
     */
    ProviderDescriptor getAdapterSetDescriptor(Element element) throws ConfigException;

    Set<ProviderDescriptor> getDataAdapterDescriptors(Element element) throws ConfigException;
}
