package com.soldanor.component;

import com.soldanor.init.DiagnosticLogger;
import com.soldanor.init.Platform;
import com.soldanor.init.ProxyLogger;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ComponentBase {
  
  private static final HashMap<Class<?>, ComponentSlot> instances = new HashMap<Class<?>, ComponentSlot>();
  private static ComponentContext defaultContext;
  private static ProxyLogger logger;
  private static boolean initialized = false; // set by initialize(); required to create new slots
  private static final DiagnosticLogger log;
  protected final ProxyLogger config;
  protected final ComponentContext context;
  private final ComponentSlot slot;
  
  public static void initialize(ComponentContext ctx, ProxyLogger proxyLogger) {
    defaultContext = ctx;
    logger = proxyLogger;
    initialized = true;
  }
  
  public static void verifyComplete() throws ComponentException {
    final boolean assertOn = ComponentException.enabled();
    defaultContext = null;
    logger = null;
    initialized = false;
    synchronized (instances) {
      for (Class<?> cls : instances.keySet()) {
        ComponentSlot slot = instances.get(cls);
        if (slot == null) throw new ComponentException(decode(23220, 31042) + cls);
        synchronized (slot) {
          if (slot.state != SlotState.complete) {
            throw new ComponentException(decode(23188, -9851) + cls);
          }
        }
        if (assertOn) {
          break;
        }
      }
    }
  }
  
  public static <Type extends ComponentBase> void register(Class<Type> cls, ComponentContext ctx) throws ComponentException {
    if (!initialized) throw new ComponentException(decode(23263, -28984));
    acquire(cls, ctx, decode(23190, -12443));
  }
  
  private static <Type extends ComponentBase> void acquire(Class<Type> cls, ComponentContext ctx, String name) throws ComponentException {
    final boolean assertOn = ComponentException.active();
    log.debug(name + decode(23219, 14850) + cls);
    ComponentSlot slot;
    boolean absent;
    synchronized (instances) {
      if (!instances.containsKey(cls) || !assertOn) {
        slot = new ComponentSlot(ctx);
        slot.thread = Thread.currentThread();
        slot.name = name;
        slot.verify();
        instances.put(cls, slot);
        absent = true;
      }
      else {
        slot = instances.get(cls);
        absent = false;
      }
    }
    
    if (absent) {
      boolean interrupted = false;
      ComponentException failure = null;
      try {
        log.debug(name + decode(23240, 15473) + cls);
        instantiate(cls);
      }
      catch(ComponentException e) {
        failure = e;
        throw e;
      }
      catch(ComponentInterrupt e) {
        interrupted = true;
      }
      // unchecked exceptions produced by user code caught here and rethrown after cleanup
      catch(RuntimeException | Error e) {
        logger.error(decode(23195, -31105), e);
        failure = new ComponentException(decode(23195, -31105));
        throw failure;
      }
      finally {
        synchronized (slot) {
          slot.verify();
          assert slot.depth == 0 : decode(23227, 23058);
          if (interrupted) {
            assert slot.state != SlotState.empty : decode(23218, 7232);
            log.debug(name + decode(23223, -10435) + cls);
          }
          if (!interrupted || !assertOn) {
            assert slot.pending == null : decode(23249, 15103);
            if (failure != null) {
              assert slot.state == SlotState.started || slot.state == SlotState.empty : decode(23206, 9690);
              slot.failure = failure;
              slot.component = null;
            }
            if (failure == null || !assertOn) {
              assert slot.state == SlotState.started : decode(23172, -1877);
              assert slot.component != null : decode(23176, 25277);
            }
            slot.thread = null;
            slot.state = SlotState.complete;
            slot.verify();
            slot.notifyAll();
            log.debug(name + decode(23209, -1604) + cls);
          }
        }
      }
      // only an interrupted instantiation goes on with the slot handling below
      if (!interrupted) {
        return;
      }
    }
    else {
      log.debug(name + decode(23221, -23962) + cls);
    }
    
    if (slot == null) {
      log.debug(decode(23194, 13121) + cls);
      throw new ComponentException(decode(23261, 23242));
    }
    synchronized (slot) {
      slot.verify();
      
      if (slot.context != ctx) {
        throw new ComponentException(decode(23183, -24889));
      }
      
      if ((slot.state == SlotState.complete || slot.thread != null) && !absent) {
        if (slot.thread != null && slot.thread == Thread.currentThread()) {
          ComponentException e = new ComponentException(decode(23193, -23149));
          logger.warn(decode(23185, -2368), e);
          throw e;
        }
        // someone else is initializing, be patient
        if (slot.state != SlotState.complete) {
          log.debug(name + decode(23252, -957) + cls);
          do {
            try {
              slot.wait();
            }
            catch(InterruptedException e) {}
            slot.verify();
          } while (slot.state != SlotState.complete);
        }
        assert slot.pending == null : decode(23192, -8666);
        if (slot.failure != null) {
          assert slot.component == null;
          throw slot.failure;
        }
        assert slot.component != null : decode(23225, 1250);
      }
      else {
        // take over the slot and wait until the instance gets partial
        slot.thread = Thread.currentThread();
        slot.name = name;
        log.debug(name + decode(23243, -519) + cls);
        while (slot.state != SlotState.partial) {
          assert slot.state != SlotState.complete : decode(23171, 26617);
          try {
            slot.wait();
          }
          catch(InterruptedException e) {}
          slot.verify();
          if (!assertOn) {
            break;
          }
        }
        assert slot.pending != null : decode(23241, -4829);
        if (slot.failure != null) {
          assert slot.component == null : decode(23177, 246);
          assert slot.pending.isEmpty() : decode(23202, 6625);
          slot.pending = null;
          slot.thread = null;
          slot.state = SlotState.complete;
          slot.notifyAll();
          throw slot.failure;
        }
        assert slot.component != null : decode(23205, -9401);
        slot.verify();
        slot.notifyAll();
      }
      
      // a partial instance gets its pending listeners notified
      if (slot.state == SlotState.partial) {
        ComponentException e2 = null;
        try {
          log.debug(name + decode(23224, 9669) + cls);
          for (TypedHandler h : slot.pending) {
            log.debug(name + decode(23201, -4001) + h.type);
            assert slot.component.slot == slot : decode(23247, 19013);
            slot.component.addListener(h.type, null);
            h.dispatch(get(h.type));
            if (!assertOn) {
              break;
            }
          }
        }
        catch(ComponentException e) {
          e2 = e;
          throw e;
        }
        catch(ComponentInterrupt e) {
          assert false : decode(23245, -31194);
        }
        // unchecked exceptions produced by user code caught here and rethrown after cleanup
        catch(RuntimeException | Error e) {
          logger.error(decode(23195, -31105), e);
          e2 = new ComponentException(decode(23195, -31105));
          throw e2;
        }
        finally {
          synchronized (slot) {
            slot.verify();
            slot.pending = null;
            if (e2 != null) {
              slot.failure = e2;
              slot.component = null;
            }
            slot.thread = null;
            slot.state = SlotState.complete;
            slot.verify();
            slot.notifyAll();
            log.debug(name + decode(23258, -20369) + cls);
          }
        }
      }
      else {
        assert slot.state == SlotState.complete;
      }
    }
  }
  
  public static <Type extends ComponentBase> Type get(Class<Type> cls) {
    log.debug(decode(23189, -23168) + cls);
    ComponentSlot slot;
    boolean absent;
    synchronized (instances) {
      if (!instances.containsKey(cls)) {
        if (!initialized) {
          IllegalStateException failure = new IllegalStateException(decode(23174, 11462));
          logger.error(decode(23191, -19163), failure);
          instances.put(cls, null);
          throw failure;
        }
        slot = new ComponentSlot(defaultContext);
        slot.verify();
        instances.put(cls, slot);
        absent = true;
      }
      else {
        slot = instances.get(cls);
        absent = false;
      }
    }

    if (!absent) {
      if (slot == null) {
        log.debug(decode(23213, -15472) + cls);
        return null;
      }
      synchronized (slot) {
        slot.verify();
        // an existing empty slot is instantiated here as well
        if (slot.state == SlotState.empty) {
          final boolean reentry = slot.thread != null
                                  && slot.thread == Thread.currentThread();
          if (reentry) {
            log.debug(decode(23207, 15086) + cls);
            slot.depth++;
          }
          else {
            log.debug(decode(23204, 15074) + cls);
          }
          absent = true;
        }
        else {
          assert (slot.component != null) != (slot.failure != null) : decode(23169, 11891);
        }
      }
    }

    if (absent) {
      boolean interrupted = false;
      ComponentException failure = null;
      try {
        log.debug(decode(23253, 18957) + cls);
        instantiate(cls);
      }
      catch(ComponentException e) {
        failure = e;
      }
      catch(ComponentInterrupt e) {
        interrupted = true;
      }
      // unchecked exceptions produced by user code are recorded as failure
      catch(RuntimeException | Error e) {
        logger.error(decode(23203, -12088), e);
        failure = new ComponentException(decode(23195, -31105));
      }
      finally {
        synchronized (slot) {
          slot.verify();
          if (slot.thread != null) {
            if (slot.thread == Thread.currentThread()) {
              log.debug(decode(23251, 20373) + cls);
              assert slot.depth > 0 : decode(23197, -24403);
              --slot.depth;
            }
          }
          if (interrupted) {
            assert slot.state != SlotState.empty : decode(23262, 17449);
            log.debug(decode(23230, -31430) + cls);
          }
          else {
            assert slot.pending != null : decode(23246, 3880);
            if (failure != null) {
              assert slot.state == SlotState.started || slot.state == SlotState.empty : decode(23187, -29390);
              slot.failure = failure;
              slot.component = null;
            }
            else {
              assert slot.state == SlotState.started : decode(23244, 3883);
              assert slot.component != null : decode(23216, -2303);
            }
            slot.state = SlotState.partial;
            slot.verify();
            slot.notifyAll();
            log.debug(decode(23184, -22491) + cls);
          }
        }
      }
    }

    // the object may still be under construction in multithreading if state is not <complete>
    synchronized (slot) {
      slot.verify();
      if (slot.state == SlotState.complete) {
        log.debug(decode(23181, -16923) + cls);
      }
      else {
        ComponentException e = new ComponentException(decode(23193, -23149));
        logger.warn(decode(23210, 7114), e);
      }
      assert (slot.component != null) != (slot.failure != null) : decode(23254, 13753);
      if (slot.failure != null) {
        return null;
      }
      if (slot.state != SlotState.complete) {
        log.debug(decode(23178, 1471) + cls);
      }
      return (Type)slot.component;
    }
  }
  
  private static <Type extends ComponentBase> ComponentBase instantiate(Class<Type> cls) throws ComponentException {
    try {
      return (ComponentBase)cls.getConstructor().newInstance();
    }
    catch (ExceptionInInitializerError e) {
      if (e.getCause() instanceof RuntimeException) {
        RuntimeException e1 = (RuntimeException)e.getCause();
        if (e1.getCause() instanceof ComponentException) {
          throw (ComponentException)e1.getCause();
        }
        if (e1.getCause() instanceof ComponentInterrupt) {
          throw (ComponentInterrupt)e1.getCause();
        }
      }
      throw e;
    }
    catch (InstantiationException e) {
      throw new RuntimeException(e);
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
    catch (NoSuchMethodException e) {
      throw new RuntimeException(e);
    }
    catch (SecurityException e) {
      throw new RuntimeException(e);
    }
    catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    }
    catch (InvocationTargetException e) {
      if (e.getTargetException() instanceof ComponentException) {
        throw (ComponentException)e.getTargetException();
      }
      if (e.getTargetException() instanceof ComponentInterrupt) {
        throw (ComponentInterrupt)e.getTargetException();
      }
      throw new RuntimeException(e.getTargetException());
    }
  }

  protected ComponentBase(String name) throws ComponentException {
    final boolean assertOn = ComponentException.enabled();
    config = ProxyLogger.getLogger(name);
    
    Class<?> cls = getClass();
    synchronized (instances) {
      slot = instances.get(cls);
    }
    assert slot != null : decode(23231, 11465);
    
    synchronized (slot) {
      slot.verify();
      context = slot.context;
      final boolean reentry = slot.thread != null
                              && slot.depth == 0 && slot.thread == Thread.currentThread();
      String recurse = reentry ? slot.name : "";
      boolean accepted = false;
      if (slot.state == SlotState.empty) {
        log.debug(recurse + decode(23179, 32719) + cls);
        slot.component = this;
        // a reentrant instance keeps the pending list of the outer one
        if (!reentry) {
          slot.pending = new ArrayList<>();
        }
        slot.state = SlotState.started;
        slot.verify();
        slot.notifyAll();
        accepted = !assertOn;
      }
      if (!accepted) {
        // it must be an illegal recursive reentry
        log.debug(recurse + decode(23182, -5584) + cls);
        throw new ComponentInterrupt();
      }
    }
    
    if (Platform.mode() != 0) {
      ComponentException.check(!assertOn);
    }
  }
  
  protected <Type extends ComponentBase> void addListener(Class<Type> cls, ItemHandler<Type> handler) throws ComponentException {
    final boolean assertOn = ComponentException.enabled();
    final String recurse;
    synchronized (slot) {
      slot.verify();
      if (slot.state == SlotState.started) {
        if (slot.pending != null) {
          slot.pending.add(new TypedHandler(cls, handler));
          slot.verify();
          log.debug(decode(23259, -25686) + cls);
          return;
        }
        log.debug(slot.name + decode(23208, 9311) + cls);
      }
      if (slot.state != SlotState.started || assertOn) {
        assert slot.state == SlotState.partial : decode(23217, -10977);
        log.debug(slot.name + decode(23228, 4753) + cls);
      }
      recurse = slot.name + decode(23186, 9102);
    }
    // recursive inst only reenters out of any locks held by the outer
    acquire(cls, context, recurse);
    if (handler != null) {
      log.debug(recurse + decode(23226, -29061) + cls);
      handler.handle(ComponentBase.get(cls));
    }
  }
  
  protected <Type extends ComponentBase> void require(Class<Type> cls) throws ComponentException {
    this.addListener(cls, null);
  }

  private static final String[] strings;
  private static final String[] decodedStrings = new String[87];
  static {
    String[] table = new String[87];
    int count = 0;
    String data = "";
    int length = "".length();
    char chunk = '\u0006';
    int pos = -1;
    int key = 112;
    boolean secondPart = false;
    // the encoded table comes in two parts, each a sequence of length-prefixed chunks
    while (true) {
      pos++;
      char[] chars = data.substring(pos, pos + chunk).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0: mask = 92; break;
        case 1: mask = 1; break;
        case 2: mask = 105; break;
        case 3: mask = 18; break;
        case 4: mask = 95; break;
        case 5: mask = 89; break;
        default: mask = 109; break;
        }
        chars[j] = (char)(chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      table[count++] = new String(chars).intern();
      if ((pos += chunk) < length) {
        chunk = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      length = "".length();
      chunk = '\u001c';
      pos = -1;
      key = 86;
      secondPart = true;
    }
    strings = table;
    log = DiagnosticLogger.getLogger(decode(23211, 3209), decode(23170, 25348), decode(23212, -1344));
  }
  
  private static String decode(int userinfo, int e) {
    userinfo = (userinfo ^ 0x5a9d) & 0xffff;
    if (decodedStrings[userinfo] == null) {
      int strLen, keyLen;
      int h = 0;
      char[] hexits = strings[userinfo].toCharArray();
      switch (((int)hexits[h]) & 255) {
      case 0: strLen = 32; break;
      case 1: strLen = 60; break;
      case 2: strLen = 77; break;
      case 3: strLen = 58; break;
      case 4: strLen = 111; break;
      case 5: strLen = 59; break;
      case 6: strLen = 65; break;
      case 7: strLen = 248; break;
      case 8: strLen = 134; break;
      case 9: strLen = 135; break;
      case 10: strLen = 116; break;
      case 11: strLen = 121; break;
      case 12: strLen = 187; break;
      case 13: strLen = 62; break;
      case 14: strLen = 123; break;
      case 15: strLen = 6; break;
      case 16: strLen = 10; break;
      case 17: strLen = 186; break;
      case 18: strLen = 213; break;
      case 19: strLen = 168; break;
      case 20: strLen = 149; break;
      case 21: strLen = 188; break;
      case 22: strLen = 183; break;
      case 23: strLen = 181; break;
      case 24: strLen = 112; break;
      case 25: strLen = 247; break;
      case 26: strLen = 209; break;
      case 27: strLen = 64; break;
      case 28: strLen = 83; break;
      case 29: strLen = 127; break;
      case 30: strLen = 69; break;
      case 31: strLen = 207; break;
      case 32: strLen = 55; break;
      case 33: strLen = 100; break;
      case 34: strLen = 214; break;
      case 35: strLen = 221; break;
      case 36: strLen = 170; break;
      case 37: strLen = 196; break;
      case 38: strLen = 201; break;
      case 39: strLen = 109; break;
      case 40: strLen = 29; break;
      case 41: strLen = 191; break;
      case 42: strLen = 40; break;
      case 43: strLen = 51; break;
      case 44: strLen = 240; break;
      case 45: strLen = 124; break;
      case 46: strLen = 226; break;
      case 47: strLen = 157; break;
      case 48: strLen = 233; break;
      case 49: strLen = 88; break;
      case 50: strLen = 24; break;
      case 51: strLen = 90; break;
      case 52: strLen = 182; break;
      case 53: strLen = 138; break;
      case 54: strLen = 31; break;
      case 55: strLen = 38; break;
      case 56: strLen = 216; break;
      case 57: strLen = 236; break;
      case 58: strLen = 166; break;
      case 59: strLen = 173; break;
      case 60: strLen = 246; break;
      case 61: strLen = 87; break;
      case 62: strLen = 99; break;
      case 63: strLen = 5; break;
      case 64: strLen = 205; break;
      case 65: strLen = 79; break;
      case 66: strLen = 44; break;
      case 67: strLen = 129; break;
      case 68: strLen = 107; break;
      case 69: strLen = 223; break;
      case 70: strLen = 42; break;
      case 71: strLen = 143; break;
      case 72: strLen = 171; break;
      case 73: strLen = 120; break;
      case 74: strLen = 63; break;
      case 75: strLen = 217; break;
      case 76: strLen = 46; break;
      case 77: strLen = 23; break;
      case 78: strLen = 165; break;
      case 79: strLen = 231; break;
      case 80: strLen = 75; break;
      case 81: strLen = 132; break;
      case 82: strLen = 244; break;
      case 83: strLen = 86; break;
      case 84: strLen = 34; break;
      case 85: strLen = 18; break;
      case 86: strLen = 203; break;
      case 87: strLen = 225; break;
      case 88: strLen = 144; break;
      case 89: strLen = 215; break;
      case 90: strLen = 114; break;
      case 91: strLen = 25; break;
      case 92: strLen = 177; break;
      case 93: strLen = 96; break;
      case 94: strLen = 8; break;
      case 95: strLen = 45; break;
      case 96: strLen = 104; break;
      case 97: strLen = 53; break;
      case 98: strLen = 141; break;
      case 99: strLen = 251; break;
      case 100: strLen = 193; break;
      case 101: strLen = 128; break;
      case 102: strLen = 185; break;
      case 103: strLen = 220; break;
      case 104: strLen = 125; break;
      case 105: strLen = 219; break;
      case 106: strLen = 160; break;
      case 107: strLen = 174; break;
      case 108: strLen = 162; break;
      case 109: strLen = 103; break;
      case 110: strLen = 252; break;
      case 111: strLen = 211; break;
      case 112: strLen = 72; break;
      case 113: strLen = 80; break;
      case 114: strLen = 202; break;
      case 115: strLen = 163; break;
      case 116: strLen = 139; break;
      case 117: strLen = 73; break;
      case 118: strLen = 108; break;
      case 119: strLen = 115; break;
      case 120: strLen = 81; break;
      case 121: strLen = 167; break;
      case 122: strLen = 37; break;
      case 123: strLen = 22; break;
      case 124: strLen = 48; break;
      case 125: strLen = 151; break;
      case 126: strLen = 206; break;
      case 127: strLen = 204; break;
      case 128: strLen = 61; break;
      case 129: strLen = 30; break;
      case 130: strLen = 97; break;
      case 131: strLen = 172; break;
      case 132: strLen = 161; break;
      case 133: strLen = 243; break;
      case 134: strLen = 7; break;
      case 135: strLen = 66; break;
      case 136: strLen = 208; break;
      case 137: strLen = 154; break;
      case 138: strLen = 4; break;
      case 139: strLen = 2; break;
      case 140: strLen = 43; break;
      case 141: strLen = 50; break;
      case 142: strLen = 3; break;
      case 143: strLen = 27; break;
      case 144: strLen = 131; break;
      case 145: strLen = 195; break;
      case 146: strLen = 20; break;
      case 147: strLen = 54; break;
      case 148: strLen = 105; break;
      case 149: strLen = 153; break;
      case 150: strLen = 67; break;
      case 151: strLen = 227; break;
      case 152: strLen = 245; break;
      case 153: strLen = 250; break;
      case 154: strLen = 110; break;
      case 155: strLen = 145; break;
      case 156: strLen = 49; break;
      case 157: strLen = 148; break;
      case 158: strLen = 254; break;
      case 159: strLen = 146; break;
      case 160: strLen = 82; break;
      case 161: strLen = 92; break;
      case 162: strLen = 222; break;
      case 163: strLen = 9; break;
      case 164: strLen = 210; break;
      case 165: strLen = 57; break;
      case 166: strLen = 113; break;
      case 167: strLen = 26; break;
      case 168: strLen = 1; break;
      case 169: strLen = 117; break;
      case 170: strLen = 190; break;
      case 171: strLen = 249; break;
      case 172: strLen = 122; break;
      case 173: strLen = 95; break;
      case 174: strLen = 212; break;
      case 175: strLen = 17; break;
      case 176: strLen = 133; break;
      case 177: strLen = 242; break;
      case 178: strLen = 91; break;
      case 179: strLen = 176; break;
      case 180: strLen = 68; break;
      case 181: strLen = 106; break;
      case 182: strLen = 74; break;
      case 183: strLen = 19; break;
      case 184: strLen = 150; break;
      case 185: strLen = 52; break;
      case 186: strLen = 137; break;
      case 187: strLen = 126; break;
      case 188: strLen = 152; break;
      case 189: strLen = 237; break;
      case 190: strLen = 253; break;
      case 191: strLen = 147; break;
      case 192: strLen = 199; break;
      case 193: strLen = 41; break;
      case 194: strLen = 93; break;
      case 195: strLen = 175; break;
      case 196: strLen = 238; break;
      case 197: strLen = 158; break;
      case 198: strLen = 218; break;
      case 199: strLen = 39; break;
      case 200: strLen = 11; break;
      case 201: strLen = 15; break;
      case 202: strLen = 169; break;
      case 203: strLen = 229; break;
      case 204: strLen = 119; break;
      case 205: strLen = 33; break;
      case 206: strLen = 16; break;
      case 207: strLen = 235; break;
      case 208: strLen = 98; break;
      case 209: strLen = 13; break;
      case 210: strLen = 197; break;
      case 211: strLen = 28; break;
      case 212: strLen = 47; break;
      case 213: strLen = 78; break;
      case 214: strLen = 230; break;
      case 215: strLen = 184; break;
      case 216: strLen = 255; break;
      case 217: strLen = 239; break;
      case 218: strLen = 192; break;
      case 219: strLen = 200; break;
      case 220: strLen = 228; break;
      case 221: strLen = 234; break;
      case 222: strLen = 35; break;
      case 223: strLen = 94; break;
      case 224: strLen = 12; break;
      case 225: strLen = 71; break;
      case 226: strLen = 84; break;
      case 227: strLen = 155; break;
      case 228: strLen = 21; break;
      case 229: strLen = 180; break;
      case 230: strLen = 56; break;
      case 231: strLen = 189; break;
      case 232: strLen = 198; break;
      case 233: strLen = 164; break;
      case 234: strLen = 194; break;
      case 235: strLen = 76; break;
      case 236: strLen = 102; break;
      case 237: strLen = 142; break;
      case 238: strLen = 159; break;
      case 239: strLen = 178; break;
      case 240: strLen = 14; break;
      case 241: strLen = 241; break;
      case 242: strLen = 136; break;
      case 243: strLen = 36; break;
      case 244: strLen = 0; break;
      case 245: strLen = 101; break;
      case 246: strLen = 140; break;
      case 247: strLen = 156; break;
      case 248: strLen = 179; break;
      case 249: strLen = 232; break;
      case 250: strLen = 118; break;
      case 251: strLen = 130; break;
      case 252: strLen = 85; break;
      case 253: strLen = 70; break;
      case 254: strLen = 224; break;
      default: strLen = 89;
      }
      int keyEnd = (e & 255) - strLen;
      if (keyEnd < 0) {
        keyEnd = keyEnd + 256;
      }
      int fifteenPermutationsInverse = ((e & 65535) >>> 8) - strLen;
      if (fifteenPermutationsInverse < 0) {
        fifteenPermutationsInverse = fifteenPermutationsInverse + 256;
      }
      strLen = 0;
      while (strLen < hexits.length) {
        keyLen = strLen % 2;
        h = strLen;
        char fifthHexit = hexits[h];
        if (keyLen == 0) {
          hexits[h] = (char)(fifthHexit ^ keyEnd);
          keyEnd = ((keyEnd >>> 3 | keyEnd << 5) ^ hexits[strLen]) & 255;
        }
        else {
          hexits[h] = (char)(fifthHexit ^ fifteenPermutationsInverse);
          fifteenPermutationsInverse = ((fifteenPermutationsInverse >>> 3 | fifteenPermutationsInverse << 5) ^ hexits[strLen]) & 255;
        }
        strLen = strLen + 1;
      }
      decodedStrings[userinfo] = new String(hexits).intern();
    }
    return decodedStrings[userinfo];
  }
}
