/*
 * Reads Adapter Set and shared adapter configuration from the adapters folder. filesNamed finds
 * the named file in each direct subfolder, and rootNamed accepts a parsed document only when its
 * root element has the expected name. The descriptor methods then turn that root into
 * ProviderDescriptors, every one built by descriptor(), and data providers are split into own and
 * linked ones by the shared_adapter attribute. A missing id, required provider or adapter_class
 * raises ConfigException, and since the class keeps no state its methods may be called in any
 * order.
 */
package com.soldanor.o.g.adapters;

import com.soldanor.component.ComponentContext;
import com.soldanor.init.ConfigException;
import com.soldanor.init.ProxyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Adapter Sets of the adapters folder: one subfolder each, with its {@code adapters.xml}:
 * <pre>
 * &lt;adapters_conf id="SET"&gt;
 *   &lt;metadata_provider&gt;&lt;adapter_class&gt;...&lt;/adapter_class&gt; &lt;param name="..."&gt;...&lt;/param&gt;&lt;/metadata_provider&gt;
 *   &lt;data_provider name="DEFAULT"&gt;...&lt;/data_provider&gt;
 *   &lt;data_provider name="LINKED" shared_adapter="SHARED"/&gt;
 * &lt;/adapters_conf&gt;
 * </pre>
 * A subfolder may also hold a shared adapter, in {@code shared_adapter.xml}:
 * {@code <shared_adapter_conf id="SHARED">} with a {@code metadata_provider} and a {@code data_provider}.
 * Each provider may name its class path in a {@code classpath} attribute.
 */
public class DefaultAdapterProvider implements XmlAdapterProvider {

    private static final String ADAPTER_SET_FILE = "adapters.xml";
    private static final String SHARED_ADAPTER_FILE = "shared_adapter.xml";

    /**
     * The arguments are not kept, which is why a subclass can pass null for both.
     */
    public DefaultAdapterProvider(ComponentContext context, ProxyLogger logger) {
    }

    /**
     * Whether the Adapter Set's adapters wait for remote adapters: a provider with a
     * {@code request_reply_port} parameter.
     */
    public static boolean isRemoteAdapter(Element element) {
        // Every child element is checked whatever its name, but only its direct param children;
        // the first param named request_reply_port returns true at once.
        for (Element provider : children(element, null)) {
            for (Element param : children(provider, "param")) {
                if (param.getAttribute("name").equals("request_reply_port")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean supportsAdapterSets() {
        return true;
    }

    public List<File> getAdapterSetFiles(File directory) {
        return filesNamed(directory, ADAPTER_SET_FILE);
    }

    public List<File> getSharedAdapterFiles(File directory) {
        return filesNamed(directory, SHARED_ADAPTER_FILE);
    }

    public Collection<Element> getAdapterSetElements(Document document) {
        return rootNamed(document, "adapters_conf");
    }

    public Collection<Element> getSharedAdapterElements(Document document) {
        return rootNamed(document, "shared_adapter_conf");
    }

    public ProviderDescriptor getAdapterSetDescriptor(Element element) throws ConfigException {
        // The set takes its name from the root's id, while its Metadata Adapter is described by
        // the metadata_provider child.
        return descriptor(id(element), required(element, "metadata_provider"));
    }

    public ProviderDescriptor getMetadataDescriptor(Element element) throws ConfigException {
        // Here the descriptor has a null name, so the error for a missing adapter_class names only
        // the element.
        return descriptor(null, required(element, "metadata_provider"));
    }

    public ProviderDescriptor getSharedAdapterDescriptor(Element element) throws ConfigException {
        // A shared adapter is named by its root id and described by its single data_provider, and
        // any further data_provider children are not read.
        return descriptor(id(element), required(element, "data_provider"));
    }

    public Set<ProviderDescriptor> getDataAdapterDescriptors(Element element) throws ConfigException {
        return dataProviders(element, false);
    }

    public Set<ProviderDescriptor> getLinkedAdapterDescriptors(Element element) throws ConfigException {
        return dataProviders(element, true);
    }

    public String getLinkedAdapterName(ProviderDescriptor descriptor) {
        // DOM returns an empty string when the attribute is absent, so a descriptor that is not
        // linked gives "".
        return descriptor.kind.getAttribute("shared_adapter");
    }

    private static Set<ProviderDescriptor> dataProviders(Element element, boolean linked) throws ConfigException {
        Set<ProviderDescriptor> descriptors = new HashSet<ProviderDescriptor>();
        for (Element provider : children(element, "data_provider")) {
            // The attribute's presence alone decides, so shared_adapter="" still counts as linked.
            if (provider.hasAttribute("shared_adapter") == linked) {
                String name = provider.getAttribute("name");
                // An unnamed provider is called DEFAULT, so one with no name and one named
                // "DEFAULT" get the same name.
                descriptors.add(descriptor(name.isEmpty() ? "DEFAULT" : name, provider));
            }
        }
        return descriptors;
    }

    private static ProviderDescriptor descriptor(String name, Element provider) throws ConfigException {
        // Only a linked provider may lack a class, since its class comes from the shared adapter
        // it names. For example, data_provider name="LINKED" shared_adapter="SHARED" passes with
        // no adapter_class.
        if (!provider.hasAttribute("shared_adapter") && ProviderDescriptor.classNameOf(provider) == null) {
            throw new ConfigException("No adapter_class in " + provider.getNodeName() + (name != null ? " " + name : ""));
        }
        String classPath = provider.getAttribute("classpath");
        // An absent or empty classpath attribute gives null rather than "".
        return new ProviderDescriptor(name, provider, classPath.isEmpty() ? null : classPath);
    }

    private static String id(Element element) throws ConfigException {
        // Surrounding spaces are trimmed, so id="  " counts as missing.
        String id = element.getAttribute("id").trim();
        if (id.isEmpty()) {
            throw new ConfigException("No id in " + element.getNodeName());
        }
        return id;
    }

    private static Element required(Element element, String name) throws ConfigException {
        Element child = ProviderDescriptor.child(element, name);
        if (child == null) {
            // The message uses the raw id attribute, which is blank when the element has none.
            throw new ConfigException("No " + name + " in " + element.getNodeName() + " " + element.getAttribute("id"));
        }
        return child;
    }

    private static List<Element> children(Element element, String name) {
        List<Element> children = new ArrayList<Element>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // A null name matches every element, and text and comment nodes are skipped. Only
            // direct children are listed, never deeper descendants.
            if (node instanceof Element && (name == null || node.getNodeName().equals(name))) {
                children.add((Element) node);
            }
        }
        return children;
    }

    private static Collection<Element> rootNamed(Document document, String name) {
        Element root = document.getDocumentElement();
        // A document whose root has another name yields an empty list rather than an error, so it
        // is simply skipped.
        return root != null && root.getNodeName().equals(name) ? Collections.singletonList(root) : Collections.<Element>emptyList();
    }

    private static List<File> filesNamed(File directory, String name) {
        List<File> files = new ArrayList<File>();
        // A null directory, or one that listFiles cannot read, yields an empty list.
        File[] folders = directory == null ? null : directory.listFiles(File::isDirectory);
        if (folders != null) {
            // Sorting by path keeps the order of the sets the same from one run to the next,
            // whatever order the file system lists them in.
            Arrays.sort(folders);
            for (File folder : folders) {
                File file = new File(folder, name);
                // Subfolders without the file, or holding a directory under that name, are
                // skipped.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return files;
    }
}
