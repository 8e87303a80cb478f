/*
 * Loads and starts the server's adapter sets: an internal metadata set, an optional built-in set,
 * any shared adapters, and the sets described in configuration files. load drives the whole
 * sequence. Its helpers fill two maps: providerSets, which holds one MetadataSource per set name,
 * and adapterSets, which holds NotificationTask entries that later sets can attach. Class loading
 * uses a tree of DirectoryWatcher instances, and each set gets child watchers rooted at its own
 * configuration directory. Message and name constants are resolved through decode, which reads the
 * tables built by the static initializer.
 */
package com.soldanor.o.g.adapters;

import com.soldanor.builtin.BuiltinAdapterException;
import com.soldanor.builtin.BuiltinAdapters;
import com.soldanor.init.ClassLoaders;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.init.ConfigException;
import com.soldanor.init.ConfigUtils;
import com.soldanor.init.ProxyLogger;
import com.soldanor.init.XmlUtils;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProvider;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.internal.InternalMetadataProvider;
import com.soldanor.logging.LogDataProvider;
import com.soldanor.kext.KextLogger;
import com.soldanor.kext.KextLoggingServices;
import com.soldanor.kext.providers.KextProviderConfHelper;
import com.soldanor.component.ComponentContext;
import com.soldanor.server.ServerEnvironment;
import com.soldanor.server.engine.AdapterActivationException;
import com.soldanor.server.engine.AdapterStartupException;
import com.soldanor.metadata.DataSchema;
import com.soldanor.server.engine.DataSchemaUtils;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.server.engine.MetadataSource;
import com.soldanor.metadata.NotificationTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Uses the inherited members sharedWatcher, listener, builtinAdapterName and builtinAdapterAlias
 * alongside its own fields.
 */
public class AdapterSetLoader extends AbstractAdapterLoader
{
	/**
	 * Chosen once in the constructor. Its type decides whether shared adapter files and linked
	 * adapters are read, which happens only for an XmlAdapterProvider.
	 */
	private final AdapterProvider provider;
	private final ProxyLogger logger;
	/**
	 * Cached result of provider.supportsAdapterSets(). When it is false, adapterWatcher is null,
	 * so every use of that watcher sits behind this flag, the throw in loadAdapterSet or the
	 * assert in createAdapterSet.
	 */
	private final boolean providerConfigured;
	private final DirectoryWatcher adapterWatcher;
	/**
	 * Parent for the notification-side watcher of system-kind sets; it is backed by the JVM system
	 * class loader.
	 */
	private final DirectoryWatcher clientWatcher;
	/**
	 * Parent for the adapter-side watcher of system-kind sets; it is backed by the server's parent
	 * class loader.
	 */
	private final DirectoryWatcher systemWatcher;

	/**
	 * Maps set name to metadata source. It holds the internal set, the default set when built-ins
	 * are enabled, and every configured set. loadDataAdapterFiles checks a name is free here
	 * before each put.
	 */
	private final Map<String, MetadataSource> providerSets = new HashMap<String, MetadataSource>();
	/**
	 * Maps names to tasks that sets attach rather than own: the built-in data adapter and each
	 * shared adapter. A configured set may not reuse any of these names.
	 */
	private final Map<String, NotificationTask> adapterSets = new HashMap<String, NotificationTask>();

	/**
	 * One entry per string constant, filled once by the static initializer and read only by
	 * decode.
	 */
	private static final String[] encodedStrings;
	/**
	 * Lazy cache parallel to encodedStrings; a null slot means that constant has not been resolved
	 * yet.
	 */
	private static final String[] decodedStrings;

	/**
	 * Splits two packed sources into segments and passes each to decodeSegment with that source's
	 * seed. After each segment, the character that follows it gives the length of the next one.
	 * Sixty-two slots are allocated, and decode's computed index must fall inside them.
	 */
	static
	{
		final String[] strings = new String[62];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int segmentLength = 14;
		int position = -1;
		int seed = 82;
		boolean lastBlob = false;

		// each segment is prefixed by its length, except the first one of a blob
		while (true)
		{
			// position starts at -1, so this increment lands on 0 for a source's first segment;
			// for later segments it steps past the length character just read.
			position++;
			strings[count++] = decodeSegment(blob.substring(position, position + segmentLength), seed);
			position += segmentLength;

			if (position < blobLength)
			{
				// The length is the character's numeric value, so one character can encode lengths
				// up to 65535.
				segmentLength = blob.charAt(position);
				continue;
			}

			// The flag is set before the reset, so the second source is read exactly once and the
			// loop exits when it runs out.
			if (lastBlob)
				break;

			lastBlob = true;
			blob = "";
			blobLength = "".length();
			segmentLength = 7;
			position = -1;
			seed = 109;
		}

		encodedStrings = strings;
		decodedStrings = new String[62];
	}

