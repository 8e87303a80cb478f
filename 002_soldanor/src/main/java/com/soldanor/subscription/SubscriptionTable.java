/*
 * Holds one subscription request: a group, an optional schema name (secondary), a delivery mode,
 * an optional filter, the field names and one TableItem per item, with a 1-based inclusive window
 * firstIndex..lastIndex over the items. The short constructor records only the request, and
 * subscribe() then asks the MetadataHandler for items and fields and checks mode, filter and
 * snapshot rules per item; the long constructor takes items and fields directly.
 * applyFrequencyLimit and applyMaxFrequency then give each item a size limit and a minimum period
 * by combining request values with per-item metadata limits. buildStatistics must run before
 * getStatistics, and before toTableInfo can report real counters. Messages and property names come
 * from decodeString, which reads a table unpacked once in the static initializer and caches each
 * result.
 */
package com.soldanor.subscription;

import com.soldanor.core.metadata.AdapterException;
import com.soldanor.core.metadata.AdapterInfo;
import com.soldanor.metadata.DataSchema;
import com.soldanor.core.metadata.DefaultTableInfo;
import com.soldanor.core.metadata.MetadataHandler;
import com.soldanor.core.metadata.MetadataRegistry;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.core.metadata.ProxyInfo;
import com.soldanor.diff.DeliveryComponent;
import com.soldanor.init.Config;
import com.soldanor.interfaces.metadata.ItemsException;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.interfaces.metadata.SchemaException;
import com.soldanor.interfaces.metadata.SubscriptionStatistics;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.push.subscription.Item;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.NameMapper;
import com.soldanor.reflect.RequestException;
import com.soldanor.codec.NumberSource;
import com.soldanor.reflect.codec.StatusHolder;
import com.soldanor.reflect.config.TableSettings;
import com.soldanor.reflect.log.ResponseSink;
import com.soldanor.subscription2.ErrorCodes;
import com.soldanor.subscription2.exceptions.ClientException;
import com.soldanor.subscription2.exceptions.MissingFieldException;
import com.soldanor.subscription2.exceptions.RefusedException;
import com.soldanor.subscription2.exceptions.RequestSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SubscriptionTable {
	/**
	 * Compared by updateFrom and isSameTable; copied unchanged by the copy constructor.
	 */
	private final int tableId;
	/**
	 * Optional; when null, subscribe() skips the per-item filter permission check.
	 */
	private final AsciiLine filter;
	/**
	 * Null when the data source name passed to a constructor is empty.
	 */
	private final NumberSource dataSource;
	/**
	 * Set to null by releaseReferences, after which getGroup returns null.
	 */
	private AsciiLine group;
	private AsciiLine secondary;
	/**
	 * -1 means no limit was given; hasFrequencyLimit treats 0 and above as set. Only a non-null
	 * minTime in applyFrequencyLimit or setFrequencyLimit changes it.
	 */
	private int frequencyLimit;
	/**
	 * Set from the unfiltered flag in applyMaxFrequency; while true, each item must pass the
	 * stricter unfiltered checks there.
	 */
	private boolean requested;
	/**
	 * firstIndex and lastIndex are 1-based and inclusive, so items[firstIndex - 1] through
	 * items[lastIndex - 1] are visible; for example firstIndex 2 and lastIndex 4 select array
	 * slots 1 to 3, a count of 3.
	 */
	private int firstIndex;
	private int lastIndex;
	/**
	 * Starts as the adapter's readiness at construction; markReady can turn it from false to true
	 * but never back.
	 */
	private boolean ready;
	private boolean frozen;
	/**
	 * isSendable returns false while this is false; setPending asserts it was not already true.
	 */
	private boolean pending;
	private StatusHolder statusHolder;
	/**
	 * Must be set through setListener before toTableInfo or isSameTable, both of which call
	 * methods on it.
	 */
	private Item listener;
	private final Mode mode;
	private final DataSchema dataAdapter;
	/**
	 * Emptied whenever there are no items, so a table has both fields and items or neither.
	 */
	private String[] fieldNames;
	/**
	 * Positions in fieldNames of the two special command fields, filled only in COMMAND mode and
	 * null in every other mode.
	 */
	private int[] keyIndexes;
	private TableItem[] items;
	/**
	 * Master switch for name remapping; remapItems and remapFields can only be true when this is
	 * true.
	 */
	private static final boolean propertyEnabled;
	private static final boolean remapItems;
	private static final NameMapper itemRenamer;
	private static final boolean remapFields;
	private static final NameMapper fieldRenamer;
	/**
	 * One entry per visible item, built by buildStatistics; null until then, and reset to null by
	 * the copy constructor.
	 */
	private TableItem.Stats[] statistics;
	/**
	 * internedStrings holds the 58 unpacked entries; decodedCache holds the decoded form of each,
	 * filled on first use by decodeString.
	 */
	private static final String[] internedStrings;
	private static final String[] decodedCache;

	static {
		// Initialization for decodeString() method: unpacks the scrambled string table
		String[] strings = new String[58];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		// Only the first segment's length is given here; each later length is read from the
		// character that follows the previous segment.
		int segmentLength = 29;
		// Starts at -1 because the loop increments before slicing, which also steps over the
		// length character after every segment.
		int position = -1;
		int blobKey = 17;
		boolean lastBlob = false;
		while (true) {
			position++;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask cycles with period 7 over the position inside the segment and is
				// combined with the current blob's key before the XOR, so equal characters at
				// different positions decode differently.
				switch (i % 7) {
					case 0: mask = 97; break;
					case 1: mask = 51; break;
					case 2: mask = 122; break;
					case 3: mask = 41; break;
					case 4: mask = 38; break;
					case 5: mask = 8; break;
					default: mask = 67; break;
				}
				chars[i] = (char) (chars[i] ^ (blobKey ^ mask));
			}
			// Interned so the decoded text shares one instance across the program.
			strings[count++] = new String(chars).intern();
			position += segmentLength;
			// If characters remain, the one at position is the length of the next segment and the
			// loop continues with it.
			if (position < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			// The second blob has been used up, so unpacking stops.
			if (lastBlob) {
				break;
			}
			// switch to the second packed blob
			lastBlob = true;
			// Reloads position, first segment length and key for the second packed blob, whose
			// entries continue after the first blob's in the same array.
			blob = "";
			blobLength = blob.length();
			segmentLength = 23;
			position = -1;
			blobKey = 70;
		}
		internedStrings = strings;
		// Must be assigned before any decodeString call, since decodeString reads and writes it;
		// the property lookups just below rely on this order. Each lookup defaults to true when
		// the property is absent.
		decodedCache = new String[58];

		// Name remapping switches and their mappers:
		propertyEnabled =
			Config.getBoolean(decodeString(-16993, -22858),
				"", true);
		// Both remap switches require propertyEnabled, so turning that one property off disables
		// item and field remapping together.
		remapItems = propertyEnabled
			&& Config.getBoolean(decodeString(-17002, 30276),
				"", true);
		itemRenamer = new NameMapper();
		remapFields = propertyEnabled
			&& Config.getBoolean(decodeString(-16995, 9058),
				"", true);
		fieldRenamer = new NameMapper();

	}

	/**
	 * Request-only form: fieldNames, items and keyIndexes stay unset and both window bounds stay 0
	 * until subscribe() fills them in.
	 */
	public SubscriptionTable(int tableId, String dataSourceName, AsciiLine modeName, AsciiLine group,
		AsciiLine secondary, AsciiLine filter, DataSchema dataAdapter) throws RequestSyntaxException {

		this.tableId = tableId;
		// An empty name gives a null data source rather than a NumberSource.
		this.dataSource = (dataSourceName.length() > 0) ? new NumberSource(dataSourceName) : null;

		assert group != null;

		listener = null;
		statistics = null;
		this.group = group;
		this.secondary = secondary;
		frequencyLimit = -1;
		requested = false;
		this.filter = filter;
		pending = false;
		statusHolder = null;

		// The mode name is tested against RAW, MERGE, DISTINCT and COMMAND in that order; any
		// other value raises RequestSyntaxException with an abbreviated copy of the given name.
		if(modeName.matches(Mode.RAW.toString())) {
			mode = Mode.RAW;
		} else if(modeName.matches(Mode.MERGE.toString())) {
			mode = Mode.MERGE;
		} else if(modeName.matches(Mode.DISTINCT.toString())) {
			mode = Mode.DISTINCT;
		} else if(modeName.matches(Mode.COMMAND.toString())) {
			mode = Mode.COMMAND;
		} else {
			throw new RequestSyntaxException(decodeString(-16963, -10712) + modeName.abbreviate(20));
		}

		this.dataAdapter = dataAdapter;
		// Readiness is taken once from the registry here; later changes come only through
		// markReady.
		AdapterInfo meta = MetadataRegistry.getInstance().getAdapterInfo(dataAdapter);
		assert meta != null;
		ready = meta.isReady();

	}

	/**
	 * Full form with explicit fields and items; sizeLimits and minPeriods are parallel to
	 * itemNames and are read at the same index, so each must have at least as many entries.
	 * requested keeps its default of false.
	 */
	public SubscriptionTable(int tableId, String dataSourceName, AsciiLine modeName, AsciiLine secondary,
		String[] fields, AsciiLine group, String[] itemNames, int[] sizeLimits, long[] minPeriods,
		AsciiLine filter, DataSchema dataAdapter)
		throws RequestSyntaxException,
		RequestException {

		this.tableId = tableId;
		this.dataSource = (dataSourceName.length() > 0) ? new NumberSource(dataSourceName) : null;

		assert group != null;

		listener = null;
		statistics = null;
		this.group = group;
		this.secondary = secondary;
		frequencyLimit = -1;
		this.filter = filter;
		pending = false;
		statusHolder = null;

		if(modeName.matches(Mode.RAW.toString())) {
			mode = Mode.RAW;
		} else if(modeName.matches(Mode.MERGE.toString())) {
			mode = Mode.MERGE;
		} else if(modeName.matches(Mode.DISTINCT.toString())) {
			mode = Mode.DISTINCT;
		} else if(modeName.matches(Mode.COMMAND.toString())) {
			mode = Mode.COMMAND;
		} else {
			throw new RequestSyntaxException(decodeString(-16967, -349) + modeName.abbreviate(20));
		}

		this.dataAdapter = dataAdapter;
		AdapterInfo meta = MetadataRegistry.getInstance().getAdapterInfo(dataAdapter);
		assert meta != null;
		ready = meta.isReady();

		// Null item or field arrays are treated as empty.
		if(itemNames == null) {
			itemNames = new String[0];
		}

		if(fields == null) {
			fields = new String[0];
		}

		// A null field name is rejected with a message that includes the schema name (up to a
		// length of 1000 passed to describe).
		for(int i = 0; i < fields.length; i++) {
			if(fields[i] == null) { throw new RequestException(decodeString(-17017, -13203)
				+ AsciiLine.describe(secondary, 1000), false); }
		}
		// Key positions are searched in the fields as given, before the both-or-neither step
		// below.
		if(mode == Mode.COMMAND) {
			keyIndexes = findCommandIndexes(fields);
		} else {
			keyIndexes = null;
		}

		// With no fields the items are dropped, and with no items the fields are dropped; for
		// example fields of length 3 with no items leaves both arrays empty.
		if(fields.length == 0) {
			itemNames = new String[0];
		} else if(itemNames.length == 0) {
			fields = new String[0];
		}
		fieldNames = fields;
		items = new TableItem[itemNames.length];

		for(int i = 0; i < itemNames.length; i++) {
			String item = itemNames[i];
			items[i] = new TableItem(item, dataAdapter, false, this);
			// Each item takes its own size limit, and its minimum period is narrowed from long to
			// int.
			items[i].setSizeLimit(sizeLimits[i]);
			items[i].setMinPeriod((int) minPeriods[i]);
		}
		// The window covers every item, 1 to n; with no items lastIndex is 0 and getItemCount
		// returns 0.
		firstIndex = 1;
		lastIndex = items.length;
	}

	/**
	 * Copies the request settings and window, but shares the fieldNames and keyIndexes arrays with
	 * other, so mapAll on either table rewrites field names in both. listener and statistics start
	 * empty, and each item is rebuilt to belong to this table.
	 */
	public SubscriptionTable(SubscriptionTable other) {
		tableId = other.tableId;

		dataSource = other.dataSource;

		listener = null;
		statistics = null;
		group = other.group;
		secondary = other.secondary;

		mode = other.mode;
		dataAdapter = other.dataAdapter;
		filter = other.filter;
		frequencyLimit = other.frequencyLimit;
		requested = other.requested;
		firstIndex = other.firstIndex;
		lastIndex = other.lastIndex;
		ready = other.ready;
		pending = other.pending;
		statusHolder = other.statusHolder;
		keyIndexes = other.keyIndexes;
		frozen = other.frozen;

		fieldNames = other.fieldNames;

		items = new TableItem[other.items.length];
		for(int i = 0; i < items.length; i++) {
			items[i] = new TableItem(other.items[i], this);
		}
	}

	/**
	 * Accepts other only if every setting, flag, status holder, key position and field name equals
	 * this table's; any difference throws the same RequestException. Then each item is updated
	 * from the item at the same index in other.
	 */
	public void updateFrom(SubscriptionTable other) throws RequestException {
		if(this.tableId != other.tableId) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(!Objects.equals(this.group, other.group)) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(!Objects.equals(this.secondary, other.secondary)) { throw new RequestException(decodeString(
				-17014, 1048), true); }
		if(this.mode != other.mode) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(!Objects.equals(this.dataAdapter, other.dataAdapter)) { throw new RequestException(decodeString(
				-17014, 1048), true); }
		if(!Objects.equals(this.filter, other.filter)) { throw new RequestException(decodeString(-17014,
			1048), true); }
		if(this.frequencyLimit != other.frequencyLimit) { throw new RequestException(decodeString(-17014,
			1048), true); }
		if(this.requested != other.requested) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(this.firstIndex != other.firstIndex) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(this.lastIndex != other.lastIndex) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(this.ready != other.ready) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(this.pending != other.pending) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(!Objects.equals(this.statusHolder, other.statusHolder)) { throw new RequestException(decodeString(
				-17014, 1048), true); }
		if(!Arrays.equals(this.keyIndexes, other.keyIndexes)) { throw new RequestException(decodeString(
				-17014, 1048), true); }
		if(this.frozen != other.frozen) { throw new RequestException(decodeString(-17014, 1048), true); }
		if(!Arrays.equals(this.fieldNames, other.fieldNames)) { throw new RequestException(decodeString(
				-17014, 1048), true); }
		// The same array, or a null array against an empty one, counts as a match and needs no
		// item updates; a null against a non-empty array fails.
		if(this.items == other.items) { return; }
		if(this.items == null || other.items == null) {
			if(this.items != null)
				if(this.items.length == 0)
					return;
			if(other.items != null)
				if(other.items.length == 0)
					return;
			throw new RequestException(decodeString(-17005, 212),
				true);
		}

		// Item counts must match before the pairwise update, since the loop indexes both arrays
		// with the same i.
		if(this.items.length != other.items.length) { throw new RequestException(decodeString(-17005, 212),
			true); }

		for(int i = 0; i < items.length; ++i) {
			items[i].updateFrom(other.items[i]);
		}
	}

	/**
	 * Collects, in order of appearance, every position whose field equals either of the two
	 * command field names; for example a match at 1 and another at 3 gives [1, 3], and each
	 * duplicate is recorded again.
	 */
	private static int[] findCommandIndexes(String[] f) {
		List<Integer> indexes = new ArrayList<Integer>();
		for(int i = 0; i < f.length; ++i) {
			if(decodeString(-17003, -22197).equals(f[i])) {
				indexes.add(i);
			}
			if(decodeString(-17024, 19485).equals(f[i])) {
				indexes.add(i);
			}
		}
		int[] ret = new int[indexes.size()];
		for(int i = 0; i < ret.length; ++i) {
			ret[i] = indexes.get(i);
		}
		return ret;
	}

	/**
	 * True only when the argument equals one of the stored key positions; outside COMMAND mode
	 * keyIndexes is null, so this is always false.
	 */
	public boolean containsCommandItem(int item) {
		if(keyIndexes == null) { return false; }
		for(int itemIndex : keyIndexes) {
			if(item == itemIndex) { return true; }
		}
		return false;
	}

	/**
	 * Searches only among the key positions, not all fields, and returns the first match or -1;
	 * outside COMMAND mode it always returns -1.
	 */
	private int indexOfField(String field) {
		if(keyIndexes == null) { return -1; }
		for(int pos : keyIndexes) {
			if(field.equals(fieldNames[pos])) { return pos; }
		}
		return -1;
	}

	/**
	 * getGroup and getSecondary return null after this.
	 */
	public void releaseReferences() {
		group = null;
		secondary = null;
	}

	/**
	 * Describes the visible window: names come from items[firstIndex - 1] onward, so firstIndex 2
	 * and lastIndex 4 take the names of array slots 1, 2 and 3. With stats false the statistics
	 * array is null.
	 */
	public TableInfo toTableInfo(boolean stats, ProxyInfo proxy,
		TableSettings settings) {
		int items = lastIndex - firstIndex + 1;
		String[] names = new String[items];
		for(int i = 0, j = firstIndex - 1; i < items; i++, j++) {
			names[i] = this.items[j].getDescriptor().name;
		}
		SubscriptionStatistics[] tableStats = null;
		// When statistics have been built, each visible item's counters become one
		// SubscriptionStatistics; otherwise one shared all-zero object fills every slot. The
		// assert requires buildStatistics to have used the current window.
		if(stats) {
			tableStats = new SubscriptionStatistics[items];
			if(this.statistics != null) {
				TableItem.Stats[] tableStatsInfo = getStatistics();
				assert tableStatsInfo.length == items;
				for(int i = 0; i < items; i++) {
					StatsCounters s = tableStatsInfo[i].getCounters();
					tableStats[i] = new SubscriptionStatistics(s.getUpdates(), s.getLostUpdates(),
						s.getFilteredUpdates());
				}
			} else {
				SubscriptionStatistics emptyStats =
					new SubscriptionStatistics(0, 0, 0);
				for(int i = 0; i < items; i++) {
					tableStats[i] = emptyStats;
				}
			}
		}

		Mode m = this.mode;
		String ad = dataAdapter.name;
		String g = AsciiLine.stringOf(secondary);
		int firstI = firstIndex;
		int lastI = lastIndex;
		String f = AsciiLine.stringOf(filter);
		ProxyInfo pr = proxy;

		// The secondary and filter go through stringOf while group goes through asString, and the
		// listener supplies the id.
		return new DefaultTableInfo(listener.getId(), m, group.asString(), ad, g, firstI,
			lastI, f, names, tableStats, pr, settings);
	}

	/**
	 * Needed before toTableInfo and isSameTable, which call methods on the listener.
	 */
	public void setListener(Item listener) {

		this.listener = listener;
	}

	/**
	 * Resolves the group into items and the schema into fields through the MetadataHandler, then
	 * checks each item and builds its TableItem. Steps run in a fixed order: raw-mode check,
	 * items, schema, key positions, both-or-neither, per-item checks. The window then spans all
	 * items.
	 */
	public void subscribe(Context context, String clientId, boolean terminateOld, ResponseSink log)
		throws
		RefusedException, ClientException, RequestException,
		ProtocolException, AdapterException {

		// RAW mode is refused unless terminateOld is set or the context supports raw mode.
		if(mode == Mode.RAW && !terminateOld && !context.supportsRawMode()) { throw new ClientException(
			decodeString(-16961, -4948), ErrorCodes.RAW_NOT_ALLOWED); }

		MetadataHandler adapter = context.getMetadataHandler();

		if(log.isDebugEnabled()) {
			log.debug(decodeString(-16990, -11771) + group.abbreviate(1000));
			log.debug(decodeString(-17015, 16062) + AsciiLine.describe(secondary, 1000));
		}

		String[] tempItems;
		try {
			// A null result from getItems is treated as no items.
			tempItems = adapter.getItems(context.getUser(), clientId, group.asString(), dataAdapter.name);
			if(tempItems == null) {
				tempItems = new String[0];
			}
		} catch(ItemsException e) {
			// Item resolution failures are logged with the group cut to 100 characters and turned
			// into a RefusedException carrying the adapter's message and ITEMS_ERROR.
			String g = group.abbreviate(100);
			log.warn(decodeString(-17000, -7212) + g + decodeString(-16999,
				-6809) + e.getMessage());
			throw new RefusedException(e.getMessage(), ErrorCodes.ITEMS_ERROR);
		}

		// A null item name stops the request with a RequestException that includes the group.
		for(int i = 0; i < tempItems.length; i++) {
			if(tempItems[i] == null) { throw new RequestException(decodeString(-16977, 8755)
				+ group.abbreviate(1000),
				false); }
		}

		// The schema is looked up for the same user, client, group and data adapter, with the
		// secondary name as text.
		try {
			fieldNames =
				adapter.getSchema(context.getUser(), clientId, group.asString(), dataAdapter.name,
					AsciiLine.stringOf(secondary));
			if(fieldNames == null) {
				fieldNames = new String[0];
			}
		} catch(RefusedException e) {
			// A RefusedException from getSchema passes through unchanged; ItemsException and
			// SchemaException are logged and mapped to SCHEMA_ITEMS_ERROR and SCHEMA_ERROR.
			throw e;
		} catch(ItemsException e) {
			String g = group.abbreviate(100);
			log.warn(decodeString(-16998, 30948) + g + decodeString(-17010, 30661)
				+ e.getMessage());
			throw new RefusedException(e.getMessage(), ErrorCodes.SCHEMA_ITEMS_ERROR);
		} catch(SchemaException e) {
			String se = AsciiLine.describe(secondary, 100);
			log.warn(decodeString(-17009, -8716) + se
				+ decodeString(-16989, 22974) + e.getMessage());
			throw new RefusedException(e.getMessage(), ErrorCodes.SCHEMA_ERROR);
		}

		// A null field name stops the request, as for item names above.
		for(int i = 0; i < fieldNames.length; i++) {
			if(fieldNames[i] == null) { throw new RequestException(decodeString(-17012, 4733)
				+ AsciiLine.describe(secondary, 1000),
				false); }
		}

		// Key positions are taken from the fields before the both-or-neither step.
		if(mode == Mode.COMMAND) {
			keyIndexes = findCommandIndexes(fieldNames);
		} else {
			keyIndexes = null;
		}

		if(log.isDebugEnabled()) {
			log.debug(decodeString(-16992, 14808) + Arrays.toString(tempItems));
			log.debug(decodeString(-16974, -1458) + Arrays.toString(fieldNames));
		}

		// Same rule as in the full constructor: no fields means no items, and no items means no
		// fields.
		if(fieldNames.length == 0) {
			tempItems = new String[0];
		} else if(tempItems.length == 0) {
			fieldNames = new String[0];
		}

		// The item array is replaced before the per-item checks, and the first item that fails any
		// check aborts the whole call.
		items = new TableItem[tempItems.length];
		for(int i = 0; i < tempItems.length; i++) {
			String item = tempItems[i];

			// An item passes only if the delivery component accepts the mode for it, the metadata
			// allows the mode for this user, and, when a filter is present, the metadata allows
			// that filter.
			if(!DeliveryComponent.getInstance().acceptsMode(item, dataAdapter, mode)) { throw new RefusedException(
				decodeString(-16964, -21224) + mode
					+ decodeString(-17004, 24226) + item, ErrorCodes.MODE_NOT_ALLOWED); }
			if(!adapter.isModeAllowed(context.getUser(), item, dataAdapter.name, mode)) { throw new RefusedException(
				decodeString(-16983, 7166) + mode
					+ decodeString(-17020, 26057) + item
					+ decodeString(-16986, -7993), ErrorCodes.MODE_NOT_ALLOWED); }
			if(filter != null && !adapter.isFilterAllowed(context.getUser(), item, dataAdapter.name, filter.asString())) { throw new RefusedException(
				decodeString(-17011, 12138) + item, ErrorCodes.FILTER_NOT_ALLOWED); }
			// Whether a snapshot is available is asked per item and stored in its TableItem.
			boolean subo =
				adapter.isSnapshotAvailable(context.getUser(), item, dataAdapter.name);
			items[i] = new TableItem(item, dataAdapter, subo, this);
		}

		// The window is reset to cover every resolved item.
		firstIndex = 1;
		lastIndex = items.length;
	}

	/**
	 * A non-null minTime is stored as frequencyLimit. A non-null maxFrequency is combined with
	 * each item's metadata size limit to give the item's size limit; a null maxFrequency leaves
	 * the items unchanged.
	 */
	public void applyFrequencyLimit(Context context, Integer maxFrequency,
		Integer minTime, ResponseSink log) throws RefusedException,
		ProtocolException, AdapterException {

		assert context != null;
		MetadataHandler adapter = context.getMetadataHandler();

		if(minTime != null) {
			this.frequencyLimit = minTime;
		}

		if(maxFrequency != null) {
			String ad = dataAdapter.name;
			for(int i = 0; i < items.length; i++) {
				String item = items[i].getDescriptor().name;
				int t = adapter.getSizeLimit(context.getUser(), item, ad);

				if(log.isDebugEnabled()) {
					log.debug(decodeString(-16962, 801) + context.getUser() + decodeString(-16968, 9370) + item
						+ decodeString(-16985, -15328) + t);
				}

				int c;
				// A value of 0 or below on either side means no limit, so the positive one wins,
				// or the smaller when both are positive. For example metadata 50 and request 20
				// give 20, metadata 0 and request 20 give 20, and both at or below 0 give 0.
				if(t <= 0 && maxFrequency.intValue() <= 0) {
					c = 0;
				} else if(t <= 0) {
					c = maxFrequency.intValue();
				} else if(maxFrequency.intValue() <= 0) {
					c = t;
				} else {
					c = Math.min(t, maxFrequency.intValue());
				}

				if(log.isDebugEnabled()) {
					log.debug(decodeString(-16965, -19395) + item
						+ decodeString(-16979, 29364)
						+ maxFrequency + decodeString(-17019, -19881)
						+ t + decodeString(-16987, 21941) + c);
				}

				items[i].setSizeLimit(c);
			}
		}
	}

	/**
	 * A non-null unfiltered flag is stored as requested. A non-null maxFrequency is turned into a
	 * minimum period per item, and the rule chosen depends on requested and mode; a null
	 * maxFrequency leaves the items unchanged.
	 */
	public void applyMaxFrequency(Context context, Double maxFrequency,
		Boolean unfiltered, ResponseSink log) throws RefusedException,
		ProtocolException, AdapterException {

		assert context != null;
		MetadataHandler adapter = context.getMetadataHandler();

		if(unfiltered != null) {
			this.requested = unfiltered;
		}

		if(maxFrequency != null) {
			for(int i = 0; i < items.length; i++) {
				String item = items[i].getDescriptor().name;
				// The metadata maximum frequency for this user and item; it decides the period
				// only in the last branch below.
				double t = adapter.getMaxFrequency(context.getUser(), item, dataAdapter.name);

				if(log.isDebugEnabled()) {
					log.debug(decodeString(-17006, -32253) + context.getUser() + decodeString(-16978,
						28045) + item
						+ decodeString(-17001, 9028) + t);
				}

				int minimumFrequency, originalMinimum;

				// Unfiltered delivery is refused when the metadata gives any nonzero frequency for
				// the item, and outside COMMAND mode also when the delivery component reports a
				// nonzero item frequency. Otherwise only the requested frequency sets the period.
				if(this.requested) {
					if(t != 0) { throw new RefusedException(
						decodeString(-17016, 13454) + item, ErrorCodes.UNFILTERED_NOT_ALLOWED); }
					if(mode != Mode.COMMAND)
						if(DeliveryComponent.getInstance().getItemFrequency(item, dataAdapter) != 0) { throw new RefusedException(
							decodeString(-17008, 11921) + item, ErrorCodes.UNFILTERED_LIMITED); }
					minimumFrequency = periodFromFrequency(maxFrequency.doubleValue());
					if(log.isDebugEnabled()) {
						if(minimumFrequency == 0)
							log.debug(decodeString(-17022, 3308) + item);
						else
							log.debug(decodeString(-16997, 27803) + item + decodeString(
								-17007, -16746) + minimumFrequency
								+ decodeString(-17013, 5312));
					}
				} else if(mode == Mode.RAW) {
					// RAW mode takes its period from the requested frequency alone; the metadata
					// value is only logged.
					minimumFrequency = periodFromFrequency(maxFrequency.doubleValue());
					if(log.isDebugEnabled()) {
						if(minimumFrequency == 0)
							log.debug(decodeString(-16981, -23877) + item);
						else
							log.debug(decodeString(-16982, 22734) + item + decodeString(
								-17021, 5108) + minimumFrequency
								+ decodeString(-16973, -14154));
					}
				} else {
					// Otherwise the larger period, which is the lower frequency, wins. For example
					// metadata 2 per second gives 500 ms, a request of 10 gives 100 ms, and the
					// result is 500; metadata 0 gives 0 ms, so a request of 4 gives 250.
					originalMinimum = periodFromFrequency(t);
					int requestedMinimum = periodFromFrequency(maxFrequency.doubleValue());
					minimumFrequency = Math.max(requestedMinimum, originalMinimum);
					if(log.isDebugEnabled()) {
						log.debug(decodeString(-16996, -3124)
							+ item + decodeString(-16994, -28691) + requestedMinimum
							+ decodeString(-16988, 23234) + originalMinimum
							+ decodeString(-16966, 18519) + minimumFrequency
							+ decodeString(-16973, -14154));
					}
				}

				// 0 here means no minimum period.
				items[i].setMinPeriod(minimumFrequency);
			}
		}
	}

	// Converts a frequency (updates per second) into a minimum period in milliseconds; 0 means unlimited
	private static int periodFromFrequency(double maxFrequency) {
		// Rounds up, so 3 per second gives ceil(333.3) = 334 ms. Very small frequencies are capped
		// at Integer.MAX_VALUE, and positive infinity gives 1000 / infinity = 0, which becomes 1.
		// Zero, negative and NaN all fail the test and give 0.
		if(maxFrequency > 0) {
			long otherPeriod = (long) Math.ceil(1000.0 / maxFrequency);
			if(otherPeriod >= Integer.MAX_VALUE) {
				return Integer.MAX_VALUE;
			} else if(otherPeriod <= 0) {
				return 1;
			} else {
				return (int) otherPeriod;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Only the lower bound is enforced: values below 1 become 1, and values beyond lastIndex are
	 * kept as given.
	 */
	public void setFirstIndex(int firstItem) {
		if(firstItem < 1) {
			firstItem = 1;
		}
		this.firstIndex = firstItem;
	}

	/**
	 * Only the upper bound is enforced: values above the item count are cut to it. items must
	 * already be set.
	 */
	public void setLastIndex(int lastItem) {
		if(lastItem > items.length) {
			lastItem = items.length;
		}
		this.lastIndex = lastItem;
	}

	public final void setFrequencyLimit(int frequencyLimit) {
		this.frequencyLimit = frequencyLimit;
	}

	public final void setRequested(boolean requested) {
		this.requested = requested;
	}

	/**
	 * Can only switch ready from false to the given value; once true it stays true.
	 */
	public final void markReady(boolean forceVersion2) {
		if(!this.ready) {
			this.ready = forceVersion2;
		}
	}

	public final void markFrozen() {
		this.frozen = true;
	}

	/**
	 * With assertions enabled, a second call after pending became true fails.
	 */
	public final void setPending(boolean pending) {
		assert !this.pending;
		this.pending = pending;
	}

	/**
	 * With assertions enabled, the holder can be assigned only once.
	 */
	public void setStatusHolder(StatusHolder statusHolder) {
		assert this.statusHolder == null;
		this.statusHolder = statusHolder;
	}

	/**
	 * Size of the visible window, not the length of the items array.
	 */
	public int getItemCount() {
		return this.lastIndex - this.firstIndex + 1;
	}

	/**
	 * Throws IllegalStateException until buildStatistics has been called.
	 */
	public TableItem.Stats[] getStatistics() {
		if(statistics != null) {
			return statistics;
		} else {
			throw new IllegalStateException(decodeString(-16991, -4196));
		}
	}

	/**
	 * Replaces any earlier statistics with one entry per visible item, passing each item its
	 * 1-based position. For example firstIndex 2 and lastIndex 3 give slot 0 from
	 * items[1].createStatistics(2) and slot 1 from items[2].createStatistics(3).
	 */
	public TableItem.Stats[] buildStatistics() {
		statistics = new TableItem.Stats[lastIndex - firstIndex + 1];
		for(int i = firstIndex; i <= lastIndex; i++) {
			statistics[i - firstIndex] = items[i - 1].createStatistics(i);
		}
		return statistics;
	}

	public final int getTableId() {
		return tableId;
	}

	public AsciiLine getGroup() {
		return group;
	}

	/**
	 * Returns the internal array itself, so changes through it affect this table.
	 */
	public TableItem[] getItems() {
		return items;
	}

	public AsciiLine getSecondary() {
		return secondary;
	}

	public final NumberSource getDataSource() {
		return dataSource;
	}

	public final Item getListener() {
		return listener;
	}

	/**
	 * Returns the internal array, which mapAll rewrites in place.
	 */
	public String[] getFieldNames() {
		return fieldNames;
	}

	/**
	 * Outside COMMAND mode returns -1; in COMMAND mode returns the key field's position among the
	 * key positions, or throws MissingFieldException with KEY_FIELD_MISSING.
	 */
	public final int getKeyIndex() throws MissingFieldException {
		if(this.mode == Mode.COMMAND) {
			int pos = indexOfField(decodeString(-16980, -24190));
			if(pos != -1) {
				return pos;
			} else {
				throw new MissingFieldException(decodeString(
					-17023, 14478), ErrorCodes.KEY_FIELD_MISSING);
			}
		} else {
			return -1;
		}
	}

	/**
	 * Same lookup as getKeyIndex for the other command field, failing with COMMAND_FIELD_MISSING.
	 */
	public final int getCommandIndex() throws MissingFieldException {
		if(this.mode == Mode.COMMAND) {
			int pos = indexOfField(decodeString(-16984, -26508));
			if(pos != -1) {
				return pos;
			} else {
				throw new MissingFieldException(decodeString(
					-17018, -26337), ErrorCodes.COMMAND_FIELD_MISSING);
			}
		} else {
			return -1;
		}
	}

	/**
	 * Equal ids are not enough; the listeners must also match, and this table's listener must be
	 * set.
	 */
	public boolean isSameTable(SubscriptionTable other) {
		if(this.tableId != other.tableId) { return false; }
		return listener.sameAs(other.listener);
	}

	public final Mode getMode() {
		return mode;
	}

	public final AsciiLine getFilter() {
		return filter;
	}

	public final boolean isRequested() {
		return requested;
	}

	/**
	 * The default -1 counts as no limit; 0 counts as a limit.
	 */
	public final boolean hasFrequencyLimit() {
		return frequencyLimit >= 0;
	}

	public final int getFrequencyLimit() {
		return frequencyLimit;
	}

	public final boolean isReady() {
		return ready;
	}

	public final boolean isFrozen() {
		return frozen;
	}

	public final boolean isPending() {
		return pending;
	}

	/**
	 * Nothing is sendable until pending is set. Outside COMMAND mode every position is sendable;
	 * in COMMAND mode the key positions are not.
	 */
	public boolean isSendable(int itemN) {
		if(!pending) { return false; }
		if(mode != Mode.COMMAND) { return true; }
		return !containsCommandItem(itemN);
	}

	public final StatusHolder getStatusHolder() {
		return statusHolder;
	}

	public final DataSchema getDataAdapter() {
		return dataAdapter;
	}

	/**
	 * Field names are rewritten in place, which also affects any copy sharing the array. Each item
	 * is replaced by a new TableItem built from the old one with its mapped name.
	 */
	public void mapAll() {
		if (remapFields) {
			for (int i=0; i<fieldNames.length; i++) {
				fieldNames[i] = fieldRenamer.map(fieldNames[i]);
			}
		}

		if (remapItems) {
			for (int i=0; i<items.length; i++) {
				String name = itemRenamer.map(items[i].getDescriptor().name);
				items[i] = new TableItem(items[i], name);
			}
		}
	}

	/**
	 * Passes the current, mapped names to each mapper's unmap and leaves fieldNames and items as
	 * they are.
	 */
	public void unmapAll() {
		if (remapFields) {
			for (int i=0; i<fieldNames.length; i++) {
				fieldRenamer.unmap(fieldNames[i]);
			}
		}

		if (remapItems) {
			for (int i=0; i<items.length; i++) {
				itemRenamer.unmap(items[i].getDescriptor().name);
			}
		}
	}

	/**
	 * Masks the first argument's XOR with a fixed value to 16 bits to get a table index, then
	 * decodes that entry on first use and caches it, so later calls with the same arguments return
	 * the same interned instance.
	 */
	private static String decodeString(int hashCode, int key) {
		final int SEED2 = 0xBD8A;

		hashCode = SEED2 ^ hashCode;
		hashCode &= 0xFFFF;

    	if (decodedCache[hashCode] == null) {

			final String temp = internedStrings[hashCode];
			int i = 0;
			final char[] chars = temp.toCharArray();
			int seedLocal;


			// The first stored character selects a one-byte seed from a fixed 256-way table;
			// decoding below still starts at index 0, so that character is also transformed.
			switch (chars[i] & 0xFF) {
			case 0x00:
				seedLocal = 0xB5;
				break;
			case 0x01:
				seedLocal = 0x90;
				break;
			case 0x02:
				seedLocal = 0x08;
				break;
			case 0x03:
				seedLocal = 0x61;
				break;
			case 0x04:
				seedLocal = 0xC7;
				break;
			case 0x05:
				seedLocal = 0x6B;
				break;
			case 0x06:
				seedLocal = 0x4C;
				break;
			case 0x07:
				seedLocal = 0x7C;
				break;
			case 0x08:
				seedLocal = 0x28;
				break;
			case 0x09:
				seedLocal = 0xDB;
				break;
			case 0x0A:
				seedLocal = 0x42;
				break;
			case 0x0B:
				seedLocal = 0xA2;
				break;
			case 0x0C:
				seedLocal = 0xBB;
				break;
			case 0x0D:
				seedLocal = 0xEA;
				break;
			case 0x0E:
				seedLocal = 0x87;
				break;
			case 0x0F:
				seedLocal = 0x8B;
				break;
			case 0x10:
				seedLocal = 0x6A;
				break;
			case 0x11:
				seedLocal = 0x11;
				break;
			case 0x12:
				seedLocal = 0xB3;
				break;
			case 0x13:
				seedLocal = 0x3F;
				break;
			case 0x14:
				seedLocal = 0xBF;
				break;
			case 0x15:
				seedLocal = 0xC3;
				break;
			case 0x16:
				seedLocal = 0xF7;
				break;
			case 0x17:
				seedLocal = 0x12;
				break;
			case 0x18:
				seedLocal = 0x3C;
				break;
			case 0x19:
				seedLocal = 0xCB;
				break;
			case 0x1A:
				seedLocal = 0x52;
				break;
			case 0x1B:
				seedLocal = 0xE8;
				break;
			case 0x1C:
				seedLocal = 0x56;
				break;
			case 0x1D:
				seedLocal = 0xB6;
				break;
			case 0x1E:
				seedLocal = 0x89;
				break;
			case 0x1F:
				seedLocal = 0x68;
				break;
			case 0x20:
				seedLocal = 0xE6;
				break;
			case 0x21:
				seedLocal = 0x01;
				break;
			case 0x22:
				seedLocal = 0xDE;
				break;
			case 0x23:
				seedLocal = 0x05;
				break;
			case 0x24:
				seedLocal = 0x4D;
				break;
			case 0x25:
				seedLocal = 0x25;
				break;
			case 0x26:
				seedLocal = 0x2F;
				break;
			case 0x27:
				seedLocal = 0x62;
				break;
			case 0x28:
				seedLocal = 0x8E;
				break;
			case 0x29:
				seedLocal = 0x37;
				break;
			case 0x2A:
				seedLocal = 0xBE;
				break;
			case 0x2B:
				seedLocal = 0x81;
				break;
			case 0x2C:
				seedLocal = 0xAA;
				break;
			case 0x2D:
				seedLocal = 0xB1;
				break;
			case 0x2E:
				seedLocal = 0xAB;
				break;
			case 0x2F:
				seedLocal = 0xB2;
				break;
			case 0x30:
				seedLocal = 0x77;
				break;
			case 0x31:
				seedLocal = 0x36;
				break;
			case 0x32:
				seedLocal = 0x3D;
				break;
			case 0x33:
				seedLocal = 0x7A;
				break;
			case 0x34:
				seedLocal = 0x97;
				break;
			case 0x35:
				seedLocal = 0xB4;
				break;
			case 0x36:
				seedLocal = 0xF2;
				break;
			case 0x37:
				seedLocal = 0xDD;
				break;
			case 0x38:
				seedLocal = 0x9E;
				break;
			case 0x39:
				seedLocal = 0x2E;
				break;
			case 0x3A:
				seedLocal = 0x22;
				break;
			case 0x3B:
				seedLocal = 0xAE;
				break;
			case 0x3C:
				seedLocal = 0xFF;
				break;
			case 0x3D:
				seedLocal = 0x85;
				break;
			case 0x3E:
				seedLocal = 0x26;
				break;
			case 0x3F:
				seedLocal = 0x5B;
				break;
			case 0x40:
				seedLocal = 0x79;
				break;
			case 0x41:
				seedLocal = 0x02;
				break;
			case 0x42:
				seedLocal = 0x9F;
				break;
			case 0x43:
				seedLocal = 0x14;
				break;
			case 0x44:
				seedLocal = 0x78;
				break;
			case 0x45:
				seedLocal = 0x27;
				break;
			case 0x46:
				seedLocal = 0xD0;
				break;
			case 0x47:
				seedLocal = 0x0B;
				break;
			case 0x48:
				seedLocal = 0x69;
				break;
			case 0x49:
				seedLocal = 0xD5;
				break;
			case 0x4A:
				seedLocal = 0x71;
				break;
			case 0x4B:
				seedLocal = 0xA9;
				break;
			case 0x4C:
				seedLocal = 0xDC;
				break;
			case 0x4D:
				seedLocal = 0x88;
				break;
			case 0x4E:
				seedLocal = 0x10;
				break;
			case 0x4F:
				seedLocal = 0x1C;
				break;
			case 0x50:
				seedLocal = 0x31;
				break;
			case 0x51:
				seedLocal = 0xE2;
				break;
			case 0x52:
				seedLocal = 0xFE;
				break;
			case 0x53:
				seedLocal = 0x72;
				break;
			case 0x54:
				seedLocal = 0xEE;
				break;
			case 0x55:
				seedLocal = 0xF4;
				break;
			case 0x56:
				seedLocal = 0x43;
				break;
			case 0x57:
				seedLocal = 0x51;
				break;
			case 0x58:
				seedLocal = 0x8A;
				break;
			case 0x59:
				seedLocal = 0x0A;
				break;
			case 0x5A:
				seedLocal = 0xE3;
				break;
			case 0x5B:
				seedLocal = 0x8F;
				break;
			case 0x5C:
				seedLocal = 0x65;
				break;
			case 0x5D:
				seedLocal = 0x5F;
				break;
			case 0x5E:
				seedLocal = 0xEC;
				break;
			case 0x5F:
				seedLocal = 0xAD;
				break;
			case 0x60:
				seedLocal = 0xFC;
				break;
			case 0x61:
				seedLocal = 0x75;
				break;
			case 0x62:
				seedLocal = 0xC4;
				break;
			case 0x63:
				seedLocal = 0x83;
				break;
			case 0x64:
				seedLocal = 0x45;
				break;
			case 0x65:
				seedLocal = 0x7D;
				break;
			case 0x66:
				seedLocal = 0xCD;
				break;
			case 0x67:
				seedLocal = 0x41;
				break;
			case 0x68:
				seedLocal = 0x91;
				break;
			case 0x69:
				seedLocal = 0xBA;
				break;
			case 0x6A:
				seedLocal = 0x95;
				break;
			case 0x6B:
				seedLocal = 0x9A;
				break;
			case 0x6C:
				seedLocal = 0x16;
				break;
			case 0x6D:
				seedLocal = 0x53;
				break;
			case 0x6E:
				seedLocal = 0xB9;
				break;
			case 0x6F:
				seedLocal = 0xC9;
				break;
			case 0x70:
				seedLocal = 0x60;
				break;
			case 0x71:
				seedLocal = 0xF0;
				break;
			case 0x72:
				seedLocal = 0x54;
				break;
			case 0x73:
				seedLocal = 0x50;
				break;
			case 0x74:
				seedLocal = 0x66;
				break;
			case 0x75:
				seedLocal = 0x5D;
				break;
			case 0x76:
				seedLocal = 0x64;
				break;
			case 0x77:
				seedLocal = 0xA0;
				break;
			case 0x78:
				seedLocal = 0x67;
				break;
			case 0x79:
				seedLocal = 0x1F;
				break;
			case 0x7A:
				seedLocal = 0x44;
				break;
			case 0x7B:
				seedLocal = 0x59;
				break;
			case 0x7C:
				seedLocal = 0x9C;
				break;
			case 0x7D:
				seedLocal = 0xE7;
				break;
			case 0x7E:
				seedLocal = 0x17;
				break;
			case 0x7F:
				seedLocal = 0x23;
				break;
			case 0x80:
				seedLocal = 0x1D;
				break;
			case 0x81:
				seedLocal = 0xF9;
				break;
			case 0x82:
				seedLocal = 0x2D;
				break;
			case 0x83:
				seedLocal = 0xCC;
				break;
			case 0x84:
				seedLocal = 0xC8;
				break;
			case 0x85:
				seedLocal = 0x32;
				break;
			case 0x86:
				seedLocal = 0x1A;
				break;
			case 0x87:
				seedLocal = 0x84;
				break;
			case 0x88:
				seedLocal = 0xA4;
				break;
			case 0x89:
				seedLocal = 0xBD;
				break;
			case 0x8A:
				seedLocal = 0x5A;
				break;
			case 0x8B:
				seedLocal = 0xB7;
				break;
			case 0x8C:
				seedLocal = 0x58;
				break;
			case 0x8D:
				seedLocal = 0x03;
				break;
			case 0x8E:
				seedLocal = 0xD8;
				break;
			case 0x8F:
				seedLocal = 0xB8;
				break;
			case 0x90:
				seedLocal = 0x3E;
				break;
			case 0x91:
				seedLocal = 0x47;
				break;
			case 0x92:
				seedLocal = 0x09;
				break;
			case 0x93:
				seedLocal = 0xAF;
				break;
			case 0x94:
				seedLocal = 0xC2;
				break;
			case 0x95:
				seedLocal = 0x86;
				break;
			case 0x96:
				seedLocal = 0xE1;
				break;
			case 0x97:
				seedLocal = 0xA6;
				break;
			case 0x98:
				seedLocal = 0x57;
				break;
			case 0x99:
				seedLocal = 0x82;
				break;
			case 0x9A:
				seedLocal = 0x93;
				break;
			case 0x9B:
				seedLocal = 0xF3;
				break;
			case 0x9C:
				seedLocal = 0x0D;
				break;
			case 0x9D:
				seedLocal = 0x06;
				break;
			case 0x9E:
				seedLocal = 0xED;
				break;
			case 0x9F:
				seedLocal = 0xE5;
				break;
			case 0xA0:
				seedLocal = 0xBC;
				break;
			case 0xA1:
				seedLocal = 0x9B;
				break;
			case 0xA2:
				seedLocal = 0xEF;
				break;
			case 0xA3:
				seedLocal = 0xE4;
				break;
			case 0xA4:
				seedLocal = 0x63;
				break;
			case 0xA5:
				seedLocal = 0x80;
				break;
			case 0xA6:
				seedLocal = 0x19;
				break;
			case 0xA7:
				seedLocal = 0xCF;
				break;
			case 0xA8:
				seedLocal = 0x96;
				break;
			case 0xA9:
				seedLocal = 0x46;
				break;
			case 0xAA:
				seedLocal = 0x4E;
				break;
			case 0xAB:
				seedLocal = 0x18;
				break;
			case 0xAC:
				seedLocal = 0x13;
				break;
			case 0xAD:
				seedLocal = 0x2B;
				break;
			case 0xAE:
				seedLocal = 0x8C;
				break;
			case 0xAF:
				seedLocal = 0xD2;
				break;
			case 0xB0:
				seedLocal = 0xD6;
				break;
			case 0xB1:
				seedLocal = 0xA8;
				break;
			case 0xB2:
				seedLocal = 0xFB;
				break;
			case 0xB3:
				seedLocal = 0x04;
				break;
			case 0xB4:
				seedLocal = 0xA5;
				break;
			case 0xB5:
				seedLocal = 0x0F;
				break;
			case 0xB6:
				seedLocal = 0x40;
				break;
			case 0xB7:
				seedLocal = 0x48;
				break;
			case 0xB8:
				seedLocal = 0x21;
				break;
			case 0xB9:
				seedLocal = 0xF8;
				break;
			case 0xBA:
				seedLocal = 0x55;
				break;
			case 0xBB:
				seedLocal = 0x3B;
				break;
			case 0xBC:
				seedLocal = 0x94;
				break;
			case 0xBD:
				seedLocal = 0xC0;
				break;
			case 0xBE:
				seedLocal = 0xA3;
				break;
			case 0xBF:
				seedLocal = 0x92;
				break;
			case 0xC0:
				seedLocal = 0xDF;
				break;
			case 0xC1:
				seedLocal = 0x35;
				break;
			case 0xC2:
				seedLocal = 0x98;
				break;
			case 0xC3:
				seedLocal = 0xD7;
				break;
			case 0xC4:
				seedLocal = 0x3A;
				break;
			case 0xC5:
				seedLocal = 0xFA;
				break;
			case 0xC6:
				seedLocal = 0x5C;
				break;
			case 0xC7:
				seedLocal = 0x29;
				break;
			case 0xC8:
				seedLocal = 0x0C;
				break;
			case 0xC9:
				seedLocal = 0x7B;
				break;
			case 0xCA:
				seedLocal = 0xD1;
				break;
			case 0xCB:
				seedLocal = 0x6C;
				break;
			case 0xCC:
				seedLocal = 0xD4;
				break;
			case 0xCD:
				seedLocal = 0x49;
				break;
			case 0xCE:
				seedLocal = 0xCE;
				break;
			case 0xCF:
				seedLocal = 0xF1;
				break;
			case 0xD0:
				seedLocal = 0xC5;
				break;
			case 0xD1:
				seedLocal = 0xFD;
				break;
			case 0xD2:
				seedLocal = 0xAC;
				break;
			case 0xD3:
				seedLocal = 0x76;
				break;
			case 0xD4:
				seedLocal = 0x74;
				break;
			case 0xD5:
				seedLocal = 0x6F;
				break;
			case 0xD6:
				seedLocal = 0x73;
				break;
			case 0xD7:
				seedLocal = 0x70;
				break;
			case 0xD8:
				seedLocal = 0x0E;
				break;
			case 0xD9:
				seedLocal = 0x15;
				break;
			case 0xDA:
				seedLocal = 0xF6;
				break;
			case 0xDB:
				seedLocal = 0xEB;
				break;
			case 0xDC:
				seedLocal = 0x38;
				break;
			case 0xDD:
				seedLocal = 0xCA;
				break;
			case 0xDE:
				seedLocal = 0xA1;
				break;
			case 0xDF:
				seedLocal = 0xC6;
				break;
			case 0xE0:
				seedLocal = 0xE0;
				break;
			case 0xE1:
				seedLocal = 0xC1;
				break;
			case 0xE2:
				seedLocal = 0xDA;
				break;
			case 0xE3:
				seedLocal = 0xD9;
				break;
			case 0xE4:
				seedLocal = 0x1B;
				break;
			case 0xE5:
				seedLocal = 0x8D;
				break;
			case 0xE6:
				seedLocal = 0x34;
				break;
			case 0xE7:
				seedLocal = 0x99;
				break;
			case 0xE8:
				seedLocal = 0x00;
				break;
			case 0xE9:
				seedLocal = 0x5E;
				break;
			case 0xEA:
				seedLocal = 0x7E;
				break;
			case 0xEB:
				seedLocal = 0x2C;
				break;
			case 0xEC:
				seedLocal = 0xB0;
				break;
			case 0xED:
				seedLocal = 0x1E;
				break;
			case 0xEE:
				seedLocal = 0x9D;
				break;
			case 0xEF:
				seedLocal = 0x20;
				break;
			case 0xF0:
				seedLocal = 0xA7;
				break;
			case 0xF1:
				seedLocal = 0x24;
				break;
			case 0xF2:
				seedLocal = 0x6E;
				break;
			case 0xF3:
				seedLocal = 0x39;
				break;
			case 0xF4:
				seedLocal = 0xF5;
				break;
			case 0xF5:
				seedLocal = 0x4B;
				break;
			case 0xF6:
				seedLocal = 0x4A;
				break;
			case 0xF7:
				seedLocal = 0xE9;
				break;
			case 0xF8:
				seedLocal = 0x07;
				break;
			case 0xF9:
				seedLocal = 0x4F;
				break;
			case 0xFA:
				seedLocal = 0x30;
				break;
			case 0xFB:
				seedLocal = 0x33;
				break;
			case 0xFC:
				seedLocal = 0x6D;
				break;
			case 0xFD:
				seedLocal = 0xD3;
				break;
			case 0xFE:
				seedLocal = 0x2A;
				break;
			default:
				seedLocal = 0x7F;
			}

			int seed = seedLocal;

    		// seed1 comes from the key's low byte and seed2 from its next byte, each minus the
    		// seed and wrapped into 0 to 255; for example a byte of 0x10 with seed 0x20 gives -16,
    		// which becomes 240.
    		int seed1 = ((key) & 0xFF)-(seed);
    		if (seed1<0) {
				seed1 = 256+seed1;
			}

    		int seed2 = (((key&0xFFFF)>>>8)-(seed));
    		if (seed2<0) {
				seed2 = 256+seed2;
			}

    		// Even positions use seed1 and odd positions use seed2, so the two streams run
    		// separately.
    		for (; i<chars.length; i++) {
				final int si = i%2;
				if (si == 0) {
					chars[i] = (char)(chars[i]^seed1);
					// Each seed is rotated right by 3 bits within 8 bits and XORed with the
					// character just decoded, so every character depends on those before it; for
					// example 0x01 rotates to 0x20.
					seed1 = (0xFF) & (((seed1 >>> 3) | (seed1 << 5)) ^ chars[i]);
				} else {
					chars[i] = (char)(chars[i]^seed2);
					seed2 = (0xFF) & (((seed2 >>> 3) | (seed2 << 5)) ^ chars[i]);
				}
			}

			// Interned before caching so every caller shares one instance.
			decodedCache[hashCode] = new String(chars).intern();
		}

		return decodedCache[hashCode];
	}

}
