/*
 * Tests how a Data Adapter whose class cannot be loaded fails. The dispatcher is built from an XML
 * element naming a class that is not expected to load, and it is given the registry. initializeAll
 * then throws a LoaderException that names the set and the adapter and wraps a
 * ClassNotFoundException. Starting the Adapter Set through the same dispatcher then fails with an
 * AdapterStartupException caused by an InitException.
 */
package com.soldanor.o.g.adapters;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.soldanor.init.InitException;
import com.soldanor.init.ProxyLogger;
import com.soldanor.metadata.DataSchema;
import com.soldanor.metadata.NotificationTask;
import com.soldanor.server.engine.AdapterStartupException;
import com.soldanor.server.engine.MetadataSource;

/**
 * A Data Adapter whose class is not found: the registry reports it by name, and its Adapter Set
 * then fails to start with the notifier's InitException.
 */
class NotifiersTest {

    @Test
    void aDataAdapterThatIsNotCreatedFailsItsStart() throws Exception {
        // The element gives only the adapter name and its class, and the class named here is not
        // expected to load.
        String xml = "<data_provider name=\"QUOTES\"><adapter_class>no.such.Adapter</adapter_class></data_provider>";
        Element kind = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        AdapterRegistry registry = new AdapterRegistry();
        DataSchema schema = DataSchema.forAdapterSet("DEMO", "QUOTES");
        // The dispatcher is passed the registry, which initializeAll below must then report as
        // failed.
        NotificationDispatcher dispatcher = new NotificationDispatcher(null, new ProviderDescriptor("QUOTES", kind, null), schema,
                new File("."), new DirectoryWatcher("DEMO", getClass().getClassLoader()), null, registry);

        LoaderException failure = assertThrows(LoaderException.class, registry::initializeAll);
        // The message must identify the adapter as set/adapter, here DEMO/QUOTES.
        assertTrue(failure.getMessage().contains("DEMO/QUOTES"), failure.getMessage());
        assertInstanceOf(ClassNotFoundException.class, failure.getCause());

        // The start task wraps the same dispatcher, so starting it fails on the adapter that could
        // not be created.
        NotificationTask task = new NotificationTask(dispatcher, new NotificationSink(null, null, "DEMO", true), schema);
        AdapterStartupException notStarted = assertThrows(AdapterStartupException.class,
                () -> MetadataSource.startAdapterSet(task, ProxyLogger.getLogger("test")));
        assertInstanceOf(InitException.class, notStarted.getCause());
    }
}
