package com.soldanor.o.g.adapters;

import com.soldanor.init.ConfigException;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adapter Sets configured in XML files, beside shared adapters: a Data Adapter with its own Metadata
 * Adapter, which Adapter Sets may link under a name of theirs.
 */
public interface XmlAdapterProvider extends AdapterProvider {

    List<File> getSharedAdapterFiles(File directory);

    Collection<Element> getSharedAdapterElements(Document document);

    /**
     * The Metadata Adapter of a shared adapter; it has no name of its own.
     */
    ProviderDescriptor getMetadataDescriptor(Element element) throws ConfigException;

    ProviderDescriptor getSharedAdapterDescriptor(Element element) throws ConfigException;

    /**
     * The Data Adapters of an Adapter Set that link a shared adapter.
     */
    Set<ProviderDescriptor> getLinkedAdapterDescriptors(Element element) throws ConfigException;

    String getLinkedAdapterName(ProviderDescriptor descriptor);
}
