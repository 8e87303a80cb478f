package com.soldanor.server;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import org.slf4j.LoggerFactory;

import com.soldanor.client.protocol.ProtocolDefinition;
import com.soldanor.client.protocol.ProtocolPlugins;
import com.soldanor.client.protocol.ProtocolRegistry;
import com.soldanor.client.protocol.ProtocolResources;
import com.soldanor.client.protocol.ProtocolSettings;
import com.soldanor.client.protocol.SessionServices;
import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentContext;
import com.soldanor.component.Kernel;
import com.soldanor.diff.DiffSettings;
import com.soldanor.diff.DeliveryComponent;
import com.soldanor.init.ConfigUtils;
import com.soldanor.init.Configuration;
import com.soldanor.init.ProxyLogger;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.jmx.Agent;
import com.soldanor.kext.providers.KextServices;
import com.soldanor.logback_bridge.ExtractClientFilterBridge;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.logback_bridge.RelativeFileAppenderBridge;
import com.soldanor.mpn.MpnController;
import com.soldanor.mpn.status_adapters.MpnMetadataProviderWrapper;
import com.soldanor.mpndb.HibernateConfigLoader;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.net.channel.ClientAddressChecker;
import com.soldanor.o.g.adapters.AdapterSetLoader;
import com.soldanor.server.engine.MetadataSource;
import com.soldanor.net.channel.ServerConfig;
import com.soldanor.net.channel.ConnectionHandler;
import com.soldanor.net.channel.SocketListener;
import com.soldanor.net.channel.selector.DispatchPools;
import com.soldanor.reflect.threading.StageType;
import com.soldanor.session.ServerSettings;
import com.soldanor.threading.scheduler.AbstractExecutorPool;
import com.soldanor.threading.scheduler.BoundedExecutor;
import com.soldanor.util.threading.PoolConfig;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

/**
 * The server's environment, and its start: {@code ServerEnvironment <configuration folder or file>}.
 * The configuration file is {@code server.properties} in the configuration folder when a folder is given.
 */
public class ServerEnvironment {

    private static final String DEFAULT_CONFIG_FILE = "server.properties";

    private static final List<AbstractExecutorPool> pools = new ArrayList<>();

    /** What the steps of the start close on stop, the last first. */
    private static final Deque<AutoCloseable> closers = new ArrayDeque<>();

    private static CountDownLatch stopped;

    private static ProxyLogger logger;

    /** The services of the kernel extension (KEXT) that the server runs with; null when it runs with none. */
    public static KextServices kextServices;

    /** The context in which the server's components and adapters are created. */
    static final ComponentContext componentContext = new ComponentContext();

    /** The Metadata Adapter of the adapter sets, which the MPN module wraps; null when none is loaded. */
    static MetadataProvider metadataProvider;

    /** The MPN module, once its store is open. */
    static MpnController mpnController;

    /** The JMX agent, whose Server bean the later steps attach their parts to; null when it failed. */
    static Agent jmx;

    public static void main(String[] args) throws Exception {
        start(args);
        Runtime.getRuntime().addShutdownHook(new Thread(ServerEnvironment::stop));
        awaitStop();
    }

