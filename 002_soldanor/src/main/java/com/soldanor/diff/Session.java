/*
 * Keeps one item's state: each update it receives, whether a map, an item event, an old event or
 * an indexed event, becomes a field map wrapped in a request with the next sequence number, then
 * is handed to each active listener in turn. Field specifications come from the per-field diff
 * orders declared through declareOrder, with the default configuration for undeclared fields.
 * Static accessors give package code the busy flag, the queueEmpty flag, the listener count and
 * the logger.
 */
package com.soldanor.diff;

import com.soldanor.init.ProxyLogger;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.subscription.ItemInfo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of one item of a data adapter: the updates it receives become numbered requests,
 * handed to the listeners of its subscriptions; the diff algorithms declared for its fields are
 * kept in its {@link #getAlgorithms() field specifications}.
 */
public class Session implements ItemInfo {

  /** A condition of the item's state. */
  static final class Flag {
    /**
     * Volatile, so a value set on one thread is seen on others without a lock.
     */
    private volatile boolean set;

    Flag(boolean set) {
      this.set = set;
    }

    boolean isSet() {
      return set;
    }

    void set(boolean value) {
      set = value;
    }
  }

  private static final ProxyLogger log = ProxyLogger.getLogger("com.soldanor.diff");

  private final String name;
  private final long id;
  private final Mode mode;
  /**
   * Copy-on-write, so deliver can iterate while listeners are added or removed on other threads;
   * each loop sees the list as it was when it began.
   */
  private final List<StreamListener> listeners = new CopyOnWriteArrayList<>();
  /**
   * A concurrent map, so declareOrder and create may run on different threads.
   */
  private final Map<String, DiffAlgorithm[]> declared = new ConcurrentHashMap<>();
  private final Flag queueEmpty = new Flag(true);
  private final Flag busy = new Flag(false);
  private final Algorithms algorithms = new Algorithms() {
    @Override
    public ItemSpec create(String field) {
      // A field with a declared order gets the configuration the table selects for that order; any
      // other field falls through to createDefault.
      DiffAlgorithm[] order = declared.get(field);
      return order == null ? createDefault(field)
          : Algorithms.createSpec(ModeCombinations.getEmptyCombination(), DiffAlgorithmTable.selectConfig(order));
    }

    @Override
    public ItemSpec createDefault(String field) {
      return Algorithms.createSpec(ModeCombinations.getEmptyCombination(), DiffAlgorithmTable.getDefaultConfig());
    }

    @Override
    public Mode[] selectModes(String field, Mode[] modes) {
      return modes;
    }

    @Override
    public DiffAlgorithm[] selectDiffAlgorithms(String field, DiffAlgorithm[] algorithms) {
      return algorithms;
    }
  };
  /**
   * Only changed under nextSequence's lock; starting at 0 makes the first request number 1.
   */
  private long sequence;
  private volatile boolean valid = true;

  public Session(String name, long id, Mode mode) {
    this.name = name;
    this.id = id;
    this.mode = mode;
  }

  static Session forHolder(Holder holder) {
    return holder.get();
  }

  public String getName() {
    return name;
  }

  public long getId() {
    return id;
  }

  public boolean isValid() {
    return valid;
  }

  public void close() {
    valid = false;
  }

  public void addListener(StreamListener listener) {
    listeners.add(listener);
  }

  public void removeListener(StreamListener listener) {
    listeners.remove(listener);
  }

  /**
   * The field specifications of the item's fields, after the declared diff orders.
   */
  public Algorithms getAlgorithms() {
    return algorithms;
  }

  boolean isCheckDisabled() {
    return false;
  }

  void updateMap(Map values, boolean snapshot) {
    // The values are copied, so later changes to the caller's map do not reach the request.
    deliver(new UpdateRequest(nextSequence(), snapshot, mode, this, new HashMap<String, Object>(values)));
  }

  void updateItem(ItemEvent event, boolean snapshot) {
    Map<String, Object> values = new HashMap<>();
    for (Iterator names = event.getNames(); names.hasNext();) {
      String field = (String) names.next();
      values.put(field, event.getValue(field));
    }
    updateMap(values, snapshot);
  }

  void updateOld(OldItemEvent event, boolean snapshot) {
    Map<String, Object> values = new HashMap<>();
    for (Enumeration names = event.getNames(); names.hasMoreElements();) {
      String field = (String) names.nextElement();
      values.put(field, event.getValue(field));
    }
    updateMap(values, snapshot);
  }

  void updateIndexed(IndexedItemEvent event, boolean snapshot) {
    Map<String, Object> values = new HashMap<>();
    // Indexes run from 0 to the maximum inclusive, and an index with no name is skipped: with
    // maximum 2 and names only at 0 and 2, two fields are kept.
    for (int i = 0; i <= event.getMaximumIndex(); i++) {
      String field = event.getName(i);
      if (field != null) {
        values.put(field, event.getValue(i));
      }
    }
    updateMap(values, snapshot);
  }

  void endSnapshot() {
    deliver(new MarkerRequest(nextSequence(), this));
  }

  void clearSnapshot() {
    deliver(new ControlRequest(nextSequence(), this));
  }

  void declareOrder(Map<String, DiffAlgorithm[]> order) {
    declared.putAll(order);
  }

  /**
   * Synchronized, so concurrent updates never get the same number.
   */
  private synchronized long nextSequence() {
    return ++sequence;
  }

  private void deliver(Request request) {
    // Busy stays set for the whole loop and is cleared in finally, so a listener that throws does
    // not leave it set.
    busy.set(true);
    try {
      for (StreamListener listener : listeners) {
        // An inactive listener is skipped for this request but stays in the list.
        if (listener.isActive()) {
          listener.onUpdate(request);
        }
      }
    } finally {
      busy.set(false);
    }
  }

  static void applyRequest(Session session, Request request, boolean total) {
    session.deliver(request);
  }

  static Flag getQueue(Session session) {
    return session.queueEmpty;
  }

  static Flag getBusyState(Session session) {
    return session.busy;
  }

  static int getItemCount(Session session) {
    return session.listeners.size();
  }

  /**
   * A request matches its mode when it has none or the item's.
   */
  static boolean isModeConsistent(Session session, Request request, Mode mode) {
    // A null on either side counts as consistent; otherwise the two modes must be the same object.
    return mode == null || session.mode == null || mode == session.mode;
  }

  static ProxyLogger logger() {
    return log;
  }

  @Override
  public String toString() {
    return name + "(" + id + ")";
  }
}
