/*
 * Builds groups of subscription items from session request parameters and subscribes their tables,
 * with a flags line that picks between snapshot, raw, paused and filtered behaviour. subscribeAll
 * reads item ids and table parameters into items, and records one name per table it creates in
 * names. subscribe then walks the items and those names in the same order, attaching each table to
 * a TableSubscriber. In raw mode subscribe also creates the UpdateSink that flushUpdates pushes
 * every table through. Literal strings come from a table unpacked in the static initializer and
 * decoded on first use.
 */
package com.soldanor.subscription2;

import com.soldanor.metadata.DataSchema;
import com.soldanor.push.subscription.ItemKey;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.core.metadata.SchemaException;
import com.soldanor.core.metadata.SchemaRegistry;
import com.soldanor.subscription.Context;
import com.soldanor.push.subscription.Item;
import com.soldanor.subscription.SubscriptionTable;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.DecodeException;
import com.soldanor.codec.NumberSource;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.session2.Request;
import com.soldanor.session2.Session;
import com.soldanor.subscription2.errors.MalformedRequestException;
import com.soldanor.subscription2.errors.RequestException;
import com.soldanor.subscription2.errors.SubscriptionException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemGroup {
	/**
	 * Every mode predicate below does substring tests on this line, so the group's behaviour is
	 * fixed when the group is constructed.
	 */
	private final AsciiLine flags;
	/**
	 * Set by create from the resolved schema, and overwritten by createItem, createNumberedItems
	 * and buildItems with the data adapter of each table they add; getSchema returns whatever was
	 * written last.
	 */
	private DataSchema schema;
	/**
	 * Left null when subscribeAll finds no recognised item parameter; isEmpty treats null and an
	 * empty list alike.
	 */
	private LinkedList<Item> items;
	/**
	 * Holds one entry per table added, appended in the same item-then-table order in which tables
	 * are attached, so subscribe can pair them with a single iterator.
	 */
	private LinkedList<String> names;
	/**
	 * Assigned only by subscribe for raw groups; flushUpdates asserts it is present.
	 */
	private UpdateSink sink;
	/**
	 * Assigned in the static initializer with new String(""), so it is a distinct object equal to
	 * "". It serves as the name and id of single-table items.
	 */
	public static final String empty;
	/**
	 * Shared by all groups. It starts at -1, and each raw subscribeAll takes the current value and
	 * decrements it, giving ids -1, -2, -3 and so on.
	 */
	private static AtomicInteger counter;

	/**
	 * Builds a group holding one fully described item. The group's own flags come from a fixed
	 * table entry, while the flags argument is passed only to the item. The schema is resolved
	 * first because Item.create needs it, and names stays null.
	 */
	public static ItemGroup create(final ItemKey key, final int itemNumberStart,
			final AsciiLine id, final AsciiLine item,
			final String[] itemList, final int[] fieldListSpecified, final long[] subinfos,
			final AsciiLine mode, final String[] fields, final AsciiLine schemaLine,
			final AsciiLine flags, final Boolean needsIterator, final Boolean pending, final Integer groupPosition, final Boolean useSelector,
			final Boolean ignoreTCM, final boolean firstSeen, final AbstractDispatchPool dispatchPool)
			throws SubscriptionException, RequestException, DecodeException {

		final ItemGroup itemGroup = new ItemGroup(AsciiLine.of(decode(22520, 22189)));
		itemGroup.items = new LinkedList<Item>();
		// A null schemaLine falls back to the registry lookup under a fixed schema id. A non-null
		// one is resolved through a SchemaResolver, and a miss throws SCHEMA_NOT_FOUND.
		final DataSchema schema = itemGroup.resolveSchemaFor(key, schemaLine);
		Item item0 = Item.create(itemNumberStart, empty, id, item, itemList, fieldListSpecified, subinfos, mode, fields, schema,
				flags, needsIterator, pending, groupPosition, useSelector, ignoreTCM, firstSeen,
				dispatchPool);
		itemGroup.items.add(item0);
		itemGroup.schema = schema;
		itemGroup.names = null;

		return itemGroup;
	}

	/**
	 * Builds a group with one item that has no decoder. Its flags use the same table entry that
	 * getModeName returns for paused groups, and schema and names stay null.
	 */
	public static ItemGroup ofSingle(final int itemNumberStart, final AbstractDispatchPool dispatchPool) {
		final ItemGroup itemGroup = new ItemGroup(AsciiLine.of(decode(22479, -28453)));
		itemGroup.items = new LinkedList<Item>();
		// The item is added before it receives the dispatch pool, since the pool is set through
		// setDispatchPool rather than the constructor.
		final Item singletonItem = new Item(itemNumberStart, null);
		itemGroup.items.add(singletonItem);
		singletonItem.setDispatchPool(dispatchPool);
		return itemGroup;
	}

	public ItemGroup(final AsciiLine flags) {
		this.flags = flags;
	}

	/**
	 * Tries the parameter forms in a fixed order: a single item id (or a counter value for raw
	 * groups), then a list of item ids, then, for non-remote requests only, the indexed and
	 * numbered forms. The first form found is built and the rest are never read. If none is
	 * present, items becomes null.
	 */
	public void subscribeAll(final Session session, final Context context, final Request request)
			throws SubscriptionException, RequestException {

		// The remote flag picks which parameter names are read in each branch that follows.
		final boolean virgin = request.isRemote();
		// Reset here so that subscribe sees only the names of tables created by this call.
		names = new LinkedList<String>();
		final Integer itemId;
		// When any of the enabled flags is set, a missing id ends the method with no items. The
		// other branch instead falls through to the list forms.
		if (isEnabledAny()) {
			if (isRaw()) {
				// raw groups take their item ids from a decreasing counter
				itemId = counter.getAndDecrement();
			} else {
				itemId = RequestParams.readInt(session, virgin ? decode(22467, 17607) : decode(22492, 22035), false);
				if (itemId == null) {
					items = null;
					return;
				}
			}
		} else {
			itemId = RequestParams.readInt(session, virgin ? decode(22506, 2237) : decode(22505, -24539), false);
		}
		if (itemId != null) {
			// Allocated before createItem, because createItem appends to this list.
			items = new LinkedList<Item>();
			createItem(session, context, itemId, virgin);
			return;
		}
		// This is only a presence check; the builders read the ids again under keys suffixed 1, 2,
		// and so on.
		if (RequestParams.readInt(session, virgin ? decode(22510, 6028) : decode(22527, 18222), false) != null) {
			if (virgin) {
				// A remote list is refused with a RequestException before any item is created if
				// the session lacks remote support.
				if (!session.supportsRemote())
					throw new RequestException(decode(22498, -24914));
				items = new LinkedList<Item>();
				buildPlainItems(session, context);
			} else {
				items = new LinkedList<Item>();
				buildItems(session, context);
			}
			return;
		}
		// Remote requests have no indexed or numbered forms, so nothing further is tried.
		if (virgin) {
			items = null;
			return;
		}
		final Integer indexedId = RequestParams.readInt(session, decode(22477, 3975), false);
		if (indexedId != null) {
			items = new LinkedList<Item>();
			createIndexedItems(session, context, indexedId);
			return;
		}
		if (RequestParams.readInt(session, decode(22511, -14265), false) != null) {
			items = new LinkedList<Item>();
			createNumberedItems(session, context);
			return;
		}
		// No form matched; with items null, isEmpty reports true and subscribe returns at once.
		items = null;
	}

	/**
	 * Compares by reference and replaces every occurrence, so the list size never changes. It
	 * requires items to be non-null.
	 */
	public void replaceItem(Item oldItem, Item newItem) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == oldItem) {
				items.set(i, newItem);
			}
		}
	}

	/**
	 * Does nothing when items is null. Otherwise it sets the pool on each item and, for snapshot
	 * groups, subscribes each table and wraps it in a TableSubscriber named by the next recorded
	 * name. The names line up because subscribeAll appended one per table in this same order.
	 */
	public void subscribe(final Session session, final Context context, final String sessionId, final AbstractDispatchPool dispatchPool, Request request)
			throws SubscriptionException, RequestException, DecodeException, ProtocolException, SchemaException {

		if (items == null) {
			return;
		}
		// Remote and local raw sinks differ only in the two boolean arguments, which are swapped.
		if (isRaw()) {
			if (request.isRemote()) {
				sink = new UpdateSink(session, context, empty, true, false);
			} else {
				sink = new UpdateSink(session, context, empty, false, true);
			}
		}
		// This local iterator shadows the field, which is cleared once the loop finishes.
		Iterator<String> names = this.names.iterator();
		for (Item item : items) {
			item.setDispatchPool(dispatchPool);
			if (hasSnapshot()) {
				assert !item.isPassthrough();
				try {
					for (final Iterator<SubscriptionTable> i = item.tables(); i.hasNext();) {
						final SubscriptionTable subscription = i.next();
						// The table is subscribed before the subscriber is built, so the mode and
						// conflict checks below run after this table is already subscribed.
						subscription.subscribe(context, sessionId, TableSubscriber.DEFAULTS.value, session.getState());
						String name = names.next();
						final TableSubscriber subscriptionX = new TableSubscriber(session, context, name, request);
						if (isEnabledAny()) {
							// With any enabled flag set, only MERGE or DISTINCT tables are
							// accepted, and a conflicting subscriber is rejected with its own
							// error code.
							if (subscription.getMode() != Mode.MERGE && subscription.getMode() != Mode.DISTINCT)
								throw new SubscriptionException(decode(22464, 3600), ErrorCodes.MODE_MISMATCH);
							if (subscriptionX.isConflicting())
								throw new SubscriptionException(decode(22502, 5871), ErrorCodes.CONFLICT);
						}
						subscriptionX.attach(context, subscription);
					}
				} catch (SubscriptionException ex) {
					// Tags the exception with the failing item so callers can tell which one
					// stopped the loop.
					ex.setItem(item);
					throw ex;
				}
			} else
				assert item.isPassthrough() || isRaw() && isEnabledAny();
		}
		// Clearing the names prevents the same names from being paired with tables a second time.
		this.names = null;
	}

	/**
	 * Pushes every table of every item through the sink, in item order and then table order. It
	 * needs subscribe to have run first on a raw group so that the sink exists.
	 */
	public void flushUpdates(final Context context)
			throws SubscriptionException, RequestException, ProtocolException, SchemaException {

		final UpdateSink sink1 = sink;
		assert sink1 != null;
		for (Iterator<Item> i = getItems(); i.hasNext();) {
			final Item item1 = i.next();
			for (Iterator<SubscriptionTable> j = item1.tables(); j.hasNext();)
				sink1.push(context, j.next());
		}

	}

	/**
	 * Builds the single item. It takes an optional schema id as a NumberSource and optional
	 * decoder flags. The item is added to items before any table, so it remains listed even when
	 * table creation throws.
	 */
	private Item createItem(final Session session, final Context context, final int itemId, final boolean virgin)
			throws SubscriptionException, RequestException {

		final Integer schemaId;
		final NumberSource decoder;
		schemaId = RequestParams.readInt(session, decode(22521, -9580), false);
		decoder = schemaId != null ? new NumberSource(schemaId) : null;
		final Item item = new Item(itemId, decoder);
		Integer decoderFlags = RequestParams.readInt(session, decode(22516, -30905), false);
		if (decoderFlags != null)
			item.setDecoderFlags(decoderFlags);
		items.add(item);
		try {
			// Tables are built only for snapshot groups, or for raw groups with an enabled flag.
			// For example, a raw group with no enabled flag gets an item with no tables.
			if (!hasSnapshot() && (!isRaw() || !isEnabledAny()))
				return item;
			// Uses table index 1 with the shared empty id. A null result means the required
			// parameter is absent, which is an error here.
			final SubscriptionTable nameT = createField(session, context, 1, empty, virgin);
			if (nameT == null)
				throw new RequestException(decode(22512, -2722));
			item.addTable(nameT);
			// The name is added together with the table so that subscribe's pairing stays aligned.
			names.add(empty);
			schema = nameT.getDataAdapter();
			return item;
		} catch (SubscriptionException ex) {
			ex.setItem(item);
			throw ex;
		}
	}

	/**
	 * Builds one item carrying many tables, read under ids 1, 2, 3 and so on up to the first gap.
	 * For example, parameters for 1 to 3 with 4 missing give three tables named "1", "2" and "3".
	 * If even id 1 is missing, a RequestException is thrown. The schema field is not updated here.
	 */
	private Item createIndexedItems(final Session session, final Context context, final int itemId)
			throws SubscriptionException, RequestException {

		final Integer schemaId;
		final NumberSource decoder;
		schemaId = RequestParams.readInt(session, decode(22468, -8631), false);
		decoder = schemaId != null ? new NumberSource(schemaId) : null;
		Item item = new Item(itemId, decoder);
		Integer decoderFlags = RequestParams.readInt(session, decode(22469, -1188), false);
		if (decoderFlags != null)
			item.setDecoderFlags(decoderFlags);
		items.add(item);
		// Non-snapshot groups keep the item without tables; raw groups are asserted not to reach
		// this point.
		if (!hasSnapshot()) {
			assert !isRaw();
			return item;
		}
		try {
			for (int fld = 1;; fld++) {
				final String nameId = Integer.toString(fld);
				final SubscriptionTable nameT;
				try {
					nameT = createField(session, context, fld, nameId, false);
				} catch (final RequestException softException) {
					// Appends the failing index to the message so the bad parameter can be found.
					throw new RequestException(softException.getMessage() + decode(22494, -29442) + nameId);
				}
				if (nameT == null) {
					if (fld == 1)
						throw new RequestException(decode(22465, -30175));
					return item;
				}
				item.addTable(nameT);
				names.add(nameId);
			}
		} catch (SubscriptionException ex) {
			ex.setItem(item);
			throw ex;
		}
	}

	/**
	 * The first pass reads item ids under keys suffixed 1, 2, and so on up to the first missing
	 * key, with an optional schema id and decoder flags under the same suffix. If key 1 is
	 * missing, items stays an empty list rather than null.
	 */
	private void createNumberedItems(final Session session, final Context context)
			throws SubscriptionException, RequestException {

		String idId;
		Integer itemI, schemaId;
		for (int i = 1;; i++) {
			idId = Integer.toString(i);
			if ((itemI = RequestParams.readInt(session, decode(22503, 30207) + idId, false)) == null)
				break;
			schemaId = RequestParams.readInt(session, decode(22521, -9580) + idId, false);
			Item item = new Item(itemI, (schemaId != null) ? new NumberSource(schemaId) : null);
			Integer decoderFlags = RequestParams.readInt(session, decode(22516, -30905) + idId, false);
			if (decoderFlags != null)
				item.setDecoderFlags(decoderFlags);
			items.add(item);
		}
		if (hasSnapshot()) {
			// These three parameters are read once, without a suffix, and shared by every entry
			// below.
			final AsciiLine fields = session.getParameter(decode(22525, 20857)),
					name0 = session.getParameter(decode(22522, 24414)),
					remoteInstance0 = session.findParameter(decode(22487, -29334));
			// Every table gets instance id "1"; only the value and decoder keys vary with the
			// item's position.
			String nameId0 = Integer.toString(1);
			int j = 0;
			for (Iterator<Item> i = items.iterator(); i.hasNext(); j++) {
				Item item = i.next();
				String nameId = Integer.toString(1 + j);
				try {
					final SubscriptionTable nameT = createEntry(session, context, nameId0, nameId, remoteInstance0,
							fields, name0);
					if (nameT != null) {
						item.addTable(nameT);
						names.add(nameId);
						schema = nameT.getDataAdapter();
						continue;
					}
					// This throw sits inside the try, so the catch below re-throws it with the
					// item number appended.
					throw new RequestException(decode(22495, 4919));
				} catch (RequestException softException) {
					throw new RequestException(softException.getMessage() + decode(22515, -7119) + nameId);
				} catch (SubscriptionException ex) {
					ex.setItem(item);
					throw ex;
				}
			}

		} else {
			assert !isRaw();
		}
	}

	/**
	 * Handles the non-remote list form. Items get ids but no decoder. For snapshot groups, each
	 * item gets one table from createEntry with an empty instance id, and its keys are suffixed
	 * with the item's 1-based position.
	 */
	private void buildItems(final Session session, final Context context)
			throws SubscriptionException, RequestException {
		String idId;
		Integer itemI;
		// Always overwritten inside the loop before it is read.
		String instId = "";
		for (int i = 1;; i++) {
			idId = Integer.toString(i);
			if ((itemI = RequestParams.readInt(session, decode(22505, -24539) + idId, false)) == null)
				break;
			Item item = new Item(itemI, null);
			items.add(item);
		}
		if (!hasSnapshot())
			return;
		int j = 0;
		// A null fields value fails only inside createEntry, and only once a value parameter
		// exists for that entry.
		final AsciiLine fields = session.getParameter(decode(22473, -3769));
		final AsciiLine name0 = session.getParameter(decode(22488, -1442));
		final AsciiLine remoteInstance0 = session.findParameter(decode(22491, -25943));
		for (Iterator<Item> i = items.iterator(); i.hasNext(); j++) {
			Item item = i.next();
			instId = Integer.toString(1 + j);
			try {
				final SubscriptionTable nameT = createEntry(session, context, empty, instId, remoteInstance0, fields,
						name0);
				if (nameT != null) {
					item.addTable(nameT);
					names.add(instId);
					schema = nameT.getDataAdapter();
					continue;
				}
				throw new RequestException(decode(22490, -22844));
			} catch (RequestException softException) {
				throw new RequestException(softException.getMessage() + decode(22518, -28013) + instId);
			} catch (SubscriptionException ex) {
				ex.setItem(item);
				throw ex;
			}
		}

	}

	/**
	 * Handles the remote list form. Each item gets one remote table from createField at index 1+j,
	 * so the first item uses index 1. The schema field is not updated here.
	 */
	private void buildPlainItems(final Session session, final Context context)
			throws SubscriptionException, RequestException {

		Item item;
		Integer itemI;
		String instId;
		String idId;
		for (int i = 1;; i++) {
			idId = Integer.toString(i);
			if ((itemI = RequestParams.readInt(session, decode(22506, 2237) + idId, false)) == null)
				break;
			item = new Item(itemI, null);
			items.add(item);
		}

		if (!hasSnapshot())
			return;
		int j = 0;
		for (Iterator<Item> i = items.iterator(); i.hasNext(); j++) {
			item = i.next();
			instId = Integer.toString(1 + j);
			try {
				final SubscriptionTable nameT = createField(session, context, 1 + j, instId, true);
				if (nameT != null) {
					item.addTable(nameT);
					names.add(instId);
					continue;
				}
				throw new RequestException(decode(22495, 4919));
			} catch (RequestException softException) {
				throw new RequestException(softException.getMessage() + decode(22507, 24123) + instId);
			} catch (SubscriptionException ex) {
				ex.setItem(item);
				throw ex;
			}
		}

	}

	/**
	 * Returns null when the primary parameter for this id is missing, which callers treat as
	 * absent or as the end of a sequence. Once that parameter exists, the second one is mandatory.
	 * The schema comes from the optional remote-instance parameter.
	 */
	private SubscriptionTable createField(final Session session, final Context context, final int fldIndex, final String id, final boolean remoteSubscription)
			throws RequestException, SubscriptionException {
		AsciiLine fied0 = session.getParameter((remoteSubscription ? decode(22500, 27385) : decode(22519, -6462)) + id);
		if (fied0 == null)
			return null;
		AsciiLine name0 = session.getParameter(decode(22525, 20857) + id);
		if (name0 == null)
			throw new RequestException(decode(22508, -32472));
		AsciiLine item0 = session.getParameter(decode(22522, 24414) + id),
				remoteInstance0 = session.findParameter(decode(22487, -29334) + id),
				decoder = session.getParameter(decode(22524, -19809) + id);

		final DataSchema schema = resolveSchema(context, remoteInstance0);

		// Remote tables are stored with an empty id instead of the numeric one.
		return new SubscriptionTable(fldIndex, remoteSubscription ? "" : id, name0, fied0, item0, decoder, schema);
	}

	/**
	 * Returns null when the value parameter for idId is missing. Otherwise fields must be present,
	 * and the table always gets index 1.
	 */
	private SubscriptionTable createEntry(final Session session, final Context context, final String instId, final String idId, final AsciiLine remoteInstance0, final AsciiLine fields, final AsciiLine name0)
			throws RequestException, MalformedRequestException, SubscriptionException {
		AsciiLine value0 = session.getParameter(decode(22489, -27229) + idId);
		if (value0 == null)
			return null;
		if (fields == null)
			throw new RequestException(decode(22466, -5416));
		AsciiLine decoder = session.getParameter(decode(22471, -29566) + idId);
		final DataSchema schema = resolveSchema(context, remoteInstance0);
		return new SubscriptionTable(1, instId, fields, value0, name0, decoder, schema);
	}

	private DataSchema resolveSchema(final Context context, final AsciiLine identifier)
			throws SubscriptionException {
		// Uses the context's item key, so tables resolve against the key of the current request.
		return resolveSchemaFor(context.getItemKey(), identifier);
	}

	private DataSchema resolveSchemaFor(final ItemKey identifier0, final AsciiLine identifier)
			throws SubscriptionException {
		// An explicit identifier is resolved through a SchemaResolver bound to this group. The
		// error message includes the identifier, shortened by truncate(100), along with the key
		// name.
		if (identifier != null) {
			DataSchema schema;
			if ((schema = identifier.resolve(new SchemaResolver(this, identifier0))) == null)
				throw new SubscriptionException(
						decode(22476, 9731) + identifier.truncate(100) + decode(22499, 24370) + identifier0.name,
						ErrorCodes.SCHEMA_NOT_FOUND);
			return schema;
		}

		// Without an identifier, the registry is asked for a fixed schema id under the given key.
		final String schemaId = decode(22493, 65);
		final DataSchema schema;
		if ((schema = SchemaRegistry.getInstance().lookup(identifier0, schemaId)) == null)
			throw new SubscriptionException(decode(22517, 3013) + identifier0.name, ErrorCodes.SCHEMA_NOT_FOUND);
		return schema;
	}

	public DataSchema getSchema() {
		return schema;
	}

	public Iterator<Item> getItems() {
		return items.iterator();
	}

	public boolean isEmpty() {
		// A null list (no parameters matched) and an empty list (no numbered items found) both
		// count as empty.
		return items == null || items.isEmpty();
	}

	public boolean hasSnapshot() {
		// One of the three tested entries is also tested by isFiltered, so one flags line can make
		// both return true.
		return flags.contains(decode(22509, 22617)) || flags.contains(decode(22496, -29338)) || flags.contains(decode(22478, 1984));
	}

	public boolean isPaused() {
		return flags.contains(decode(22472, -11610));
	}

	public boolean isRaw() {
		return flags.contains(decode(22475, -3846)) || flags.contains(decode(22504, 11088));
	}

	public boolean isFiltered() {
		return flags.contains(decode(22509, 22617)) || flags.contains(decode(22470, 14904));
	}

	public boolean isEnabledAny() {
		return flags.contains(decode(22474, -21981)) || flags.contains(decode(22514, -2327)) || flags.contains(decode(22497, 17038))
				|| flags.contains(decode(22486, 912)) || flags.contains(decode(22513, -12172));
	}

	/**
	 * Checks the modes in priority order: snapshot, then paused, then raw, then filtered, then the
	 * default. For example, flags that satisfy both isRaw and hasSnapshot report the snapshot
	 * name, which is the same entry hasSnapshot tests first.
	 */
	public String getModeName() {
		if (hasSnapshot())
			return decode(22509, 22617);
		else if (isPaused())
			return decode(22479, -28453);
		else if (isRaw())
			return decode(22501, -23877);
		else {
			if (isFiltered())
				return decode(22526, 26841);
			return decode(22523, 27393);
		}
	}

	// Decodes an entry of the string table on first use and caches the result.
	private static String decode(int stringIndex, int salt) {

		// The caller's index is XORed with 0x57ef and kept to 16 bits; for example, 22520 becomes
		// 23.
		stringIndex = stringIndex ^ 0x57ef;
		stringIndex = (stringIndex & 65535);

		if (decodedStrings[stringIndex] == null) {
			char[] kar = encodedStrings[stringIndex].toCharArray();
			int seed;

			// the first character selects the starting value of both keys
			switch (kar[0] & 255) {
			case 0: seed = 123; break;
			case 1: seed = 25; break;
			case 2: seed = 197; break;
			case 3: seed = 2; break;
			case 4: seed = 195; break;
			case 5: seed = 76; break;
			case 6: seed = 21; break;
			case 7: seed = 245; break;
			case 8: seed = 187; break;
			case 9: seed = 162; break;
			case 10: seed = 244; break;
			case 11: seed = 84; break;
			case 12: seed = 11; break;
			case 13: seed = 180; break;
			case 14: seed = 124; break;
			case 15: seed = 224; break;
			case 16: seed = 10; break;
			case 17: seed = 109; break;
			case 18: seed = 1; break;
			case 19: seed = 158; break;
			case 20: seed = 210; break;
			case 21: seed = 22; break;
			case 22: seed = 127; break;
			case 23: seed = 126; break;
			case 24: seed = 251; break;
			case 25: seed = 184; break;
			case 26: seed = 113; break;
			case 27: seed = 248; break;
			case 28: seed = 54; break;
			case 29: seed = 131; break;
			case 30: seed = 85; break;
			case 31: seed = 216; break;
			case 32: seed = 164; break;
			case 33: seed = 253; break;
			case 34: seed = 51; break;
			case 35: seed = 45; break;
			case 36: seed = 214; break;
			case 37: seed = 117; break;
			case 38: seed = 78; break;
			case 39: seed = 90; break;
			case 40: seed = 149; break;
			case 41: seed = 52; break;
			case 42: seed = 114; break;
			case 43: seed = 27; break;
			case 44: seed = 200; break;
			case 45: seed = 217; break;
			case 46: seed = 240; break;
			case 47: seed = 185; break;
			case 48: seed = 63; break;
			case 49: seed = 69; break;
			case 50: seed = 208; break;
			case 51: seed = 235; break;
			case 52: seed = 177; break;
			case 53: seed = 170; break;
			case 54: seed = 92; break;
			case 55: seed = 83; break;
			case 56: seed = 35; break;
			case 57: seed = 120; break;
			case 58: seed = 178; break;
			case 59: seed = 101; break;
			case 60: seed = 7; break;
			case 61: seed = 77; break;
			case 62: seed = 161; break;
			case 63: seed = 33; break;
			case 64: seed = 223; break;
			case 65: seed = 150; break;
			case 66: seed = 59; break;
			case 67: seed = 165; break;
			case 68: seed = 209; break;
			case 69: seed = 249; break;
			case 70: seed = 254; break;
			case 71: seed = 79; break;
			case 72: seed = 20; break;
			case 73: seed = 24; break;
			case 74: seed = 115; break;
			case 75: seed = 36; break;
			case 76: seed = 57; break;
			case 77: seed = 72; break;
			case 78: seed = 255; break;
			case 79: seed = 157; break;
			case 80: seed = 15; break;
			case 81: seed = 80; break;
			case 82: seed = 82; break;
			case 83: seed = 155; break;
			case 84: seed = 75; break;
			case 85: seed = 140; break;
			case 86: seed = 104; break;
			case 87: seed = 61; break;
			case 88: seed = 23; break;
			case 89: seed = 43; break;
			case 90: seed = 228; break;
			case 91: seed = 174; break;
			case 92: seed = 163; break;
			case 93: seed = 188; break;
			case 94: seed = 134; break;
			case 95: seed = 229; break;
			case 96: seed = 232; break;
			case 97: seed = 31; break;
			case 98: seed = 50; break;
			case 99: seed = 118; break;
			case 100: seed = 159; break;
			case 101: seed = 40; break;
			case 102: seed = 207; break;
			case 103: seed = 89; break;
			case 104: seed = 93; break;
			case 105: seed = 202; break;
			case 106: seed = 8; break;
			case 107: seed = 171; break;
			case 108: seed = 175; break;
			case 109: seed = 238; break;
			case 110: seed = 107; break;
			case 111: seed = 28; break;
			case 112: seed = 68; break;
			case 113: seed = 122; break;
			case 114: seed = 132; break;
			case 115: seed = 233; break;
			case 116: seed = 30; break;
			case 117: seed = 102; break;
			case 118: seed = 141; break;
			case 119: seed = 110; break;
			case 120: seed = 137; break;
			case 121: seed = 34; break;
			case 122: seed = 220; break;
			case 123: seed = 18; break;
			case 124: seed = 87; break;
			case 125: seed = 67; break;
			case 126: seed = 242; break;
			case 127: seed = 37; break;
			case 128: seed = 192; break;
			case 129: seed = 5; break;
			case 130: seed = 56; break;
			case 131: seed = 13; break;
			case 132: seed = 119; break;
			case 133: seed = 48; break;
			case 134: seed = 193; break;
			case 135: seed = 151; break;
			case 136: seed = 62; break;
			case 137: seed = 225; break;
			case 138: seed = 148; break;
			case 139: seed = 17; break;
			case 140: seed = 173; break;
			case 141: seed = 222; break;
			case 142: seed = 112; break;
			case 143: seed = 86; break;
			case 144: seed = 227; break;
			case 145: seed = 142; break;
			case 146: seed = 88; break;
			case 147: seed = 181; break;
			case 148: seed = 198; break;
			case 149: seed = 205; break;
			case 150: seed = 179; break;
			case 151: seed = 73; break;
			case 152: seed = 91; break;
			case 153: seed = 196; break;
			case 154: seed = 106; break;
			case 155: seed = 95; break;
			case 156: seed = 133; break;
			case 157: seed = 19; break;
			case 158: seed = 64; break;
			case 159: seed = 219; break;
			case 160: seed = 42; break;
			case 161: seed = 221; break;
			case 162: seed = 183; break;
			case 163: seed = 239; break;
			case 164: seed = 191; break;
			case 165: seed = 121; break;
			case 166: seed = 96; break;
			case 167: seed = 144; break;
			case 168: seed = 53; break;
			case 169: seed = 98; break;
			case 170: seed = 9; break;
			case 171: seed = 226; break;
			case 172: seed = 199; break;
			case 173: seed = 176; break;
			case 174: seed = 154; break;
			case 175: seed = 143; break;
			case 176: seed = 211; break;
			case 177: seed = 16; break;
			case 178: seed = 182; break;
			case 179: seed = 252; break;
			case 180: seed = 206; break;
			case 181: seed = 247; break;
			case 182: seed = 3; break;
			case 183: seed = 135; break;
			case 184: seed = 147; break;
			case 185: seed = 167; break;
			case 186: seed = 39; break;
			case 187: seed = 103; break;
			case 188: seed = 71; break;
			case 189: seed = 32; break;
			case 190: seed = 246; break;
			case 191: seed = 168; break;
			case 192: seed = 47; break;
			case 193: seed = 108; break;
			case 194: seed = 160; break;
			case 195: seed = 111; break;
			case 196: seed = 241; break;
			case 197: seed = 186; break;
			case 198: seed = 6; break;
			case 199: seed = 139; break;
			case 200: seed = 41; break;
			case 201: seed = 99; break;
			case 202: seed = 70; break;
			case 203: seed = 156; break;
			case 204: seed = 38; break;
			case 205: seed = 250; break;
			case 206: seed = 212; break;
			case 207: seed = 243; break;
			case 208: seed = 172; break;
			case 209: seed = 14; break;
			case 210: seed = 169; break;
			case 211: seed = 213; break;
			case 212: seed = 60; break;
			case 213: seed = 138; break;
			case 214: seed = 152; break;
			case 215: seed = 237; break;
			case 216: seed = 94; break;
			case 217: seed = 201; break;
			case 218: seed = 105; break;
			case 219: seed = 166; break;
			case 220: seed = 204; break;
			case 221: seed = 46; break;
			case 222: seed = 55; break;
			case 223: seed = 153; break;
			case 224: seed = 116; break;
			case 225: seed = 65; break;
			case 226: seed = 58; break;
			case 227: seed = 146; break;
			case 228: seed = 203; break;
			case 229: seed = 236; break;
			case 230: seed = 215; break;
			case 231: seed = 74; break;
			case 232: seed = 190; break;
			case 233: seed = 29; break;
			case 234: seed = 49; break;
			case 235: seed = 129; break;
			case 236: seed = 189; break;
			case 237: seed = 218; break;
			case 238: seed = 44; break;
			case 239: seed = 130; break;
			case 240: seed = 97; break;
			case 241: seed = 26; break;
			case 242: seed = 12; break;
			case 243: seed = 128; break;
			case 244: seed = 145; break;
			case 245: seed = 194; break;
			case 246: seed = 100; break;
			case 247: seed = 66; break;
			case 248: seed = 230; break;
			case 249: seed = 0; break;
			case 250: seed = 81; break;
			case 251: seed = 136; break;
			case 252: seed = 125; break;
			case 253: seed = 4; break;
			case 254: seed = 231; break;
			default: seed = 234; break;
			}

			// even and odd positions use separate keys derived from the salt
			int seed2 = seed;
			// Each key is (salt byte minus the table value) mod 256. The even key uses the low
			// byte of the salt and the odd key uses the second byte. For example, salt 22617 is
			// 0x5859, and with a table value of 100 the even key is 89-100+256=245 and the odd key
			// is 88-100+256=244.
			seed = (salt & 255) - seed;
			if (seed < 0) {
				seed = seed + 256;
			}
			seed2 = ((salt & 65535) >>> 8) - seed2;
			if (seed2 < 0) {
				seed2 = seed2 + 256;
			}

			// Each character is XORed with its key for its parity. That key is then rotated right
			// by 3 within 8 bits and XORed with the decoded character, so every key depends on the
			// characters already decoded at the same parity.
			for (int i = 0; i < kar.length; i++) {
				int c = kar[i];
				if (i % 2 == 0) {
					kar[i] = (char) (c ^ seed);
					seed = (((seed >>> 3) | (seed << 5)) ^ (int) kar[i]) & 255;
				} else {
					kar[i] = (char) (c ^ seed2);
					seed2 = (((seed2 >>> 3) | (seed2 << 5)) ^ (int) kar[i]) & 255;
				}
			}

			// Stores the interned result so later calls return the cached string.
			decodedStrings[stringIndex] = new String(kar).intern();
		}
		return decodedStrings[stringIndex];
	}

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	// Unpacks the string table from its two packed blocks of length-prefixed segments.
	static {
		// Unpacks 58 entries from two packed blocks. Each block starts with a fixed segment length
		// (10, then 15) and key (30, then 123). After each segment, the next character gives the
		// length of the following segment, and the pos++ at the top of the loop steps past it.
		final String[] tab = new String[58];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int segmentLength = 10;
		int pos = -1;
		int key = 30;
		boolean lastBlock = false;
		while (true) {
			pos++;
			final char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int i = 0;
			do {
				final int mask;
				// The mask cycles with the character's position in the segment. For example,
				// position 8 in the first block uses 8%7=1, giving mask 46 and an XOR value of
				// 30^46=48.
				switch (i % 7) {
				case 0: mask = 63; break;
				case 1: mask = 46; break;
				case 2: mask = 40; break;
				case 3: mask = 41; break;
				case 4: mask = 103; break;
				case 5: mask = 50; break;
				default: mask = 121; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			tab[count++] = new String(chars).intern();
			pos += segmentLength;
			// The loop continues while packed data remains; otherwise it switches to the second
			// block or stops after it.
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			segmentLength = 15;
			pos = -1;
			key = 123;
			lastBlock = true;
		}
		encodedStrings = tab;
		// Starts all null and is filled lazily by decode.
		decodedStrings = new String[58];
		empty = new String("");
		// Set here during class initialisation, so the first raw group gets -1.
		counter = new AtomicInteger(-1);
	}

}