	/**
	 * Uses the extension services' configuration helper when those services exist and return one.
	 * Otherwise it falls back to the default provider built from the same context and logger.
	 */
	public AdapterSetLoader(final ComponentContext context, final AbstractDispatchPool dispatchPool, final ProxyLogger logger)
	{
		super(context, dispatchPool, logger);

		this.logger = logger;

		KextProviderConfHelper providerConfHelper = null;

		if (ServerEnvironment.kextServices != null)
		{
			final KextLogger kextLogger = KextLoggingServices.getLogger(logger);
			providerConfHelper = ServerEnvironment.kextServices.getProviderConfHelper(ConfigUtils.getProviderConfigRoot(), kextLogger);
		}

		if (providerConfHelper != null)
		{
			provider = new ConfiguredAdapterProvider(providerConfHelper);
		}
		else
		{
			provider = new DefaultAdapterProvider(context, logger);
		}

		providerConfigured = provider.supportsAdapterSets();

		if (providerConfigured)
		{
			adapterWatcher = new DirectoryWatcher(decode(-31583, 29520), ClassLoaders.getAdaptersParent());
		}
		else
		{
			adapterWatcher = null;
		}

		// The client and system watchers are always created, unlike adapterWatcher, so load's
		// diagnostics only need hasOpenFiles checks for them.
		clientWatcher = new DirectoryWatcher(decode(-31568, 2067), ClassLoader.getSystemClassLoader());
		systemWatcher = new DirectoryWatcher(decode(-31575, -10358), ClassLoaders.getServerParent());
	}

	/**
	 * Returns the field itself rather than a copy, so callers see later additions and can modify
	 * it.
	 */
	public Map<String, MetadataSource> getProviderSets()
	{
		return providerSets;
	}

	/**
	 * Also returns the live map; adapterSetsOf exposes the same object.
	 */
	public Map<String, NotificationTask> getAdapterSets()
	{
		return adapterSets;
	}

	/**
	 * The order of steps matters. The metadata adapter and built-in entries go in first. Shared
	 * adapters load before adapter set files, because linkExistingAdapter and the name-clash
	 * checks look them up in adapterSets. Nothing starts until every file has been read. Any
	 * failure is rethrown unchanged after optional debug output about the watchers.
	 */
	public void load() throws AdapterException, MetadataProviderException, DataProviderException, ConfigException, IOException, AdapterActivationException, AdapterStartupException
	{
		boolean started = false;

		try
		{
			if (providerConfigured)
			{
				// Only providers that support adapter sets give adapterWatcher this root; child
				// watchers created later hang under it.
				final File adapters = ConfigUtils.getConfigFile(decode(-31555, 9755), decode(-31607, 7089));

				try
				{
					adapterWatcher.addRoot(adapters);
				}
				catch (final MalformedURLException e)
				{
					logger.error(decode(-31602, -4095), e);
					// The MalformedURLException is logged with its stack trace, but the new
					// AdapterException carries only a message.
					throw new AdapterException(decode(-31600, 24462));
				}
			}

			// A single registry is shared by every set and shared adapter built in this call;
			// startAdapters initializes all of it at once.
			final AdapterRegistry registry = new AdapterRegistry();
			loadMetadataAdapter();

			// This is the same check loadAdapterSet uses before attaching the built-in task, which
			// keeps its assert parent != null true.
			if (BuiltinAdapters.isEnabled())
			{
				registerDefaultAdapter();
				loadDataAdapter();
			}

			logger.debug(decode(-31601, -10595));
			final File selector = ConfigUtils.getConfigDirectory(decode(-31580, 4698), (File) null);
			// The adapter set files are listed here but processed only after the shared adapter
			// files.
			final List<File> configFiles = provider.getAdapterSetFiles(selector);

			// Only the XML provider has shared adapter files; other providers go straight to the
			// adapter set files.
			if (provider instanceof XmlAdapterProvider)
			{
				final List<File> adaptersFiles = ((XmlAdapterProvider) provider).getSharedAdapterFiles(selector);
				loadXmlAdapters(adaptersFiles, registry);
			}

			loadDataAdapterFiles(configFiles, registry);

			startAdapters(registry);

			started = true;
		}
		catch (final Throwable e)
		{
			if (logger.isDebugEnabled())
			{
				if (started)
				{
					logger.debug(decode(-31595, -32477));
				}
				else
				{
					logger.debug(decode(-31611, -23620));
				}

				if (providerConfigured)
				{
					logger.debug(decode(-31593, -30219) + adapterWatcher.describe());
					adapterWatcher.logOpenFiles(logger, decode(-31582, 16174));
				}

				if (clientWatcher.hasOpenFiles())
				{
					logger.debug(decode(-31593, -30219) + clientWatcher.describe());
					clientWatcher.logOpenFiles(logger, decode(-31582, 16174));
				}

				if (systemWatcher.hasOpenFiles())
				{
					logger.debug(decode(-31593, -30219) + systemWatcher.describe());
					systemWatcher.logOpenFiles(logger, decode(-31582, 16174));
				}

				// When adapter sets are supported, the shared watcher is described even if it has
				// no open files.
				if (providerConfigured || sharedWatcher.hasOpenFiles())
				{
					logger.debug(decode(-31593, -30219) + sharedWatcher.describe());
					sharedWatcher.logOpenFiles(logger, decode(-31582, 16174));
				}
			}

			throw e;
		}

		// After a successful load, the same watcher diagnostics are repeated, at debug level only.
		if (logger.isDebugEnabled())
		{
			if (started)
			{
				logger.debug(decode(-31598, -11663));
			}
			else
			{
				logger.debug(decode(-31576, -15106));
			}

			if (providerConfigured)
			{
				logger.debug(decode(-31556, 18061) + adapterWatcher.describe());
				adapterWatcher.logOpenFiles(logger, decode(-31577, 11614));
			}

			if (clientWatcher.hasOpenFiles())
			{
				logger.debug(decode(-31593, -30219) + clientWatcher.describe());
				clientWatcher.logOpenFiles(logger, decode(-31582, 16174));
			}

			if (systemWatcher.hasOpenFiles())
			{
				logger.debug(decode(-31593, -30219) + systemWatcher.describe());
				systemWatcher.logOpenFiles(logger, decode(-31582, 16174));
			}

			if (providerConfigured || sharedWatcher.hasOpenFiles())
			{
				logger.debug(decode(-31593, -30219) + sharedWatcher.describe());
				sharedWatcher.logOpenFiles(logger, decode(-31582, 16174));
			}
		}

		logger.debug(decode(-31558, 4970));
	}