    /**
     * Reads the configuration, starts the logging and creates the dispatch pools.
     */
    public static synchronized void start(String[] args) throws Exception {
        // 1. the command line and the configuration
        ServerConfig.setArguments(args);
        File config = new File("conf");
        for (String arg : args) {
            if (!arg.startsWith("-")) {
                config = new File(arg);
            }
        }
        Configuration.load(config.isDirectory() ? new File(config, DEFAULT_CONFIG_FILE) : config);
        File configFolder = new File(Configuration.getConfigFile()).getParentFile();

        // 2. the logging, with the server's parts of the logback plug-ins
        RelativeFileAppenderBridge.getMyInstance().setLsConfDir(configFolder.getPath());
        ExtractClientFilterBridge.getMyInstance().setService(new ClientAddressChecker());
        ProducerAppenderBridge.getMyInstance().setErrorListener((message, t) -> {
            // not through the logging, which would hand the error back to the failing client
            System.err.println(message);
            t.printStackTrace();
        });
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        context.reset();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        configurator.doConfigure(ConfigUtils.getConfigFile("logging_config", "logback.xml"));
        logger = ProxyLogger.getLogger("com.soldanor.server");
        logger.info("Starting the server with the configuration in " + Configuration.getConfigFile()
                + "; adapter sets in " + ConfigUtils.getConfigDirectory("adapters_dir", new File(configFolder, "adapters")));

        // 3. the dispatch pools
        int threads = Runtime.getRuntime().availableProcessors();
        for (StageType stage : new StageType[] {StageType.ACCEPT, StageType.EVENTS, StageType.SNAPSHOT, StageType.PUMP}) {
            pools.add(new BoundedExecutor(new PoolConfig(stage.name(), stage), threads, threads, null, null, null, logger));
        }
        pools.add((AbstractExecutorPool) DispatchPools.shared(logger));

        // 4. the KEXT services
        step("KEXT services", () -> Kernel.current = Kernel.load(Configuration.getSetting("kext_monitor_factory"),
                Configuration.getSetting("kext_mbean_factory")));
        // 5. the components: the update delivery on the events pool, and those that the client protocol
        // and the sessions look up once the components are complete
        step("Components", () -> {
            DiffSettings.current = new DiffSettings(pool(StageType.EVENTS));
            ComponentBase.initialize(componentContext, logger);
            ComponentBase.register(DeliveryComponent.class, componentContext);
            ComponentBase.register(ProtocolDefinition.class, componentContext);
            ComponentBase.register(ProtocolSettings.class, componentContext);
            ComponentBase.register(ProtocolRegistry.class, componentContext);
            ComponentBase.register(ProtocolResources.class, componentContext);
            ComponentBase.register(ProtocolPlugins.class, componentContext);
            ComponentBase.register(ServerSettings.class, componentContext);
            ComponentBase.register(SessionServices.class, componentContext);
            ComponentBase.verifyComplete();
        });
        // 6. the JMX agent
        jmx = null;
        step("JMX agent", () -> closeOnStop(jmx = Agent.start(pools, logger)));
        // 7. the adapter sets, with the server's monitoring Adapter Set
        metadataProvider = null;
        step("Adapter sets", () -> {
            AdapterSetLoader loader = new AdapterSetLoader(componentContext, pool(StageType.EVENTS), logger);
            loader.load();
            for (MetadataSource set : loader.getProviderSets().values()) {
                if (!set.isPassive() && metadataProvider == null) {
                    metadataProvider = set.getMetadataAdapter().getProvider();
                }
            }
            logger.info("Adapter sets started: " + loader.getProviderSets().keySet());
        });
        // 8. the MPN module: its store, the Metadata Adapter's wrapper, its executor; then the parsing
        // of the MPN requests and the APNs adapter, each a step of its own
        mpnController = null;
        step("MPN store", () -> {
            File mpnConfig = ConfigUtils.getConfigFile("mpn_config", "mpn/hibernate.cfg.xml");
            MpnDatabase database = new MpnDatabase(new HibernateConfigLoader(mpnConfig), mpnConfig.getParentFile());
            database.open();
            closeOnStop(database::close);
            logger.info("MPN store opened from " + mpnConfig);
            MpnMetadataProviderWrapper wrapper = new MpnMetadataProviderWrapper(metadataProvider);
            closeOnStop(wrapper);
            BoundedExecutor executor = new BoundedExecutor(new PoolConfig(StageType.MPN_EXECUTOR.name(),
                    StageType.MPN_EXECUTOR), threads, 1, null, null, null, logger);
            closeOnStop(executor::close);
            mpnController = new MpnController(database, wrapper, executor);
            if (jmx != null) {
                jmx.attach(executor);
                if (jmx.getServer() != null) {
                    jmx.getServer().attachMPNController(mpnController);
                }
            }
        });
        if (mpnController != null) {
            step("MPN request parsing", mpnController::startRequests);
            step("MPN APNs adapter", mpnController::startApns);
        }
        // 9. the listeners: each starts its accept loop once all are open
        step("Listeners", () -> {
            SocketListener.init(logger);
            List<ServerConfig> listeners = ServerConfig.configured();
            Semaphore done = new Semaphore(0);
            Semaphore ready = new Semaphore(0);
            for (ServerConfig listenerConfig : listeners) {
                SocketListener listener = new SocketListener(listenerConfig, logger);
                closeOnStop(listener::stop);
                listener.start2(done, ready, logger);
                if (jmx != null && jmx.getServer() != null) {
                    jmx.getServer().attachSocket(ConnectionHandler.of(listenerConfig));
                }
            }
            done.acquire(listeners.size());
            ready.release(listeners.size());
        });

        stopped = new CountDownLatch(1);
        logger.info("Server started, with " + pools.size() + " dispatch pools");
    }

    /**
     * @return the dispatch pool of the stage
     */
    static AbstractExecutorPool pool(StageType stage) {
        for (AbstractExecutorPool pool : pools) {
            if (pool.name.equals(stage.name())) {
                return pool;
            }
        }
        return null;
    }

    /**
     * A step of the start.
     */
    interface Step {
        void run() throws Throwable;
    }

    /**
     * Runs a step of the start; its failure is logged with its cause, and the start goes on.
     */
    static boolean step(String name, Step step) {
        try {
            step.run();
            logger.info(name + ": done");
            return true;
        } catch (Throwable t) {
            logger.error(name + ": failed: " + t, t);
            return false;
        }
    }

    /**
     * Has the stop close what a step of the start opened, before what earlier steps opened.
     */
    static void closeOnStop(AutoCloseable closer) {
        closers.push(closer);
    }

    /**
     * Waits until the server is stopped.
     */
    public static void awaitStop() throws InterruptedException {
        CountDownLatch latch;
        synchronized (ServerEnvironment.class) {
            latch = stopped;
        }
        latch.await();
    }

    /**
     * Stops the pools and ends the wait of the start.
     */
    public static synchronized void stop() {
        if (stopped == null || stopped.getCount() == 0) {
            return;
        }
        logger.info("Stopping the server");
        while (!closers.isEmpty()) {
            try {
                closers.pop().close();
            } catch (Exception e) {
                logger.warn("Error while stopping the server", e);
            }
        }
        for (AbstractExecutorPool pool : pools) {
            pool.close();
        }
        pools.clear();
        logger.info("Server stopped");
        stopped.countDown();
    }
}
