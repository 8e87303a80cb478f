/*
 * Routes each session's snapshot and update delivery to the DataAdapterTarget of its
 * subscription's schema. Both delivery methods read the client subscription from the session
 * handle and look up the target. They wrap the work in a task and give it to the session context's
 * dispatch pool when one is set. They also run the task on the caller's thread unless
 * SessionUtils.threadId() returns null. Mode and limit queries go to the same per-schema target.
 */
package com.soldanor.diff;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.ComponentException;
import com.soldanor.metadata.DataSchema;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.component.metadata.SchemaEvent;
import com.soldanor.component.metadata.SchemaException;
import com.soldanor.init.InitContext;
import com.soldanor.interfaces.metadata.Mode;
import com.soldanor.session.subscription.ClientSubscription;
import com.soldanor.session.subscription.ItemSubscription;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.util.threading.PoolTask;

import java.util.HashMap;

/**
 * Component that keeps one {@link DataAdapterTarget} per {@link DataSchema} and hands
 * snapshot and update delivery to them.
 */
public class DeliveryComponent extends ComponentBase
{
  /**
   * Plain HashMap keyed by schema that package code reaches through targetsOf; a schema with no
   * entry gives null on lookup.
   */
  private final HashMap<DataSchema, DataAdapterTarget> targets;

  /**
   * Get the single instance of the {@link DeliveryComponent} component. 
   */
  public static DeliveryComponent getInstance()
  {
    return InstanceHolder.INSTANCE;
  }
  
  public DeliveryComponent() throws ComponentException
  {
    // loggerName is static, so it is set when the class initializes, before this constructor
    // passes it as the component name.
    super(loggerName);
    this.require(CoreComponent.class);

    // The current DiffSettings dispatch pool is handed to the schema-event listener together with
    // this component.
    AbstractDispatchPool dispatcher = DiffSettings.current.dispatchPool;
    targets = new HashMap<DataSchema, DataAdapterTarget>();
    this.addListener(SchemaEvent.class, new SchemaEventListener(this, dispatcher));
  }

  public void deliverSnapshot(final StreamListener listener, final SessionHandle sHandle)
  {
    String tid = SessionUtils.threadId();
    ClientSubscription realType = sHandle.getConnection();
    ItemSubscription usrSub = realType.getSubscription();
    Mode usrMode = realType.getMode();
    DataAdapterTarget targ = this.targets.get(usrSub.schema);

    PoolTask task = new SnapshotTask(this, targ, listener, sHandle, usrSub, usrMode);
    
    // delivering data snapshot through the configured dispatcher
    AbstractDispatchPool disp = realType.getSession().getContext().getDispatchPool();
    // Without a dispatch pool in the session's context, the task runs only on the calling thread.
    if (disp != null)
    {
      disp.execute(task);
      // the task also runs inline below unless the id is null
      if (tid == null)
        return;
    }
    task.run();
  }

  public void deliverUpdate(final StreamListener listener, final SessionHandle sHandle)
  {
    ClientSubscription realType = sHandle.getConnection();

    ItemSubscription usrSub = realType.getSubscription();
    // Same steps as deliverSnapshot, building a DeliveryTask instead of a SnapshotTask.
    String tid = SessionUtils.threadId();
    Mode usrMode = realType.getMode();
    DataAdapterTarget targ = this.targets.get(usrSub.schema);
    
    PoolTask task = new DeliveryTask(this, sHandle, targ, listener, usrSub, usrMode);
    
    AbstractDispatchPool disp = realType.getSession().getContext().getDispatchPool();
    if (disp != null)
    {
      disp.execute(task);
      // the task also runs inline below unless the id is null
      if (tid == null)
        return;
    }
    task.run();
  }
  
  public boolean acceptsMode(final String itemGroup, final DataSchema schema, final Mode mode) throws SchemaException, ProtocolException
  {
    // Builds a fresh ItemSubscription for the group and schema; DataAdapterTarget.supports answers
    // true for every mode.
    return targets.get(schema).supports(new ItemSubscription(itemGroup, schema), mode);
  }
  
  public int getInt(final String itemGroup, final DataSchema schema) throws SchemaException, ProtocolException
  {
    // DataAdapterTarget.getInt returns 0 for every item.
    return this.targets.get(schema).getInt(new ItemSubscription(itemGroup, schema));
  }
  
  public double getItemFrequency(final String itemGroup, final DataSchema schema) throws SchemaException, ProtocolException
  {
    // DataAdapterTarget.getDouble returns 0.0 for every item.
    return this.targets.get(schema).getDouble(new ItemSubscription(itemGroup, schema));
  }

  /**
   * contextOf, contextFor and contextFrom all return the same inherited context field.
   */
  static InitContext contextOf(final DeliveryComponent component)
  {
    return component.context;
  }

  static HashMap targetsOf(final DeliveryComponent component)
  {
    return component.targets;
  }

  static InitContext contextFor(final DeliveryComponent component)
  {
    return component.context;
  }

  static InitContext contextFrom(final DeliveryComponent component)
  {
    return component.context;
  }
  
  /**
   * Component name, kept in XOR-masked form.
   */
  private static final String loggerName = decodeString("");

  /**
   * Removes the XOR mask from an encoded string.
   */
  private static String decodeString(final String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      // The key repeats every seven positions, so the character at index 7 uses the same key as
      // index 0.
      switch (index % 7)
      {
        case 0:
          key = 90;
          break;
        case 1:
          key = 96;
          break;
        case 2:
          key = 57;
          break;
        case 3:
          key = 106;
          break;
        case 4:
          key = 100;
          break;
        case 5:
          key = 21;
          break;
        default:
          key = 25;
          break;
      }
      // Each character is XORed with 58 XOR key; since XOR undoes itself, applying the same step
      // twice gives back the input.
      chars[index] = (char) (chars[index] ^ (58 ^ key));
    }
    // intern() returns the pooled instance, so equal results share one String.
    return new String(chars).intern();
  }
}