	/**
	 * Builds the internal set: an InternalMetadataProvider wrapped in a NotificationSink, plus one
	 * dispatcher backed by a LogDataProvider. Each provider is registered before its init call,
	 * which receives an empty parameter map or nulls. Only runtime exceptions and errors are
	 * wrapped in AdapterException; checked exceptions from init pass through as declared.
	 */
	private void loadMetadataAdapter() throws MetadataProviderException, DataProviderException, AdapterException
	{
		logger.debug(decode(-31573, -9914));

		try
		{
			final MetadataSource metaSource = new MetadataSource(true);

			final MetadataProvider metadataProvider = new InternalMetadataProvider();

			final String name = decode(-31614, 8057);
			final ItemKey key = ItemKey.of(name);
			metaSource.setMetadataAdapter(new NotificationSink(this, metadataProvider, name, true), key);

			logger.debug(decode(-31570, 14060));
			metadataProvider.init(new HashMap<String, Object>(), null);

			final DataProvider dataProvider = new LogDataProvider(decode(-31592, -24737));
			final String dataAdapterName = decode(-31581, -11183);
			// The schema reads metaSource.getName(), so it must come after setMetadataAdapter
			// above. It combines the set name with the data adapter name.
			final DataSchema schema = DataSchema.forAdapterSet(metaSource.getName(), dataAdapterName);
			final NotificationDispatcher dispatcher = new NotificationDispatcher(this, dataProvider, schema.toString(), listener);
			metaSource.addDataAdapter(dispatcher, schema);

			logger.debug(decode(-31578, -1933));
			dataProvider.init(null, null);

			// Stored under the same name used for the metadata key; put replaces any earlier entry
			// without a check.
			providerSets.put(name, metaSource);
		}
		catch (final RuntimeException | Error e)
		{
			logger.error(decode(-31604, -17734), e);
			throw new AdapterException(decode(-31562, 3800), e);
		}
	}

	/**
	 * Adds a set whose NotificationSink has no metadata provider and which gets no data adapter,
	 * so there is nothing to initialize. Because it is keyed in providerSets, a configured set
	 * using the same name is rejected later.
	 */
	private void registerDefaultAdapter()
	{
		final MetadataSource metaSource = new MetadataSource(true);

		final String name = decode(-31590, -2418);
		final ItemKey key = ItemKey.of(name);
		metaSource.setMetadataAdapter(new NotificationSink(this, null, name, true), key);

		providerSets.put(name, metaSource);
	}

	/**
	 * Creates and initializes the built-in metadata and data providers. It packages them with
	 * their schema into one NotificationTask under builtinAdapterName. The task goes into
	 * adapterSets, not providerSets, so it starts through MetadataSource.startAdapterSet and can
	 * be attached to each configured set. Failures specific to the built-in providers are logged
	 * and wrapped separately from other runtime exceptions and errors.
	 */
	private void loadDataAdapter() throws MetadataProviderException, DataProviderException, AdapterException
	{
		logger.debug(decode(-31579, 10021));

		try
		{
			final MetadataProvider metaProvider = BuiltinAdapters.createMetadataProvider();
			final String name = builtinAdapterName;
			final NotificationSink controller = new NotificationSink(this, metaProvider, name, false);

			logger.debug(decode(-31553, 8141));
			metaProvider.init(new HashMap<String, Object>(), null);

			final DataProvider dataProvider = BuiltinAdapters.createDataProvider();
			final DataSchema schema = DataSchema.forName(name);
			final NotificationDispatcher dispatcher = new NotificationDispatcher(this, dataProvider, schema.toString(), listener);

			logger.debug(decode(-31597, -27250));
			dataProvider.init(null, null);

			final NotificationTask task = new NotificationTask(dispatcher, controller, schema);

			// Only checked when assertions are enabled; with them off, a second call would replace
			// the task silently.
			assert !adapterSets.containsKey(name);
			adapterSets.put(name, task);
		}
		catch (final BuiltinAdapterException e)
		{
			logger.error(decode(-31591, -7085), e);
			throw new AdapterException(decode(-31559, 9291), e);
		}
		catch (final RuntimeException | Error e)
		{
			logger.error(decode(-31565, 26207), e);
			throw new AdapterException(decode(-31569, -31469), e);
		}
	}

