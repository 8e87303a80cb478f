/*
 * Serves log and server-information items to a subscription framework, choosing a handler by the
 * item name. Each item name is matched against strings from decode. subscribe builds the handler,
 * stores it in the subscriptions map under that name and attaches it to a shared sink: the
 * ProducerAppenderBridge singleton, ComponentContext or CollectorRegistry. unsubscribe finds the
 * handler again and detaches it. Names and regex patterns live as encoded text in a static table
 * and are turned into strings on first use, so the two static blocks must run in their written
 * order.
 */
package com.soldanor.logging;

import com.soldanor.component.ComponentContext;
import com.soldanor.component.Kernel;
import com.soldanor.init.Config;
import com.soldanor.interfaces.data.FailureException;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.SmartDataProvider;
import com.soldanor.interfaces.data.SubscriptionException;
import com.soldanor.kext.monitor.KextMonitorFactory;
import com.soldanor.logback_bridge.ProducerAppenderBridge;
import com.soldanor.sampling.CollectorRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Each instance keeps its own subscriptions and collector, while the compiled patterns, the
 * enabled flag and both string tables are static and shared by every instance.
 */
public final class LogDataProvider implements SmartDataProvider
{
  /**
   * Passed unchanged to whichever collector constructor subscribe ends up using.
   */
  private final String providerName;

  /**
   * Read at subscribe time and handed to each handler or publisher call made then, so a handler
   * created before setListener runs receives null.
   */
  private ItemEventListener listener;

  /**
   * Null means no collector item is subscribed; subscribe keeps at most one and unsubscribe closes
   * it and resets this to null.
   */
  private ServerInfoPublisher collector = null;

  private RequestHandler requestHandler = null;

  /**
   * All three patterns are compiled once in the second static block from decoded text and are
   * exposed only through the package-private getters below.
   */
  private static final Pattern primaryPattern;

  private static final Pattern secondaryPattern;

  private static final Pattern tertiaryPattern;

  /**
   * Raw map from the exact item name to its handler; values are of several unrelated types, so
   * each branch casts the value for its own names only.
   */
  private HashMap subscriptions = new HashMap();

  /**
   * Read once at class load from Config, with false passed as the last argument, and never changed
   * afterwards.
   */
  private static final boolean enabled;

  static boolean isEnabled ()
  {
    return enabled;
  }

  /**
   * Static accessor taking the instance explicitly, letting other classes in this package reach
   * the private listener field.
   */
  static ItemEventListener getListener (LogDataProvider logDataProvider_)
  {
    return logDataProvider_.listener;
  }

  public LogDataProvider (String src_)
  {
    providerName = src_;
  }

  /**
   * Takes no action on the parameters or the config directory; all setup happens in the static
   * blocks and in subscribe.
   */
  @Override
  public void init (Map params_, File configDir_)
  {
  }

  @Override
  public void setListener (ItemEventListener eventListener_)
  {
    listener = eventListener_;
  }

  @Override
  public synchronized void subscribe (String itemName_, boolean needsIterator_)
  {
  }

