/*
 * Represents one subscribed item: an int id with a NumberSource key built from it, plus a list of
 * SubscriptionTable objects whose listener the item becomes. create builds an item around a single
 * new table and sets its frequency limit, requested, ready and pending settings. The volatile
 * state and the token give three conditions, active, running and stopped; setState changes state
 * under the tables list's monitor and wakes threads in awaitState. toTableInfos turns each table
 * into a TableInfo and can attach a lazily built ItemNotifier that calls back an ItemProcessor.
 */
package com.soldanor.push.subscription;

import com.soldanor.metadata.DataSchema;
import com.soldanor.engine.metadata.DeferredAction;
import com.soldanor.init.Platform;
import com.soldanor.interfaces.metadata.TableInfo;
import com.soldanor.push.TimeoutHandle;
import com.soldanor.reflect.AsciiLine;
import com.soldanor.reflect.ProcessingException;
import com.soldanor.reflect.codec.FieldRegistry;
import com.soldanor.codec.NumberSource;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.subscription.SubscriptionTable;
import com.soldanor.subscription2.errors.TableException;

import java.util.Iterator;
import java.util.LinkedList;

public class Item {
  private final int id;
  private final NumberSource key;
  /**
   * Insertion-ordered tables; the list is also the monitor used by setState and awaitState through
   * lock().
   */
  private final LinkedList<SubscriptionTable> tables;
  /**
   * May be null; create passes null and setLabel can change it later, while key stays fixed.
   */
  private NumberSource label;
  private Integer frequency;
  private TimeoutHandle handle;
  private TimeoutHandle[] handles;
  private boolean flagged;
  private AbstractDispatchPool dispatcher;
  private String token;
  /**
   * Zero until first set. Positive with a token means active, positive without one means running,
   * zero or below means stopped; volatile so the getters see writes made under the lock without
   * taking it.
   */
  private volatile int state = 0;
  /**
   * Built at most once by toTableInfos and reused by later calls.
   */
  private DeferredAction notifier;


  public Item(int id, NumberSource label) {
    this.id = id;
    this.key = new NumberSource(id);
    this.tables = new LinkedList<SubscriptionTable>();
    this.label = label;
    this.handle = null;
    this.handles = null;
    this.flagged = false;
    this.frequency = null;
    this.token = null;
    this.notifier = null;
  }

  /**
   * Builds one SubscriptionTable from the given arguments, registers the item as its listener, and
   * marks the table frozen when operation is true; a TableException from those steps is rethrown
   * unchanged.
   */
  public static Item create(int id, String dataAdapter, AsciiLine durationData, AsciiLine options, String[] deliveries, int[] itemSnapshot, long[] sources, AsciiLine pollParams, String[] schedule, DataSchema acks, AsciiLine itemsDesc, boolean command, boolean ready, Integer topLimit, Boolean iterator, Boolean evtSrc, boolean operation, AbstractDispatchPool maxFreq) throws TableException, ProcessingException {
    Platform[] platforms = ItemKey.getPlatforms();
    Item item = new Item(id, (NumberSource)null);
    SubscriptionTable table = new SubscriptionTable(1, dataAdapter, durationData, pollParams, schedule, options, deliveries, itemSnapshot, sources, itemsDesc, acks);

    try {
      table.setListener(item);
      if(operation) {
        table.markFrozen();
      }
    } catch (TableException e) {
      throw wrap(e);
    }

    item.addTable(table);
    item.setDispatchPool(maxFreq);
    int frequencyLimit;
    // With ItemKey.getPlatforms() null: ready with topLimit 5 gives 5, ready with no topLimit
    // gives 0, and not ready gives -1.
    limit: {
      if(ready) {
        if(topLimit != null) {
          frequencyLimit = topLimit;
          if(platforms == null) {
            break limit;
          }
        }
        frequencyLimit = 0;
        if(platforms == null) {
          break limit;
        }
      }
      frequencyLimit = -1;
      // Reaching -1 with assertions enabled requires topLimit to be null, so a topLimit passed
      // with ready false fails here.
      assert topLimit == null;
    }

    table.setFrequencyLimit(frequencyLimit);
    table.setRequested(command);
    // markReady gets the negation: iterator TRUE marks the table not ready, FALSE marks it ready,
    // and null leaves it unchanged.
    if(iterator != null) {
      table.markReady(!iterator);
    }

    try {
      // A null evtSrc leaves the table's pending setting as it was.
      if(evtSrc != null) {
        table.setPending(evtSrc);
      }
      return item;
    } catch (TableException e) {
      throw wrap(e);
    }
  }

  /**
   * The monitor for state changes; setState and awaitState must use the same object for notifyAll
   * to reach waiters.
   */
  private Object lock() {
    return this.tables;
  }

  /**
   * Appends the table and makes this item its listener; the list is not locked here.
   */
  public void addTable(SubscriptionTable table) {
    this.tables.add(table);
    table.setListener(this);
  }

  public void setLabel(NumberSource label) {
    this.label = label;
  }

  public void setDecoderFlags(Integer frequency) {
    this.frequency = frequency;
  }

  public void setHandle(TimeoutHandle handle) {
    this.handle = handle;
  }

  public void setHandles(TimeoutHandle ... handles) {
    this.handles = handles;
  }