	/**
	 * Parses each shared adapter file and turns every shared adapter element into a
	 * NotificationTask via createAdapterSet, recording it under the adapter's name. A name already
	 * present in adapterSets, including the built-in one, aborts with ConfigException. A runtime
	 * failure is logged with the file's canonical path and wrapped, which stops processing of the
	 * remaining files.
	 */
	private void loadXmlAdapters(final List<File> adaptersFiles, final AdapterRegistry registry) throws ConfigException, IOException, AdapterException
	{
		final XmlAdapterProvider xmlProvider = (XmlAdapterProvider) provider;

		for (final File currentFile : adaptersFiles)
		{
			logger.debug(decode(-31571, 1560) + currentFile.getAbsolutePath());

			try
			{
				final Document document = XmlUtils.parseXml(XmlUtils.readFile(currentFile), logger);

				final Iterator<?> elements = xmlProvider.getSharedAdapterElements(document).iterator();

						while (elements.hasNext())
						{
							final Element element = (Element) elements.next();
							// Each element yields two descriptors. The metadata one is expected to
							// be unnamed, because createAdapterSet gives it the shared adapter's
							// name.
							final ProviderDescriptor metaDescriptor = xmlProvider.getMetadataDescriptor(element);
							final ProviderDescriptor adapterDescriptor = xmlProvider.getSharedAdapterDescriptor(element);

							if (adapterSets.containsKey(adapterDescriptor.name))
							throw new ConfigException(decode(-31586, -13075) + adapterDescriptor.name);

							assert metaDescriptor.name == null;

							final NotificationTask notificationUnit = createAdapterSet(registry, currentFile, metaDescriptor, adapterDescriptor);

							adapterSets.put(adapterDescriptor.name, notificationUnit);

							logger.debug(decode(-31574, 32347) + adapterDescriptor.name);
						}
			}
			catch (final RuntimeException | Error e)
			{
				logger.error(decode(-31594, 26770) + currentFile.getCanonicalPath(), e);
				throw new AdapterException(decode(-31613, 16029), e);
			}
		}
	}

	/**
	 * Parses each adapter set file and builds every set element through an AdapterSetBuilder bound
	 * to the shared registry. The file's parent directory becomes the set's root. A set's
	 * MetadataSource is stored only after loadAdapterSet returns, so a set that fails there gets
	 * no providerSets entry. Runtime failures are wrapped together with the file's canonical path.
	 */
	private void loadDataAdapterFiles(final List<File> metaFiles, final AdapterRegistry registry) throws ConfigException, IOException, AdapterException
	{
		for (final File currentFile : metaFiles)
		{
			logger.debug(decode(-31584, -26255) + currentFile.getAbsolutePath());

			try
			{
				final Document document = XmlUtils.parseXml(XmlUtils.readFile(currentFile), logger);

				final Iterator<?> elements = provider.getAdapterSetElements(document).iterator();

						while (elements.hasNext())
						{
							final Element element = (Element) elements.next();
							final ProviderDescriptor setDescriptor = provider.getAdapterSetDescriptor(element);
							final Set<ProviderDescriptor> metaDescriptors = provider.getDataAdapterDescriptors(element);
							final Set<ProviderDescriptor> itemDescriptors;

							if (provider instanceof XmlAdapterProvider)
							{
								final XmlAdapterProvider xmlProvider = (XmlAdapterProvider) provider;
								// Linked descriptors come only from the XML provider. For other
								// providers the set stays empty, so linkExistingAdapter and its
								// cast are never reached.
								itemDescriptors = xmlProvider.getLinkedAdapterDescriptors(element);
							}
							else
							{
								itemDescriptors = new HashSet<ProviderDescriptor>();
							}

							// Read directly from the element, so it is taken even when the
							// provider is not the default one.
							final boolean remoteAdapter = DefaultAdapterProvider.isRemoteAdapter(element);

							// A set with no data adapters but one linked adapter passes this
							// check; a set with neither is rejected.
							if (metaDescriptors.isEmpty() && itemDescriptors.isEmpty())
							throw new ConfigException(decode(-31567, -14429) + setDescriptor.name);

							if (providerSets.containsKey(setDescriptor.name))
							throw new ConfigException(decode(-31605, 28391) + setDescriptor.name);

							// Also stops a set from taking the name of a shared adapter or of the
							// built-in task.
							if (adapterSets.containsKey(setDescriptor.name))
							throw new ConfigException(decode(-31560, -8829) + setDescriptor.name + decode(-31610, 4774));

							final AdapterSetBuilder builder = AdapterSetBuilder.create(setDescriptor.name, registry, remoteAdapter);
							// Gets the directory that holds the file, not the file itself, as the
							// root for its watchers and class paths.
							loadAdapterSet(builder, currentFile.getParentFile(), setDescriptor, metaDescriptors, itemDescriptors);

							providerSets.put(setDescriptor.name, builder.getMetadataSource());

							logger.debug(decode(-31566, 19171) + setDescriptor.name);
						}
			}
			catch (final RuntimeException | Error e)
			{
				logger.error(decode(-31603, 30404) + currentFile.getCanonicalPath(), e);
				throw new AdapterException(decode(-31561, 17950), e);
			}
		}
	}