  /**
   * Checks the name against each known item in turn. A matched item is handled and, when isFull()
   * is false, the method returns. A name matching nothing reaches the throw at the end. Holding
   * the instance lock serialises this with unsubscribe, so the collector field and the
   * subscriptions map are never changed by both at once.
   */
  @Override
  public synchronized void subscribe (String itemName_, Object itemHandle_,
      boolean needsIterator_) throws SubscriptionException, FailureException
  {
    // unless this is set, a handled item returns at once
    final boolean debugMode = ServerInfoPublisher.isFull ();

    // The collector item: only one collector may exist, so a second subscribe is rejected before
    // anything new is built.
    if (itemName_.equals (decode (-14118, 23310))) 
    {
      if (collector != null) 
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      KextMonitorFactory kmf_ = null;
      // Kernel.current may be null, and so may its monitor factory; either case leaves kmf_ null
      // and skips the factory path.
      if (Kernel.current != null) 
      {
        kmf_ = Kernel.current.getMonitorFactory ();
      }
      if (kmf_ != null) 
      {
        collector = kmf_.createEventsCollector (providerName, listener,
            itemHandle_);
      }
      // Fallback when no factory was available or the factory returned null, so collector is never
      // null past this point.
      if (collector == null) 
      {
        collector = new ServerInfoPublisher (providerName, listener, itemHandle_);
      }
      // The new collector is registered globally as well as kept in the field, so it is reachable
      // from both places.
      CollectorRegistry.register (collector);
      if (!debugMode) 
      {
        return;
      }
    }

    // Sends server info straight away without storing a handler, which is why unsubscribe keeps
    // nothing to release for its matching item.
    if (itemName_.equals (decode (-14128, -4400))) 
    {
      ServerInfoPublisher.sendServerInfo (listener, itemHandle_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Unlike the log items below, a repeated subscribe here reuses the stored listener instead of
    // throwing, then reinstalls it in ComponentContext and resends the details.
    if (itemName_.equals (decode (-14141, -7401)))
    {
      PlainItemListener plainItemListener_ = (PlainItemListener) subscriptions
          .get (itemName_);
      if (plainItemListener_ == null)
      {
        plainItemListener_ = new PlainItemListener (this, itemHandle_);
        subscriptions.put (itemName_, plainItemListener_);
      }
      // Installs the listener in a shared context; unsubscribe later clears that slot with null.
      ComponentContext.setPlainItemListener (plainItemListener_);
      ServerInfoPublisher.sendClientLibDetails (listener, itemHandle_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Same reuse pattern as the item above: an existing MessageForwarder is kept, reinstalled in
    // ComponentContext and the details are sent again.
    if (itemName_.equals (decode (-14120, -21078)))
    {
      MessageForwarder messageForward_ = (MessageForwarder) subscriptions
          .get (itemName_);
      if (messageForward_ == null)
      {
        messageForward_ = new MessageForwarder (this, itemHandle_);
        subscriptions.put (itemName_, messageForward_);
      }
      ComponentContext.setMessageForwarder (messageForward_);
      ServerInfoPublisher.sendLicenseDetails (listener, itemHandle_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Prefix match rather than equality, so any name that begins with this prefix is accepted.
    if (itemName_.startsWith (decode (-14122, 119)))
    {
      // Strips the prefix by its length; for example, with a 7-character prefix and a 12-character
      // name, socketData_ holds the last 5 characters.
      String socketData_ = itemName_.substring (decode (-14122, 119)
          .length ());
      ServerInfoPublisher.sendSocketDetails (socketData_, listener,
          itemHandle_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Each of the four log blocks accepts two names and stores the handler under whichever name
    // was given, so the two names can be subscribed independently.
    if (itemName_.equals (decode (-14115, 14810))
        || itemName_.equals (decode (-14121, 26750))) 
    {
      LogEventListener listener_ = (LogEventListener) subscriptions
          .get (itemName_);
      // A second subscribe for the same name throws instead of replacing the handler, which keeps
      // exactly one bridge listener per name.
      if (listener_ != null)
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      // global_ is true only when the name equals decode(-14117, -13924); otherwise the handler is
      // created with false.
      boolean global_ = itemName_.equals (decode (-14117, -13924)); 
      listener_ = new LogEventListener (this, itemHandle_, global_);
      subscriptions.put (itemName_, listener_);
      // Attaching to the bridge singleton is what makes the handler receive log events;
      // unsubscribe removes it from the same singleton.
      ProducerAppenderBridge.getMyInstance ().addListener (listener_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Same duplicate check, global_ flag and bridge registration as the block above, using a
    // WarnEventHandler.
    if (itemName_.equals (decode (-14127, 826))
        || itemName_.equals (decode (-14113, -29722))) 
    {
      WarnEventHandler warnHandler_ = (WarnEventHandler) subscriptions
          .get (itemName_);
      if (warnHandler_ != null)
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      boolean global_ = itemName_.equals (decode (-14104, -21114)); 
      warnHandler_ = new WarnEventHandler (this, itemHandle_, global_);
      subscriptions.put (itemName_, warnHandler_);
      ProducerAppenderBridge.getMyInstance ().addListener (warnHandler_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Same duplicate check, global_ flag and bridge registration as the block above, using an
    // InfoEventHandler.
    if (itemName_.equals (decode (-14136, 8922))
        || itemName_.equals (decode (-14116, -20277))) 
    {
      InfoEventHandler infoHandler_ = (InfoEventHandler) subscriptions
          .get (itemName_);
      if (infoHandler_ != null)
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      boolean global_ = itemName_.equals (decode (-14142, 4016)); 
      infoHandler_ = new InfoEventHandler (this, itemHandle_, global_);
      subscriptions.put (itemName_, infoHandler_);
      ProducerAppenderBridge.getMyInstance ().addListener (infoHandler_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Same duplicate check, global_ flag and bridge registration as the block above, using a
    // LogEventForwarder.
    if (itemName_.equals (decode (-14132, -7150))
        || itemName_.equals (decode (-14138, -19469))) 
    {
      LogEventForwarder logForward_ = (LogEventForwarder) subscriptions
          .get (itemName_);
      if (logForward_ != null)
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      boolean global_ = itemName_.equals (decode (-14139, 17123)); 
      logForward_ = new LogEventForwarder (this, itemHandle_, global_);
      subscriptions.put (itemName_, logForward_);
      ProducerAppenderBridge.getMyInstance ().addListener (logForward_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Reached by any name that matched no block, and also after a matched block when isFull() is
    // true; the message is the decoded text followed by the item name.
    throw new SubscriptionException (decode (-14114, 2640) + itemName_); 
  }

  /**
   * Mirrors subscribe, matching names against its own decoded strings. Most handled items return
   * at once when isFull() is false. Most log items are matched by prefix, but the handler is still
   * looked up by the exact name.
   */
  @Override
  public synchronized void unsubscribe (String itemName_)
      throws SubscriptionException, FailureException
  {
    // unless this is set, a handled item returns at once
    final boolean debugMode = ServerInfoPublisher.isFull ();

    // Closing an absent collector is reported as an error instead of being ignored.
    if (itemName_.equals (decode (-14129, -14046))) 
    {
      if (collector == null) 
      {
        throw new SubscriptionException (decode (-14140, 2850)); 
      }
      // The collector is closed before the field is cleared, so a failure in close leaves the
      // field still pointing at it.
      collector.close ();
      collector = null;
      if (!debugMode) 
      {
        return;
      }
    }

    // This item and the one further down store nothing on subscribe, so they return at once even
    // when isFull() is true.
    if (itemName_.equals (decode (-14133, 24555))) 
    {
      // nothing to release for this item
      return;
    }

    // Removal is tolerant here: a missing entry is not an error, and the context slot is cleared
    // with null either way.
    if (itemName_.equals (decode (-14119, 14633))) 
    {
      MessageForwarder messageForward_ = (MessageForwarder) subscriptions
          .get (itemName_);
      if (messageForward_ != null)
      {
        subscriptions.remove (itemName_);
      }
      ComponentContext.setMessageForwarder (null);
      if (!debugMode) 
      {
        return;
      }
    }

    // Prefix match; only an entry stored under the exact name is removed, and the ComponentContext
    // slot is cleared with null in every case.
    if (itemName_.startsWith (decode (-14144, -23200)))
    {
      PlainItemListener plainItemListener_ = (PlainItemListener) subscriptions
          .get (itemName_);
      if (plainItemListener_ != null)
      {
        subscriptions.remove (itemName_);
      }
      ComponentContext.setPlainItemListener (null);
      if (!debugMode) 
      {
        return;
      }
    }

    if (itemName_.startsWith (decode (-14137, -7796))) 
    {
      // nothing to release for this item
      return;
    }

    // For the four log handler types a missing entry is an error, because subscribe always stores
    // one under the same name.
    if (itemName_.startsWith (decode (-14126, 29266))) 
    {
      LogEventListener logEventListener_ = (LogEventListener) subscriptions
          .get (itemName_);
      if (logEventListener_ == null) 
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      // The handler is detached from the bridge before the map entry goes, so a failure in
      // removeListener leaves the entry in place.
      ProducerAppenderBridge.getMyInstance ().removeListener (
          logEventListener_);
      subscriptions.remove (itemName_);
      if (!debugMode) 
      {
        return;
      }
    }

    if (itemName_.startsWith (decode (-14134, -2826))) 
    {
      WarnEventHandler warnEventListener_ = (WarnEventHandler) subscriptions
          .get (itemName_);
      if (warnEventListener_ == null) 
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      ProducerAppenderBridge.getMyInstance ().removeListener (
          warnEventListener_);
      subscriptions.remove (itemName_);
      if (!debugMode) 
      {
        return;
      }
    }

    if (itemName_.startsWith (decode (-14123, 11045))) 
    {
      InfoEventHandler infoEventListener_ = (InfoEventHandler) subscriptions
          .get (itemName_);
      if (infoEventListener_ == null) 
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      ProducerAppenderBridge.getMyInstance ().removeListener (
          infoEventListener_);
      subscriptions.remove (itemName_);
      if (!debugMode) 
      {
        return;
      }
    }

    if (itemName_.startsWith (decode (-14124, -32211))) 
    {
      LogEventForwarder logEventForward_ = (LogEventForwarder) subscriptions
          .get (itemName_);
      if (logEventForward_ == null) 
      {
        throw new SubscriptionException (decode (-14131, 1460)); 
      }
      ProducerAppenderBridge.getMyInstance ().removeListener (
          logEventForward_);
      subscriptions.remove (itemName_);
      if (!debugMode) 
      {
        return;
      }
    }

    // Reached for unknown names and, when isFull() is true, after any handled item that did not
    // return early.
    throw new SubscriptionException (decode (-14135, 31733) //$NON-NLS-1$
        + itemName_);
  }

  /**
   * Uses the same decoded name and prefix as the server-info and socket branches of subscribe, the
   * two items that send data at once when subscribed; every other name reports false.
   */
  @Override
  public boolean isSnapshotAvailable (String itemName_)
  {
    if (itemName_.equals (decode (-14128, -4400))) 
    {
      return true;
    }

    if (itemName_.startsWith (decode (-14122, 119))) 
    {
      return true;
    }

    return false;
  }

  static Pattern getTertiaryPattern ()
  {
    return tertiaryPattern;
  }

  static Pattern getPrimaryPattern ()
  {
    return primaryPattern;
  }

  static Pattern getSecondaryPattern ()
  {
    return secondaryPattern;
  }

  /**
   * Encoded source text indexed by the slot that decode derives from its id; filled by the first
   * static block.
   */
  private static final String [] encodedStrings;

  /**
   * Lazily filled cache, parallel to encodedStrings, of 34 slots; a null slot means that entry has
   * not been decoded yet.
   */
  private static final String [] decodedStrings;

  /**
   * Returns the plain string for an id and key pair, decoding it once and then serving it from
   * decodedStrings. The id picks the slot and the key seeds the XOR streams; the same id must
   * always be passed with the same key, because only the first decode of a slot is cached.
   */
  private static String decode (int id, int key)
  {
    String s;
    char [] c;
    int seed;
    int evenKey;
    // The slot is the low 16 bits of id XOR 0xffffc8c9. For id -14118 (low bits 0xC8DA) this gives
    // 0xC8DA ^ 0xC8C9 = 0x13, slot 19; for -14131 it gives slot 4.
    s = decodedStrings [(id ^ 0xffffc8c9) & 0xffff];
    if (s == null)
    {
      // Works on a copy of the encoded chars, so the table entry itself stays unchanged.
      c = encodedStrings [(id ^ 0xffffc8c9) & 0xffff].toCharArray ();
      // 24 remains the seed when the low byte of the first char is 255, the one value the switch
      // has no case for.
      seed = 24;
      // The low byte of the first encoded char selects the seed through this fixed table.
      switch (c [0] & 0xff)
      {
          case 0:
            seed = 22;
            break;

          case 1:
            seed = 19;
            break;

          case 2:
            seed = 175;
            break;

          case 3:
            seed = 129;
            break;

          case 4:
            seed = 7;
            break;

          case 5:
            seed = 32;
            break;

          case 6:
            seed = 220;
            break;

          case 7:
            seed = 212;
            break;

          case 8:
            seed = 117;
            break;

          case 9:
            seed = 152;
            break;

          case 10:
            seed = 97;
            break;

          case 11:
            seed = 69;
            break;

          case 12:
            seed = 132;
            break;

          case 13:
            seed = 209;
            break;

          case 14:
            seed = 251;
            break;

          case 15:
            seed = 109;
            break;

          case 16:
            seed = 47;
            break;

          case 17:
            seed = 113;
            break;

          case 18:
            seed = 247;
            break;

          case 19:
            seed = 225;
            break;

          case 20:
            seed = 40;
            break;

          case 21:
            seed = 172;
            break;

          case 22:
            seed = 193;
            break;

          case 23:
            seed = 192;
            break;

          case 24:
            seed = 195;
            break;

          case 25:
            seed = 29;
            break;

          case 26:
            seed = 139;
            break;

          case 27:
            seed = 23;
            break;

          case 28:
            seed = 135;
            break;

          case 29:
            seed = 96;
            break;

          case 30:
            seed = 35;
            break;

          case 31:
            seed = 95;
            break;

          case 32:
            seed = 115;
            break;

          case 33:
            seed = 79;
            break;

          case 34:
            seed = 211;
            break;

          case 35:
            seed = 71;
            break;

          case 36:
            seed = 138;
            break;

          case 37:
            seed = 173;
            break;

          case 38:
            seed = 72;
            break;

          case 39:
            seed = 131;
            break;

          case 40:
            seed = 169;
            break;

          case 41:
            seed = 147;
            break;

          case 42:
            seed = 244;
            break;

          case 43:
            seed = 60;
            break;

          case 44:
            seed = 253;
            break;

          case 45:
            seed = 89;
            break;

          case 46:
            seed = 163;
            break;

          case 47:
            seed = 49;
            break;

          case 48:
            seed = 3;
            break;

          case 49:
            seed = 107;
            break;

          case 50:
            seed = 186;
            break;

          case 51:
            seed = 53;
            break;

          case 52:
            seed = 52;
            break;

          case 53:
            seed = 31;
            break;

          case 54:
            seed = 74;
            break;

          case 55:
            seed = 63;
            break;

          case 56:
            seed = 219;
            break;

          case 57:
            seed = 254;
            break;

          case 58:
            seed = 203;
            break;

          case 59:
            seed = 103;
            break;

          case 60:
            seed = 181;
            break;

          case 61:
            seed = 99;
            break;

          case 62:
            seed = 255;
            break;

          case 63:
            seed = 137;
            break;

          case 64:
            seed = 91;
            break;

          case 65:
            seed = 20;
            break;

          case 66:
            seed = 33;
            break;

          case 67:
            seed = 44;
            break;

          case 68:
            seed = 93;
            break;

          case 69:
            seed = 140;
            break;

          case 70:
            seed = 18;
            break;

          case 71:
            seed = 161;
            break;

          case 72:
            seed = 174;
            break;

          case 73:
            seed = 1;
            break;

          case 74:
            seed = 54;
            break;

          case 75:
            seed = 82;
            break;

          case 76:
            seed = 187;
            break;

          case 77:
            seed = 122;
            break;

          case 78:
            seed = 149;
            break;

          case 79:
            seed = 42;
            break;

          case 80:
            seed = 65;
            break;

          case 81:
            seed = 9;
            break;

          case 82:
            seed = 106;
            break;

          case 83:
            seed = 46;
            break;

          case 84:
            seed = 236;
            break;

          case 85:
            seed = 221;
            break;

          case 86:
            seed = 158;
            break;

          case 87:
            seed = 191;
            break;

          case 88:
            seed = 59;
            break;

          case 89:
            seed = 119;
            break;

          case 90:
            seed = 87;
            break;

          case 91:
            seed = 164;
            break;

          case 92:
            seed = 197;
            break;

          case 93:
            seed = 238;
            break;

          case 94:
            seed = 128;
            break;

          case 95:
            seed = 134;
            break;

          case 96:
            seed = 230;
            break;

          case 97:
            seed = 26;
            break;

          case 98:
            seed = 136;
            break;

          case 99:
            seed = 246;
            break;

          case 100:
            seed = 204;
            break;

          case 101:
            seed = 88;
            break;

          case 102:
            seed = 223;
            break;

          case 103:
            seed = 200;
            break;

          case 104:
            seed = 234;
            break;

          case 105:
            seed = 10;
            break;

          case 106:
            seed = 199;
            break;

          case 107:
            seed = 66;
            break;

          case 108:
            seed = 190;
            break;

          case 109:
            seed = 105;
            break;

          case 110:
            seed = 248;
            break;

          case 111:
            seed = 166;
            break;

          case 112:
            seed = 111;
            break;

          case 113:
            seed = 242;
            break;

          case 114:
            seed = 154;
            break;

          case 115:
            seed = 245;
            break;

          case 116:
            seed = 155;
            break;

          case 117:
            seed = 39;
            break;

          case 118:
            seed = 231;
            break;

          case 119:
            seed = 153;
            break;

          case 120:
            seed = 34;
            break;

          case 121:
            seed = 124;
            break;

          case 122:
            seed = 170;
            break;

          case 123:
            seed = 43;
            break;

          case 124:
            seed = 177;
            break;

          case 125:
            seed = 243;
            break;

          case 126:
            seed = 180;
            break;

          case 127:
            seed = 171;
            break;

          case 128:
            seed = 123;
            break;

          case 129:
            seed = 185;
            break;

          case 130:
            seed = 94;
            break;

          case 131:
            seed = 213;
            break;

          case 132:
            seed = 249;
            break;

          case 133:
            seed = 235;
            break;

          case 134:
            seed = 162;
            break;

          case 135:
            seed = 144;
            break;

          case 136:
            seed = 21;
            break;

          case 137:
            seed = 112;
            break;

          case 138:
            seed = 143;
            break;

          case 139:
            seed = 252;
            break;

          case 140:
            seed = 237;
            break;

          case 141:
            seed = 8;
            break;

          case 142:
            seed = 217;
            break;

          case 143:
            seed = 151;
            break;

          case 144:
            seed = 30;
            break;

          case 145:
            seed = 250;
            break;

          case 146:
            seed = 4;
            break;

          case 147:
            seed = 101;
            break;

          case 148:
            seed = 81;
            break;

          case 149:
            seed = 76;
            break;

          case 150:
            seed = 159;
            break;

          case 151:
            seed = 215;
            break;

          case 152:
            seed = 48;
            break;

          case 153:
            seed = 25;
            break;

          case 154:
            seed = 15;
            break;

          case 155:
            seed = 68;
            break;

          case 156:
            seed = 150;
            break;

          case 157:
            seed = 118;
            break;

          case 158:
            seed = 240;
            break;

          case 159:
            seed = 239;
            break;

          case 160:
            seed = 37;
            break;

          case 161:
            seed = 58;
            break;

          case 162:
            seed = 165;
            break;

          case 163:
            seed = 51;
            break;

          case 164:
            seed = 13;
            break;

          case 165:
            seed = 178;
            break;

          case 166:
            seed = 189;
            break;

          case 167:
            seed = 176;
            break;

          case 168:
            seed = 67;
            break;

          case 169:
            seed = 179;
            break;

          case 170:
            seed = 226;
            break;

          case 171:
            seed = 216;
            break;

          case 172:
            seed = 77;
            break;

          case 173:
            seed = 27;
            break;

          case 174:
            seed = 83;
            break;

          case 175:
            seed = 241;
            break;

          case 176:
            seed = 130;
            break;

          case 177:
            seed = 64;
            break;

          case 178:
            seed = 78;
            break;

          case 179:
            seed = 12;
            break;

          case 180:
            seed = 227;
            break;

          case 181:
            seed = 198;
            break;

          case 182:
            seed = 201;
            break;

          case 183:
            seed = 100;
            break;

          case 184:
            seed = 126;
            break;

          case 185:
            seed = 85;
            break;

          case 186:
            seed = 157;
            break;

          case 187:
            seed = 182;
            break;

          case 188:
            seed = 38;
            break;

          case 189:
            seed = 232;
            break;

          case 190:
            seed = 167;
            break;

          case 191:
            seed = 0;
            break;

          case 192:
            seed = 45;
            break;

          case 193:
            seed = 208;
            break;

          case 194:
            seed = 36;
            break;

          case 195:
            seed = 233;
            break;

          case 196:
            seed = 116;
            break;

          case 197:
            seed = 133;
            break;

          case 198:
            seed = 41;
            break;

          case 199:
            seed = 183;
            break;

          case 200:
            seed = 207;
            break;

          case 201:
            seed = 168;
            break;

          case 202:
            seed = 196;
            break;

          case 203:
            seed = 188;
            break;

          case 204:
            seed = 70;
            break;

          case 205:
            seed = 202;
            break;

          case 206:
            seed = 5;
            break;

          case 207:
            seed = 73;
            break;

          case 208:
            seed = 50;
            break;

          case 209:
            seed = 98;
            break;

          case 210:
            seed = 17;
            break;

          case 211:
            seed = 62;
            break;

          case 212:
            seed = 75;
            break;

          case 213:
            seed = 114;
            break;

          case 214:
            seed = 184;
            break;

          case 215:
            seed = 218;
            break;

          case 216:
            seed = 56;
            break;

          case 217:
            seed = 104;
            break;

          case 218:
            seed = 110;
            break;

          case 219:
            seed = 222;
            break;

          case 220:
            seed = 160;
            break;

          case 221:
            seed = 214;
            break;

          case 222:
            seed = 148;
            break;

          case 223:
            seed = 11;
            break;

          case 224:
            seed = 205;
            break;

          case 225:
            seed = 92;
            break;

          case 226:
            seed = 84;
            break;

          case 227:
            seed = 14;
            break;

          case 228:
            seed = 90;
            break;

          case 229:
            seed = 229;
            break;

          case 230:
            seed = 86;
            break;

          case 231:
            seed = 127;
            break;

          case 232:
            seed = 102;
            break;

          case 233:
            seed = 206;
            break;

          case 234:
            seed = 156;
            break;

          case 235:
            seed = 145;
            break;

          case 236:
            seed = 125;
            break;

          case 237:
            seed = 6;
            break;

          case 238:
            seed = 194;
            break;

          case 239:
            seed = 2;
            break;

          case 240:
            seed = 120;
            break;

          case 241:
            seed = 80;
            break;

          case 242:
            seed = 228;
            break;

          case 243:
            seed = 224;
            break;

          case 244:
            seed = 121;
            break;

          case 245:
            seed = 141;
            break;

          case 246:
            seed = 55;
            break;

          case 247:
            seed = 16;
            break;

          case 248:
            seed = 146;
            break;

          case 249:
            seed = 28;
            break;

          case 250:
            seed = 142;
            break;

          case 251:
            seed = 61;
            break;

          case 252:
            seed = 57;
            break;

          case 253:
            seed = 210;
            break;

          case 254:
            seed = 108;
            break;

      }
      // The low byte of key, minus the seed and wrapped into 0..255, starts the stream for even
      // positions. For key 23310 (0x5B0E) and seed 24: 14 - 24 = -10, wrapped to 246.
      evenKey = (key & 0xff) - seed;
      if (evenKey < 0)
      {
        evenKey += 256;
      }
      // The high byte of the low 16 bits of key starts the odd-position stream; for key 23310 that
      // byte is 0x5B = 91, giving 91 - 24 = 67 with seed 24.
      int oddKey = ((key & 0xffff) >>> 8) - seed;
      if (oddKey < 0)
      {
        oddKey += 256;
      }
      // Even and odd positions use separate key streams, each advanced only by the chars in its
      // own positions.
      for (int i = 0; i < c.length; i++)
      {
        if (i % 2 == 0)
        {
          c [i] ^= evenKey;
          // Rotates the 8-bit key right by 3 and mixes in the char just decoded. Each char
          // therefore depends on every earlier char in its stream, so decoding must run strictly
          // from the front.
          evenKey = ((((evenKey >>> 3) | (evenKey << 5)) ^ c [i]) & 0xff);
        }
        else
        {
          c [i] ^= oddKey;
          oddKey = ((((oddKey >>> 3) | (oddKey << 5)) ^ c [i]) & 0xff);
        }
      }
      // Interning makes every caller receive the same instance for a slot; storing it means later
      // calls skip the whole loop.
      decodedStrings [(id ^ 0xffffc8c9) & 0xffff] = new String (c).intern ();
    }
    return decodedStrings [(id ^ 0xffffc8c9) & 0xffff];
  }

  /**
   * Builds encodedStrings from two source strings read as length-prefixed segments, 34 entries in
   * all. This block must stay ahead of the next one, which calls decode and needs the table.
   */
  static
  {
    String [] table;
    int count;
    String encoded;
    int length;
    char chunk;
    int key;
    boolean lastPart;
    // Sized to match decodedStrings and the 34 slots the ids map into; the loop relies on the
    // sources holding exactly that many segments.
    table = new String [34];
    count = 0;
    encoded = "";
    length = encoded.length ();
    chunk = 26;
    key = 123;
    // The first source uses key 123 and an initial segment length of 26; the second uses key 8 and
    // an initial length of 34.
    lastPart = false;
    int pos;
    pos = -1;
    while (true)
    {
      // Skips the char that held the current segment's length; starting pos at -1 makes the first
      // segment begin at 0.
      pos++;
      final char [] c = encoded.substring (pos, pos + chunk).toCharArray ();
      int j = 0;
      do
      {
        // Each char is XORed with the source key combined with one of seven constants picked by
        // its position modulo 7, so the mask pattern repeats every seven chars.
        c [j] = (char) (c [j] ^ (key ^ (j % 7 == 0 ? 74 : j % 7 == 1 ? 23
            : j % 7 == 2 ? 65 : j % 7 == 3 ? 24 : j % 7 == 4 ? 83
            : j % 7 == 5 ? 44 : 39)));
        j++;
      }
      while (j < c.length);
      table [count++] = new String (c).intern ();
      // After the segment, pos points at the char that encodes the next segment's length.
      pos += chunk;
      // When that position still lies inside the source, it gives the next segment length;
      // otherwise the loop moves to the second source once and then stops.
      if (pos < length)
      {
        chunk = encoded.charAt (pos);
      }
      else if (!lastPart)
      {
        // Resets the position, length, key and segment size for the second source; lastPart
        // ensures this switch happens only once.
        encoded = "";
        length = encoded.length ();
        chunk = 34;
        pos = -1;
        key = 8;
        lastPart = true;
      }
      else
      {
        break;
      }
    }
    // The encoded table is published, and the cache starts empty with the same 34 slots.
    encodedStrings = table;
    decodedStrings = new String [34];
  }

  /**
   * Depends on the tables from the block above; runs once per class load, so the patterns and the
   * flag are fixed for the life of the class.
   */
  static
  {
    primaryPattern = Pattern.compile (decode (-14103, -21337)); 
    secondaryPattern = Pattern.compile (decode (-14143, -27712)); 
    tertiaryPattern = Pattern.compile (decode (-14130, -15746)); 
    // The config key is itself decoded text.
    enabled = Config.getBoolean(decode (-14125, 26730), "", false); 
  }
}