  public void setDispatchPool(AbstractDispatchPool dispatcher) {
    this.dispatcher = dispatcher;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public NumberSource getKey() {
    return this.key;
  }

  public int getId() {
    return this.id;
  }

  public NumberSource getLabel() {
    return this.label;
  }

  public Integer getDecoderFlags() {
    return this.frequency;
  }

  public TimeoutHandle getHandle() {
    return this.handle;
  }

  public TimeoutHandle[] getHandles() {
    return this.handles;
  }

  public String getToken() {
    return this.token;
  }

  public AbstractDispatchPool getDispatchPool() {
    return this.dispatcher;
  }

  public Iterator<SubscriptionTable> tables() {
    return this.tables.iterator();
  }

  /**
   * Returns the only table when there is exactly one and it has no data source; two tables, or one
   * table with a data source, give null.
   */
  public SubscriptionTable getSingleTable() {
    if(this.tables.size() != 1) {
      return null;
    } else {
      SubscriptionTable table = this.tables.getFirst();
      return table.getDataSource() != null?null:table;
    }
  }

  /**
   * Compares ids only, so label, tables and state are ignored.
   */
  public boolean sameAs(Item item) {
    return this.id == item.id;
  }

  /**
   * True when the item has no tables.
   */
  public boolean isPassthrough() {
    return this.tables.isEmpty();
  }

  /**
   * Returns true as soon as one table is pending; while getPlatforms() is null every table is
   * checked, otherwise only the first.
   */
  public boolean hasPending() {
    Platform[] platforms = ItemKey.getPlatforms();
    Iterator<SubscriptionTable> tableIterator = this.tables.iterator();
    while(tableIterator.hasNext()) {
      if(tableIterator.next().isPending()) {
        return true;
      }
      if(platforms != null) {
        break;
      }
    }
    return false;
  }

  /**
   * Fails on the first table whose status holder is set but absent from the registry; tables
   * without a status holder pass, and an item with no tables gives true.
   */
  public boolean matchesFields(FieldRegistry codec) {
    Platform[] platforms = ItemKey.getPlatforms();
    Iterator<SubscriptionTable> tableIterator = this.tables.iterator();
    while(tableIterator.hasNext()) {
      SubscriptionTable table = tableIterator.next();
      if(table.getStatusHolder() != null && !codec.contains(table.getStatusHolder())) {
        return false;
      }
      if(platforms != null) {
        break;
      }
    }
    return true;
  }

  /**
   * Calls releaseReferences on each table in order, only the first one while getPlatforms() is
   * non-null.
   */
  public void processAll() {
    Platform[] platforms = ItemKey.getPlatforms();
    Iterator<SubscriptionTable> tableIterator = this.tables();
    while(tableIterator.hasNext()) {
      tableIterator.next().releaseReferences();
      if(platforms != null) {
        break;
      }
    }
  }

  public TableInfo[] toTableInfos(boolean fields, ItemProcessor descriptor, AbstractDispatchPool omitEmpty) {
    Platform[] platforms = ItemKey.getPlatforms();
    TableInfo[] infos = new TableInfo[this.tables.size()];
    boolean useNotifier;
    // the notifier is only handed out when there is a processor and a single table
    select: {
      if(descriptor == null) {
        useNotifier = false;
        if(platforms == null) {
          break select;
        }
      }
      // With one table, the notifier is created on the first call, bound to that call's processor;
      // later calls hand out the same notifier even when another processor is passed.
      if(infos.length == 1) {
        useNotifier = true;
        if(this.notifier == null) {
          this.notifier = new ItemNotifier(this, descriptor);
          if(platforms != null) {
            useNotifier = false;
          }
        }
      } else {
        useNotifier = false;
      }
    }

    Iterator<SubscriptionTable> tableIterator = this.tables();
    int index = 0;
    while(tableIterator.hasNext()) {
      // Slots follow the list order; while getPlatforms() is non-null only the first slot is
      // filled and the rest stay null.
      infos[index] = tableIterator.next().toTableInfo(fields, useNotifier ? this.notifier : null, omitEmpty);
      ++index;
      if(platforms != null) {
        break;
      }
    }

    return infos;
  }

  /**
   * A positive state needs a token, checked only when assertions run; writing and notifying under
   * the monitor makes waiters in awaitState wake and recheck state.
   */
  public void setState(int state) {
    if(state > 0) {
      assert this.token != null;
    }

    synchronized(this.lock()) {
      this.state = state;
      this.lock().notifyAll();
    }
  }

  /**
   * Clearing the token turns an active item into a running one without changing state.
   */
  public void resetToken() {
    assert this.isActive();

    this.token = null;
  }

  public int getState() {
    return this.state;
  }

  public boolean isActive() {
    return this.state > 0 && this.token != null;
  }

  public boolean isStopped() {
    return this.state <= 0;
  }

  public boolean isRunning() {
    return this.state > 0 && this.token == null;
  }

  /**
   * Blocks until state is non-zero, so any non-zero setState, negative included, releases it;
   * while getPlatforms() is null an interrupt does not end the wait.
   */
  public void awaitState() {
    Platform[] platforms = ItemKey.getPlatforms();
    synchronized(this.lock()) {
      while(this.state == 0) {
        try {
          this.lock().wait();
        } catch (InterruptedException e) {
          if(platforms != null) {
            break;
          }
        }
      }
    }
  }

  public void setFlag(boolean flagged) {
    this.flagged = flagged;
  }

  public boolean isFlagged() {
    return this.flagged;
  }

  /**
   * Gives classes in this package the key without a public getter call on the item, as
   * ItemNotifier.describe does.
   */
  static NumberSource keyOf(Item item) {
    return item.key;
  }

  /**
   * Returns the exception it receives, unchanged.
   */
  private static TableException wrap(TableException e) {
    return e;
  }
}