	/**
	 * Logs a warning when no set in providerSets is active. It then initializes the registry,
	 * starts every metadata source, and finally starts every task in adapterSets. Iteration
	 * follows HashMap order, so no start order among sets is guaranteed. A LoaderException is
	 * logged with its own message and replaced by an AdapterException that keeps only its cause.
	 */
	private void startAdapters(final AdapterRegistry registry) throws AdapterException, AdapterActivationException, AdapterStartupException
	{
		boolean active = false;

		logger.debug(decode(-31557, 30703));

		for (final MetadataSource providerSet : providerSets.values())
		{
			// Stops at the first non-passive set. With an empty map, active stays false and the
			// warning is logged.
			active = active || !providerSet.isPassive();

			if (active)
			break;
		}

		if (!active)
		{
			logger.warn(decode(-31588, -25964));
		}

		try
		{
			// Every registered component is initialized here before any start call below runs.
			registry.initializeAll();
		}
		catch (final LoaderException e)
		{
			logger.error(e.getMessage(), e.getCause());
			throw new AdapterException(decode(-31599, -17961), e.getCause());
		}

		for (final MetadataSource providerSet : providerSets.values())
		providerSet.start(logger);

		for (final NotificationTask adapterSet : adapterSets.values())
			MetadataSource.startAdapterSet(adapterSet, logger);
	}

	/**
	 * Picks the watchers for one set by the metadata descriptor's kind. A system kind gets an
	 * adapter watcher under systemWatcher and a notification watcher under clientWatcher. Any
	 * other kind gets only an adapter watcher under adapterWatcher, or is refused when adapter
	 * sets are unsupported. Registration then runs in order: metadata adapter, data adapters,
	 * linked adapters, and finally the built-in alias when built-ins are enabled.
	 */
	private void loadAdapterSet(final AdapterSetBuilder builder, final File configFile, final ProviderDescriptor metaDescriptor, final Set<ProviderDescriptor> metadataDescriptors, final Set<ProviderDescriptor> itemDescriptors) throws ConfigException,
			AdapterException
	{
		final boolean systemModule = DataSchemaUtils.isSystemKind(metaDescriptor.kind);
		final DirectoryWatcher adapterLoader;
		final DirectoryWatcher notificationLoader;

		if (systemModule)
		{
			adapterLoader = new DirectoryWatcher(metaDescriptor.name + decode(-31596, -29929), systemWatcher);
			notificationLoader = new DirectoryWatcher(metaDescriptor.name + decode(-31564, -15511), clientWatcher);
		}
		else if (providerConfigured)
		{
			adapterLoader = new DirectoryWatcher(metaDescriptor.name + decode(-31609, -32697), adapterWatcher);
			notificationLoader = null;
		}
		else throw new AdapterException(decode(-31585, 27557));

		try
		{
			// Both watchers get the set's directory as a root before any class path entry is added
			// to them.
			adapterLoader.addRoot(configFile);

			if (notificationLoader != null)
				notificationLoader.addRoot(configFile);

			if (BuiltinAdapters.isEnabled())
			{
				// With built-ins enabled, the metadata adapter is a NotificationWithTable instead
				// of a NotificationSink; the two register methods are otherwise identical.
				registerItemWithTable(builder, configFile, adapterLoader, notificationLoader, metaDescriptor);
			}
			else
			{
				registerItem(builder, configFile, adapterLoader, notificationLoader, metaDescriptor);
			}

			for (final ProviderDescriptor itemDescriptor : metadataDescriptors)
			registerItemGroup(builder, configFile, adapterLoader, notificationLoader, itemDescriptor);

			// Linked adapters are attached after the set's own data adapters, so the alias check
			// below sees both.
			for (final ProviderDescriptor descriptor : itemDescriptors)
			linkExistingAdapter(builder, descriptor);
		}
		catch (final MalformedURLException e)
		{
			logger.error(decode(-31563, 16093) + metaDescriptor.name, e);
			// As in load, the log keeps the exception but the thrown AdapterException only names
			// the set.
			throw new AdapterException(decode(-31587, -11818) + metaDescriptor.name);
		}

		if (BuiltinAdapters.isEnabled())
		{
			final NotificationTask parent = adapterSets.get(builtinAdapterName);
			final String adapterName = builtinAdapterAlias;
			assert parent != null;

			// If a set already has an adapter under the alias name, it fails here with
			// ConfigException rather than having that adapter replaced.
			if (builder.getMetadataSource().containsAdapter(adapterName))
			{
				throw new ConfigException(decode(-31608, 26363) + adapterName + decode(-31606, -21314));
			}

			builder.attachAdapter(adapterName, parent);
		}
	}

	/**
	 * Builds one shared adapter's task. A single watcher under adapterWatcher, rooted at the
	 * file's directory, receives the class paths of both descriptors. That watcher serves both the
	 * NotificationSink and the NotificationDispatcher, and neither gets a notification watcher.
	 * The schema is keyed by the adapter name alone, whereas set data adapters combine the set
	 * name with their own.
	 */
	private NotificationTask createAdapterSet(final AdapterRegistry registry, final File configFile, final ProviderDescriptor metadataDescriptor, final ProviderDescriptor adapterDescriptor) throws ConfigException, MalformedURLException
	{
		// adapterWatcher is null unless adapter sets are supported; the assert records that it
		// must exist here.
		assert providerConfigured;

		final DirectoryWatcher adapterLoader = new DirectoryWatcher(adapterDescriptor.name + decode(-31589, 5155), adapterWatcher);
		final File adapterSetRoot = configFile.getParentFile();

		adapterLoader.addRoot(adapterSetRoot);
		AdapterFiles.addClassPath(metadataDescriptor.classPath, adapterSetRoot, adapterLoader);

		assert metadataDescriptor.name == null;

		// the metadata side takes the adapter set name, keeping the metadata descriptor's kind and class path
		final ProviderDescriptor internalDescriptor = new ProviderDescriptor(adapterDescriptor.name, metadataDescriptor.kind, metadataDescriptor.classPath);
		final NotificationSink metaSink = new NotificationSink(this, internalDescriptor, adapterSetRoot, adapterLoader, null, registry);

		AdapterFiles.addClassPath(adapterDescriptor.classPath, adapterSetRoot, adapterLoader);

		final DataSchema schema = DataSchema.forName(adapterDescriptor.name);
		final NotificationDispatcher notificationUnit = new NotificationDispatcher(this, adapterDescriptor, schema, adapterSetRoot, adapterLoader, null, registry);

		return new NotificationTask(notificationUnit, metaSink, schema);
	}

	/**
	 * Adds the descriptor's class path to the adapter watcher and, for system sets, to the
	 * notification watcher too. It then registers a NotificationSink as the set's metadata adapter
	 * under a key built from the descriptor name.
	 */
	private void registerItem(final AdapterSetBuilder builder, final File configFile, final DirectoryWatcher adapterLoader, final DirectoryWatcher notificationLoader, final ProviderDescriptor itemDescriptor)
			throws ConfigException, MalformedURLException
	{
		AdapterFiles.addClassPath(itemDescriptor.classPath, configFile, adapterLoader);

		if (notificationLoader != null)
			AdapterFiles.addClassPath(itemDescriptor.classPath, configFile, notificationLoader);

		final ItemKey key = ItemKey.of(itemDescriptor.name);
		builder.registerMetadataAdapter(new NotificationSink(this, itemDescriptor, configFile, adapterLoader, notificationLoader, builder.getMetadataRegistry()), key);
	}

	/**
	 * Same steps as registerItem, but registers a NotificationWithTable; loadAdapterSet uses it
	 * when built-ins are enabled.
	 */
	private void registerItemWithTable(final AdapterSetBuilder builder, final File configFile, final DirectoryWatcher adapterLoader, final DirectoryWatcher notificationLoader, final ProviderDescriptor itemDescriptor)
			throws ConfigException, MalformedURLException
	{
		AdapterFiles.addClassPath(itemDescriptor.classPath, configFile, adapterLoader);

		if (notificationLoader != null)
			AdapterFiles.addClassPath(itemDescriptor.classPath, configFile, notificationLoader);

		final ItemKey key = ItemKey.of(itemDescriptor.name);
		builder.registerMetadataAdapter(new NotificationWithTable(this, itemDescriptor, configFile, adapterLoader, notificationLoader, builder.getMetadataRegistry()), key);
	}

	/**
	 * Resolves the descriptor to a shared adapter name and attaches that existing task under the
	 * descriptor's own name. The task must already be in adapterSets, which holds because load
	 * reads the shared files first. As a result, one task instance can serve several sets.
	 */
	private void linkExistingAdapter(final AdapterSetBuilder builder, final ProviderDescriptor itemDescriptor) throws ConfigException
	{
		final XmlAdapterProvider xmlProvider = (XmlAdapterProvider) provider;
		final String adapterName = xmlProvider.getLinkedAdapterName(itemDescriptor);

		if (!adapterSets.containsKey(adapterName))
		throw new ConfigException(decode(-31572, -2120) + adapterName);

		logger.debug(decode(-31612, 27660) + itemDescriptor.name + decode(-31554, -2950) + adapterName);

		final NotificationTask notificationUnit = adapterSets.get(adapterName);

		builder.attachAdapter(itemDescriptor.name, notificationUnit);
	}

	/**
	 * Registers one data adapter in the set. Class paths go to both watchers when present. The
	 * schema combines the set name with the adapter's name, so it depends on both.
	 */
	private void registerItemGroup(final AdapterSetBuilder builder, final File configFile, final DirectoryWatcher adapterLoader, final DirectoryWatcher notificationLoader, final ProviderDescriptor groupDescriptor)
			throws ConfigException, MalformedURLException
	{
		AdapterFiles.addClassPath(groupDescriptor.classPath, configFile, adapterLoader);

		if (notificationLoader != null)
			AdapterFiles.addClassPath(groupDescriptor.classPath, configFile, notificationLoader);

		final DataSchema schema = DataSchema.forAdapterSet(builder.getSetName(), groupDescriptor.name);
		builder.registerDataAdapter(new NotificationDispatcher(this, groupDescriptor, schema, configFile, adapterLoader, notificationLoader, builder.getDataRegistry()), schema);
	}

	/**
	 * Package-level static access to the live adapterSets map, returned as a raw Map without
	 * copying.
	 */
	static Map adapterSetsOf(final AdapterSetLoader loader)
	{
		return loader.adapterSets;
	}

	// XORs every character of a segment with the seed and a 7-step rolling mask
	private static String decodeSegment(final String segment, final int seed)
	{
		// Each character's mask depends only on its index modulo 7 and the seed. For example, with
		// seed 82, indexes 2 and 9 both use 82 ^ 43 = 121. The do-while body runs before the
		// length test, so the segment must contain at least one character.
		final char[] chars = segment.toCharArray();
		int index = 0;

		do
		{
			final int mask;

			switch (index % 7)
			{
				case 0: mask = 59; break;
				case 1: mask = 15; break;
				case 2: mask = 43; break;
				case 3: mask = 9; break;
				case 4: mask = 120; break;
				case 5: mask = 9; break;
				default: mask = 106; break;
			}

			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		}
		while (index < chars.length);

		return new String(chars).intern();
	}

	// resolves a string constant by its encoded index, decoding it with the given key on first use
	private static String decode(final int id, final int key)
	{
		// For example, id -31583 is 0xFFFF84A1 as an int; XOR with 0xFFFF84BE gives 0x1F, so it
		// reads slot 31. Every id must map below 62 to stay inside both tables.
		final int index = (id ^ 0xffff84be) & 0xffff;

		if (decodedStrings[index] == null)
		{
			final char[] chars = encodedStrings[index].toCharArray();
			final int offset;

			// The offset comes from a fixed 256-entry table indexed by the low byte of the stored
			// first character.
			switch (chars[0] & 0xff)
			{
				case 0: offset = 63; break;
				case 1: offset = 4; break;
				case 2: offset = 40; break;
				case 3: offset = 247; break;
				case 4: offset = 7; break;
				case 5: offset = 154; break;
				case 6: offset = 98; break;
				case 7: offset = 155; break;
				case 8: offset = 116; break;
				case 9: offset = 212; break;
				case 10: offset = 196; break;
				case 11: offset = 236; break;
				case 12: offset = 174; break;
				case 13: offset = 185; break;
				case 14: offset = 182; break;
				case 15: offset = 156; break;
				case 16: offset = 96; break;
				case 17: offset = 80; break;
				case 18: offset = 111; break;
				case 19: offset = 3; break;
				case 20: offset = 146; break;
				case 21: offset = 187; break;
				case 22: offset = 193; break;
				case 23: offset = 32; break;
				case 24: offset = 48; break;
				case 25: offset = 137; break;
				case 26: offset = 29; break;
				case 27: offset = 30; break;
				case 28: offset = 195; break;
				case 29: offset = 85; break;
				case 30: offset = 18; break;
				case 31: offset = 72; break;
				case 32: offset = 240; break;
				case 33: offset = 122; break;
				case 34: offset = 16; break;
				case 35: offset = 220; break;
				case 36: offset = 135; break;
				case 37: offset = 41; break;
				case 38: offset = 178; break;
				case 39: offset = 23; break;
				case 40: offset = 79; break;
				case 41: offset = 45; break;
				case 42: offset = 12; break;
				case 43: offset = 19; break;
				case 44: offset = 24; break;
				case 45: offset = 158; break;
				case 46: offset = 109; break;
				case 47: offset = 67; break;
				case 48: offset = 143; break;
				case 49: offset = 128; break;
				case 50: offset = 219; break;
				case 51: offset = 58; break;
				case 52: offset = 166; break;
				case 53: offset = 112; break;
				case 54: offset = 78; break;
				case 55: offset = 163; break;
				case 56: offset = 167; break;
				case 57: offset = 120; break;
				case 58: offset = 42; break;
				case 59: offset = 200; break;
				case 60: offset = 127; break;
				case 61: offset = 244; break;
				case 62: offset = 226; break;
				case 63: offset = 126; break;
				case 64: offset = 217; break;
				case 65: offset = 194; break;
				case 66: offset = 6; break;
				case 67: offset = 251; break;
				case 68: offset = 21; break;
				case 69: offset = 173; break;
				case 70: offset = 123; break;
				case 71: offset = 157; break;
				case 72: offset = 86; break;
				case 73: offset = 159; break;
				case 74: offset = 66; break;
				case 75: offset = 93; break;
				case 76: offset = 43; break;
				case 77: offset = 69; break;
				case 78: offset = 59; break;
				case 79: offset = 130; break;
				case 80: offset = 70; break;
				case 81: offset = 144; break;
				case 82: offset = 51; break;
				case 83: offset = 82; break;
				case 84: offset = 131; break;
				case 85: offset = 197; break;
				case 86: offset = 222; break;
				case 87: offset = 138; break;
				case 88: offset = 189; break;
				case 89: offset = 34; break;
				case 90: offset = 121; break;
				case 91: offset = 204; break;
				case 92: offset = 10; break;
				case 93: offset = 118; break;
				case 94: offset = 44; break;
				case 95: offset = 0; break;
				case 96: offset = 113; break;
				case 97: offset = 150; break;
				case 98: offset = 65; break;
				case 99: offset = 177; break;
				case 100: offset = 225; break;
				case 101: offset = 214; break;
				case 102: offset = 170; break;
				case 103: offset = 133; break;
				case 104: offset = 53; break;
				case 105: offset = 106; break;
				case 106: offset = 56; break;
				case 107: offset = 148; break;
				case 108: offset = 228; break;
				case 109: offset = 134; break;
				case 110: offset = 248; break;
				case 111: offset = 27; break;
				case 112: offset = 33; break;
				case 113: offset = 46; break;
				case 114: offset = 31; break;
				case 115: offset = 99; break;
				case 116: offset = 8; break;
				case 117: offset = 105; break;
				case 118: offset = 161; break;
				case 119: offset = 76; break;
				case 120: offset = 132; break;
				case 121: offset = 90; break;
				case 122: offset = 119; break;
				case 123: offset = 218; break;
				case 124: offset = 36; break;
				case 125: offset = 229; break;
				case 126: offset = 104; break;
				case 127: offset = 17; break;
				case 128: offset = 71; break;
				case 129: offset = 198; break;
				case 130: offset = 208; break;
				case 131: offset = 186; break;
				case 132: offset = 176; break;
				case 133: offset = 165; break;
				case 134: offset = 147; break;
				case 135: offset = 230; break;
				case 136: offset = 75; break;
				case 137: offset = 101; break;
				case 138: offset = 14; break;
				case 139: offset = 250; break;
				case 140: offset = 117; break;
				case 141: offset = 15; break;
				case 142: offset = 11; break;
				case 143: offset = 81; break;
				case 144: offset = 199; break;
				case 145: offset = 92; break;
				case 146: offset = 202; break;
				case 147: offset = 206; break;
				case 148: offset = 238; break;
				case 149: offset = 231; break;
				case 150: offset = 192; break;
				case 151: offset = 221; break;
				case 152: offset = 60; break;
				case 153: offset = 77; break;
				case 154: offset = 169; break;
				case 155: offset = 13; break;
				case 156: offset = 207; break;
				case 157: offset = 129; break;
				case 158: offset = 22; break;
				case 159: offset = 136; break;
				case 160: offset = 124; break;
				case 161: offset = 54; break;
				case 162: offset = 55; break;
				case 163: offset = 252; break;
				case 164: offset = 100; break;
				case 165: offset = 160; break;
				case 166: offset = 242; break;
				case 167: offset = 172; break;
				case 168: offset = 91; break;
				case 169: offset = 145; break;
				case 170: offset = 171; break;
				case 171: offset = 97; break;
				case 172: offset = 210; break;
				case 173: offset = 94; break;
				case 174: offset = 49; break;
				case 175: offset = 211; break;
				case 176: offset = 62; break;
				case 177: offset = 25; break;
				case 178: offset = 142; break;
				case 179: offset = 184; break;
				case 180: offset = 227; break;
				case 181: offset = 181; break;
				case 182: offset = 74; break;
				case 183: offset = 87; break;
				case 184: offset = 38; break;
				case 185: offset = 149; break;
				case 186: offset = 239; break;
				case 187: offset = 175; break;
				case 188: offset = 110; break;
				case 189: offset = 2; break;
				case 190: offset = 73; break;
				case 191: offset = 253; break;
				case 192: offset = 245; break;
				case 193: offset = 108; break;
				case 194: offset = 216; break;
				case 195: offset = 223; break;
				case 196: offset = 5; break;
				case 197: offset = 232; break;
				case 198: offset = 201; break;
				case 199: offset = 233; break;
				case 200: offset = 103; break;
				case 201: offset = 191; break;
				case 202: offset = 164; break;
				case 203: offset = 57; break;
				case 204: offset = 151; break;
				case 205: offset = 68; break;
				case 206: offset = 64; break;
				case 207: offset = 141; break;
				case 208: offset = 254; break;
				case 209: offset = 243; break;
				case 210: offset = 83; break;
				case 211: offset = 152; break;
				case 212: offset = 1; break;
				case 213: offset = 52; break;
				case 214: offset = 241; break;
				case 215: offset = 84; break;
				case 216: offset = 28; break;
				case 217: offset = 26; break;
				case 218: offset = 188; break;
				case 219: offset = 190; break;
				case 220: offset = 153; break;
				case 221: offset = 237; break;
				case 222: offset = 203; break;
				case 223: offset = 179; break;
				case 224: offset = 168; break;
				case 225: offset = 180; break;
				case 226: offset = 209; break;
				case 227: offset = 183; break;
				case 228: offset = 39; break;
				case 229: offset = 140; break;
				case 230: offset = 224; break;
				case 231: offset = 249; break;
				case 232: offset = 102; break;
				case 233: offset = 20; break;
				case 234: offset = 95; break;
				case 235: offset = 235; break;
				case 236: offset = 125; break;
				case 237: offset = 215; break;
				case 238: offset = 37; break;
				case 239: offset = 115; break;
				case 240: offset = 234; break;
				case 241: offset = 255; break;
				case 242: offset = 47; break;
				case 243: offset = 50; break;
				case 244: offset = 213; break;
				case 245: offset = 246; break;
				case 246: offset = 89; break;
				case 247: offset = 61; break;
				case 248: offset = 114; break;
				case 249: offset = 205; break;
				case 250: offset = 88; break;
				case 251: offset = 107; break;
				case 252: offset = 35; break;
				case 253: offset = 9; break;
				case 254: offset = 139; break;
				default: offset = 162; break;
			}

			// The key's low byte seeds the even positions and its high byte the odd ones, each
			// reduced by offset modulo 256. For key 29520 (0x7350), the bytes are 80 and 115
			// before the subtraction. For negative keys, only the low 16 bits count.
			int evenKey = (key & 0xff) - offset;

			if (evenKey < 0)
			{
				evenKey += 256;
			}

			int oddKey = ((key & 0xffff) >>> 8) - offset;

			if (oddKey < 0)
			{
				oddKey += 256;
			}

			// After each character, its key is rotated right by three bits within a byte and mixed
			// with the character just produced. Each output therefore depends on every earlier
			// character of the same parity.
			for (int i = 0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i] = (char) (chars[i] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}

			// Cached by index only, so later calls with the same id return this string regardless
			// of the key they pass.
			decodedStrings[index] = new String(chars).intern();
		}

		return decodedStrings[index];
	}

}
