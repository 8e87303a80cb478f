package com.soldanor.diff;

import com.soldanor.core.ComponentHelper;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DiffAlgorithm;
import com.soldanor.interfaces.data.IndexedItemEvent;
import com.soldanor.interfaces.data.ItemEvent;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.interfaces.data.OldItemEvent;
import com.soldanor.threading.AbstractDispatchPool;
import com.soldanor.util.pool.SerialExecutor;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public abstract class ItemUpdateForwarder implements ItemEventListener
{
  private static final Logger failureLog;
  private static final Logger log;
  private final String sourceName;
  private final SerialExecutor<String> updateQueue;
  private final ClassLoader contextLoader;
  private static final String[] encodedStrings;
  private static final String[] decodedStrings;

  protected abstract Session findItem(String paramString);

  protected ItemUpdateForwarder(String paramString, AbstractDispatchPool paramAbstractDispatchPool)
  {
    this.sourceName = paramString;
    this.contextLoader = Thread.currentThread().getContextClassLoader();
    this.updateQueue = 
      new SerialExecutor<>(decodeString(-23351, -14123), 
      paramAbstractDispatchPool, null, true, log);
  }

  private Session getItem(String paramString)
  {
    if (paramString == null) throw new IllegalArgumentException(decodeString(-23333, 10685) + this.sourceName);
    Session localSession = findItem(paramString);
    if ((localSession != null) && (localSession.isValid())) return localSession;
    log.warn(decodeString(-23349, 3279) + paramString + decodeString(-23335, -2676) + this.sourceName);
    log.trace(decodeString(-23359, 8876) + localSession);
    return null;
  }

  private Session findItemOf(Object paramObject)
  {
    if (paramObject != null) {
      if ((paramObject instanceof Holder)) {
        Holder localHolder = (Holder)paramObject;
        Session localSession = Session.forHolder(localHolder);
        if (localSession == null) {
          log.debug(decodeString(-23299, -1152) + localHolder.name + decodeString(-23335, -2676) + this.sourceName);
          log.trace(decodeString(-23359, 8876) + localHolder);
          return null;
        }
        return localSession;
      }
      throw new IllegalArgumentException(decodeString(-23358, -20495) + this.sourceName + decodeString(-23352, -19490) + paramObject);
    }
    throw new IllegalArgumentException(decodeString(-23337, -25026) + this.sourceName);
  }

  public void declareFieldDiffOrder(String paramString, Map<String, DiffAlgorithm[]> paramMap)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, new DeclareTask(this, paramString, paramMap, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23340, 28971) + this.sourceName + "", localRuntimeException);
    }
  }

  public void smartDeclareFieldDiffOrder(Object paramObject, Map<String, DiffAlgorithm[]> paramMap)
  {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        log.debug(decodeString(-23354, 25558) + localSession.getId() + decodeString(-23335, -2676) + this.sourceName + decodeString(-23298, 18319) + 
          formatMap(paramMap));
        log.trace(decodeString(-23359, 8876) + localSession);
      }

      localSession.declareOrder(paramMap);
    }
    catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23357, -13641) + this.sourceName + "", localRuntimeException);
    }
    finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  public void update(String paramString, ItemEvent paramItemEvent, boolean paramBoolean)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, new UpdateTask(this, paramBoolean, paramString, paramItemEvent, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    }
  }

  public void update(String paramString, OldItemEvent paramOldItemEvent, boolean paramBoolean)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, 
          new OldUpdateTask(this, paramBoolean, paramString, paramOldItemEvent, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    }
  }

  public void update(String paramString, Map paramMap, boolean paramBoolean)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, new MapUpdateTask(this, paramBoolean, paramString, paramMap, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    }
  }

  public void update(String paramString, IndexedItemEvent paramIndexedItemEvent, boolean paramBoolean)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, 
          new IndexedUpdateTask(this, paramBoolean, paramString, paramIndexedItemEvent, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    }
  }

  public void smartUpdate(Object paramObject, ItemEvent paramItemEvent, boolean paramBoolean)
  {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        String str = paramBoolean ? decodeString(-23345, -10741) : decodeString(-23347, -21724);
        log.debug(str + decodeString(-23342, -13229) + localSession.getId() + decodeString(-23335, -2676) + this.sourceName + decodeString(-23298, 18319) + 
          formatEvent(paramItemEvent));
        log.trace(decodeString(-23359, 8876) + localSession);
      }
      localSession.updateItem(paramItemEvent, paramBoolean);
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  public void smartUpdate(Object paramObject, OldItemEvent paramOldItemEvent, boolean paramBoolean) {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        String str = paramBoolean ? decodeString(-23341, 2200) : decodeString(-23339, 16158);
        log.debug(str + decodeString(-23348, -13300) + localSession.getId() + decodeString(-23332, 15480) + this.sourceName + decodeString(-23350, -19707) + 
          formatOldEvent(paramOldItemEvent));
        log.trace(decodeString(-23338, 19943) + localSession);
      }

      localSession.updateOld(paramOldItemEvent, paramBoolean);
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23360, -24307) + this.sourceName + "", localRuntimeException);
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  @Override
  public void smartUpdate(Object paramObject, Map paramMap, boolean paramBoolean)
  {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        String str = paramBoolean ? decodeString(-23345, -10741) : decodeString(-23347, -21724);
        log.debug(str + decodeString(-23342, -13229) + localSession.getId() + decodeString(-23335, -2676) + this.sourceName + decodeString(-23298, 18319) + 
          formatMap(paramMap));
        log.trace(decodeString(-23359, 8876) + localSession);
      }
      localSession.updateMap(paramMap, paramBoolean);
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  public void smartUpdate(Object paramObject, IndexedItemEvent paramIndexedItemEvent, boolean paramBoolean)
  {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        String str = paramBoolean ? decodeString(-23345, -10741) : decodeString(-23347, -21724);
        log.debug(str + decodeString(-23342, -13229) + localSession.getId() + decodeString(-23335, -2676) + this.sourceName + decodeString(-23298, 18319) + 
          formatIndexedEvent(paramIndexedItemEvent));
        log.trace(decodeString(-23359, 8876) + localSession);
      }
      localSession.updateIndexed(paramIndexedItemEvent, paramBoolean);
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23353, 9101) + this.sourceName + "", localRuntimeException);
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  public void endOfSnapshot(String paramString)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, new EndOfSnapshotTask(this, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23344, -7843) + this.sourceName + "", localRuntimeException);
    }
  }

  public void smartEndOfSnapshot(Object paramObject)
  {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        log.debug(decodeString(-23346, -29011) + localSession.getId() + decodeString(-23335, -2676) + this.sourceName);
        log.trace(decodeString(-23359, 8876) + localSession);
      }
      localSession.endSnapshot();
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23297, 27602) + this.sourceName + "", localRuntimeException);
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  public void clearSnapshot(String paramString)
  {
    try {
      Session localSession = getItem(paramString);
      if (localSession != null)
        this.updateQueue.execute(paramString, new ClearSnapshotTask(this, localSession));
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23300, 5981) + this.sourceName + "", localRuntimeException);
    }
  }

  public void smartClearSnapshot(Object paramObject)
  {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      Session localSession = findItemOf(paramObject);
      if (localSession == null) return;
      if (log.isDebugEnabled()) {
        log.debug(decodeString(-23336, -29563) + localSession.getId() + decodeString(-23335, -2676) + this.sourceName);
        log.trace(decodeString(-23359, 8876) + localSession);
      }
      localSession.clearSnapshot();
    } catch (RuntimeException|Error localRuntimeException) {
      log.error(decodeString(-23355, 20285) + this.sourceName + "", localRuntimeException);
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  @Override
  public void failure(Throwable paramThrowable) {
    ClassLoader localClassLoader = Thread.currentThread().getContextClassLoader();
    try {
      Thread.currentThread().setContextClassLoader(this.contextLoader);
      failureLog.error(decodeString(-23329, -3792) + this.sourceName + "", 
        paramThrowable);
      ComponentHelper.fatal(decodeString(-23356, 12534));
    } finally {
      Thread.currentThread().setContextClassLoader(localClassLoader);
    }
  }

  private static void appendValue(StringBuilder paramStringBuilder, Object paramObject) {
    String str = SessionUtils.current();
    String cPTag = str;
    if (paramObject == null) {
      paramStringBuilder.append(decodeString(-23343, -26120));
      if (cPTag == null)
        return;
    }
    if ((paramObject instanceof String)) {
      paramStringBuilder.append((String)paramObject);
      if (cPTag == null)
        return;
    }
    if ((paramObject instanceof byte[])) {
      paramStringBuilder.append('[');
      paramStringBuilder.append(new String((byte[])paramObject, StandardCharsets.ISO_8859_1));
      paramStringBuilder.append(']');
      if (cPTag == null)
        return;
    }
    if ((paramObject instanceof ByteBuffer)) {
      paramStringBuilder.append(paramObject);
      if (cPTag == null)
        return;
    }
    if ((paramObject instanceof DiffAlgorithm[])) {
      paramStringBuilder.append(Arrays.toString((DiffAlgorithm[])paramObject));
      if (cPTag == null)
        return;
    }
    paramStringBuilder.append(paramObject);
  }

  public static String formatMap(Map paramMap)
  {
    Iterator localIterator = paramMap.entrySet().iterator();
    StringBuilder localStringBuilder = new StringBuilder();
    String cPTag = SessionUtils.current();

    localStringBuilder.append("");
    while (localIterator.hasNext()) {
      if (localStringBuilder.length() > 1) {
        localStringBuilder.append(decodeString(-23303, -14184));
      }
      Map.Entry localEntry = (Map.Entry)localIterator.next();
      localStringBuilder.append(localEntry.getKey());
      localStringBuilder.append("");
      appendValue(localStringBuilder, localEntry.getValue());
      if (cPTag != null)
        break;
    }
    localStringBuilder.append("");
    return localStringBuilder.toString();
  }

  public static String formatEvent(ItemEvent paramItemEvent)
  {
    String cPTag = SessionUtils.current();

    Iterator localIterator = paramItemEvent.getNames();
    String str;
    if (localIterator != null) {
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("");
      while (localIterator.hasNext()) {
        if (localStringBuilder.length() > 1) {
          localStringBuilder.append(decodeString(-23331, 17869));
        }
        str = (String)localIterator.next();
        localStringBuilder.append(str);
        localStringBuilder.append("");
        appendValue(localStringBuilder, paramItemEvent.getValue(str));
        if (cPTag != null)
          break;
      }

      localStringBuilder.append("");
      return localStringBuilder.toString();
    }
    return paramItemEvent.toString();
  }

  public static String formatOldEvent(OldItemEvent paramOldItemEvent)
  {
    String cPTag = SessionUtils.current();

    Enumeration localEnumeration = paramOldItemEvent.getNames();
    String str;
    StringBuilder localStringBuilder;
    if (localEnumeration != null) {
      localStringBuilder = new StringBuilder();
      localStringBuilder.append("");
      while (localEnumeration.hasMoreElements()) {
        if (localStringBuilder.length() > 1) {
          localStringBuilder.append(decodeString(-23331, 17869));
        }
        str = (String)localEnumeration.nextElement();
        localStringBuilder.append(str);
        localStringBuilder.append("");
        appendValue(localStringBuilder, paramOldItemEvent.getValue(str));
        if (cPTag != null)
          break;
      }

      localStringBuilder.append("");
      return localStringBuilder.toString();
    }
    return (paramOldItemEvent.toString());
  }

  public static String formatIndexedEvent(IndexedItemEvent paramIndexedItemEvent)
  {
    String cPTag = SessionUtils.current();

    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("");
    int j = paramIndexedItemEvent.getMaximumIndex();
    for (int k = 0; k <= j; k++) {
      String str = paramIndexedItemEvent.getName(k);
      if (str != null) {
        if (localStringBuilder.length() > 1) {
          localStringBuilder.append(decodeString(-23331, 17869));
        }
        localStringBuilder.append(str);
        localStringBuilder.append("");
        appendValue(localStringBuilder, paramIndexedItemEvent.getValue(k));
      }
      if (cPTag != null)
        break;
    }
    localStringBuilder.append("");
    return ((localStringBuilder.length() > 2) ? localStringBuilder
      .toString() : paramIndexedItemEvent
      .toString());
  }

  static
  {
    // Unpacks the encoded string table; the second block uses a different key
    String[] strings = new String[37];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char partLength = '\u0002';
    int position = -1;
    int blockKey = 12;
    boolean lastBlock = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
        case 0:
          mask = 89; break;
        case 1:
          mask = 26; break;
        case 2:
          mask = 103; break;
        case 3:
          mask = 127; break;
        case 4:
          mask = 108; break;
        case 5:
          mask = 63; break;
        default:
          mask = 31;
        }
        chars[index] = (char)(chars[index] ^ (blockKey ^ mask));
        index++;
      } while (index < chars.length);
      strings[count++] = new String(chars).intern();
      position += partLength;
      if (position < packedLength) {
        partLength = packed.charAt(position);
        continue;
      }
      if (lastBlock)
        break;
      lastBlock = true;
      packed = "";
      packedLength = packed.length();
      partLength = '\u0005';
      position = -1;
      blockKey = 66;
    }
    encodedStrings = strings;
    decodedStrings = new String[37];

    failureLog = Logger.getLogger(decodeString(-23334, 1410));
    log = Logger.getLogger(decodeString(-23330, -12710));
  }

  static Logger getLog() { return log; } 
  static String getSourceName(ItemUpdateForwarder paramItemUpdateForwarder) { return paramItemUpdateForwarder.sourceName; } 
  private static RuntimeException passThrough(RuntimeException paramRuntimeException) {
    return paramRuntimeException;
  }

  // Lazily decodes and caches the string stored at the slot derived from id
  private static String decodeString(int id, int key) {
    int slot = (id ^ 0xFFFFA4DD) & 0xFFFF;
    if (decodedStrings[slot] == null) {
      char[] arrayOfChar = encodedStrings[slot].toCharArray();
      int seed;
      switch (arrayOfChar[0] & 0xFF) { case 0:
        seed = 61; break;
      case 1:
        seed = 142; break;
      case 2:
        seed = 28; break;
      case 3:
        seed = 90; break;
      case 4:
        seed = 201; break;
      case 5:
        seed = 143; break;
      case 6:
        seed = 91; break;
      case 7:
        seed = 102; break;
      case 8:
        seed = 18; break;
      case 9:
        seed = 219; break;
      case 10:
        seed = 152; break;
      case 11:
        seed = 254; break;
      case 12:
        seed = 149; break;
      case 13:
        seed = 84; break;
      case 14:
        seed = 10; break;
      case 15:
        seed = 182; break;
      case 16:
        seed = 32; break;
      case 17:
        seed = 151; break;
      case 18:
        seed = 236; break;
      case 19:
        seed = 203; break;
      case 20:
        seed = 166; break;
      case 21:
        seed = 60; break;
      case 22:
        seed = 200; break;
      case 23:
        seed = 248; break;
      case 24:
        seed = 162; break;
      case 25:
        seed = 204; break;
      case 26:
        seed = 216; break;
      case 27:
        seed = 95; break;
      case 28:
        seed = 217; break;
      case 29:
        seed = 37; break;
      case 30:
        seed = 160; break;
      case 31:
        seed = 83; break;
      case 32:
        seed = 176; break;
      case 33:
        seed = 118; break;
      case 34:
        seed = 199; break;
      case 35:
        seed = 218; break;
      case 36:
        seed = 148; break;
      case 37:
        seed = 101; break;
      case 38:
        seed = 53; break;
      case 39:
        seed = 80; break;
      case 40:
        seed = 116; break;
      case 41:
        seed = 123; break;
      case 42:
        seed = 210; break;
      case 43:
        seed = 16; break;
      case 44:
        seed = 206; break;
      case 45:
        seed = 67; break;
      case 46:
        seed = 11; break;
      case 47:
        seed = 125; break;
      case 48:
        seed = 139; break;
      case 49:
        seed = 107; break;
      case 50:
        seed = 188; break;
      case 51:
        seed = 231; break;
      case 52:
        seed = 129; break;
      case 53:
        seed = 9; break;
      case 54:
        seed = 240; break;
      case 55:
        seed = 92; break;
      case 56:
        seed = 119; break;
      case 57:
        seed = 184; break;
      case 58:
        seed = 208; break;
      case 59:
        seed = 194; break;
      case 60:
        seed = 144; break;
      case 61:
        seed = 215; break;
      case 62:
        seed = 56; break;
      case 63:
        seed = 196; break;
      case 64:
        seed = 235; break;
      case 65:
        seed = 109; break;
      case 66:
        seed = 209; break;
      case 67:
        seed = 243; break;
      case 68:
        seed = 103; break;
      case 69:
        seed = 161; break;
      case 70:
        seed = 147; break;
      case 71:
        seed = 150; break;
      case 72:
        seed = 48; break;
      case 73:
        seed = 138; break;
      case 74:
        seed = 110; break;
      case 75:
        seed = 96; break;
      case 76:
        seed = 134; break;
      case 77:
        seed = 131; break;
      case 78:
        seed = 71; break;
      case 79:
        seed = 163; break;
      case 80:
        seed = 35; break;
      case 81:
        seed = 72; break;
      case 82:
        seed = 156; break;
      case 83:
        seed = 99; break;
      case 84:
        seed = 187; break;
      case 85:
        seed = 100; break;
      case 86:
        seed = 87; break;
      case 87:
        seed = 193; break;
      case 88:
        seed = 168; break;
      case 89:
        seed = 120; break;
      case 90:
        seed = 179; break;
      case 91:
        seed = 57; break;
      case 92:
        seed = 186; break;
      case 93:
        seed = 232; break;
      case 94:
        seed = 45; break;
      case 95:
        seed = 223; break;
      case 96:
        seed = 189; break;
      case 97:
        seed = 78; break;
      case 98:
        seed = 2; break;
      case 99:
        seed = 55; break;
      case 100:
        seed = 171; break;
      case 101:
        seed = 14; break;
      case 102:
        seed = 29; break;
      case 103:
        seed = 59; break;
      case 104:
        seed = 21; break;
      case 105:
        seed = 68; break;
      case 106:
        seed = 23; break;
      case 107:
        seed = 97; break;
      case 108:
        seed = 66; break;
      case 109:
        seed = 158; break;
      case 110:
        seed = 5; break;
      case 111:
        seed = 249; break;
      case 112:
        seed = 75; break;
      case 113:
        seed = 26; break;
      case 114:
        seed = 198; break;
      case 115:
        seed = 165; break;
      case 116:
        seed = 76; break;
      case 117:
        seed = 49; break;
      case 118:
        seed = 169; break;
      case 119:
        seed = 233; break;
      case 120:
        seed = 54; break;
      case 121:
        seed = 69; break;
      case 122:
        seed = 89; break;
      case 123:
        seed = 82; break;
      case 124:
        seed = 50; break;
      case 125:
        seed = 226; break;
      case 126:
        seed = 1; break;
      case 127:
        seed = 51; break;
      case 128:
        seed = 7; break;
      case 129:
        seed = 38; break;
      case 130:
        seed = 155; break;
      case 131:
        seed = 70; break;
      case 132:
        seed = 247; break;
      case 133:
        seed = 126; break;
      case 134:
        seed = 154; break;
      case 135:
        seed = 24; break;
      case 136:
        seed = 251; break;
      case 137:
        seed = 242; break;
      case 138:
        seed = 173; break;
      case 139:
        seed = 245; break;
      case 140:
        seed = 47; break;
      case 141:
        seed = 128; break;
      case 142:
        seed = 211; break;
      case 143:
        seed = 52; break;
      case 144:
        seed = 180; break;
      case 145:
        seed = 220; break;
      case 146:
        seed = 114; break;
      case 147:
        seed = 43; break;
      case 148:
        seed = 115; break;
      case 149:
        seed = 15; break;
      case 150:
        seed = 224; break;
      case 151:
        seed = 65; break;
      case 152:
        seed = 64; break;
      case 153:
        seed = 12; break;
      case 154:
        seed = 17; break;
      case 155:
        seed = 30; break;
      case 156:
        seed = 130; break;
      case 157:
        seed = 41; break;
      case 158:
        seed = 93; break;
      case 159:
        seed = 239; break;
      case 160:
        seed = 73; break;
      case 161:
        seed = 13; break;
      case 162:
        seed = 181; break;
      case 163:
        seed = 153; break;
      case 164:
        seed = 213; break;
      case 165:
        seed = 4; break;
      case 166:
        seed = 159; break;
      case 167:
        seed = 183; break;
      case 168:
        seed = 20; break;
      case 169:
        seed = 22; break;
      case 170:
        seed = 202; break;
      case 171:
        seed = 172; break;
      case 172:
        seed = 253; break;
      case 173:
        seed = 234; break;
      case 174:
        seed = 31; break;
      case 175:
        seed = 8; break;
      case 176:
        seed = 94; break;
      case 177:
        seed = 238; break;
      case 178:
        seed = 79; break;
      case 179:
        seed = 63; break;
      case 180:
        seed = 140; break;
      case 181:
        seed = 241; break;
      case 182:
        seed = 175; break;
      case 183:
        seed = 170; break;
      case 184:
        seed = 133; break;
      case 185:
        seed = 27; break;
      case 186:
        seed = 111; break;
      case 187:
        seed = 86; break;
      case 188:
        seed = 98; break;
      case 189:
        seed = 164; break;
      case 190:
        seed = 229; break;
      case 191:
        seed = 174; break;
      case 192:
        seed = 157; break;
      case 193:
        seed = 207; break;
      case 194:
        seed = 106; break;
      case 195:
        seed = 192; break;
      case 196:
        seed = 137; break;
      case 197:
        seed = 112; break;
      case 198:
        seed = 104; break;
      case 199:
        seed = 167; break;
      case 200:
        seed = 121; break;
      case 201:
        seed = 244; break;
      case 202:
        seed = 255; break;
      case 203:
        seed = 124; break;
      case 204:
        seed = 222; break;
      case 205:
        seed = 228; break;
      case 206:
        seed = 0; break;
      case 207:
        seed = 88; break;
      case 208:
        seed = 212; break;
      case 209:
        seed = 225; break;
      case 210:
        seed = 177; break;
      case 211:
        seed = 25; break;
      case 212:
        seed = 36; break;
      case 213:
        seed = 252; break;
      case 214:
        seed = 221; break;
      case 215:
        seed = 19; break;
      case 216:
        seed = 141; break;
      case 217:
        seed = 127; break;
      case 218:
        seed = 122; break;
      case 219:
        seed = 185; break;
      case 220:
        seed = 62; break;
      case 221:
        seed = 113; break;
      case 222:
        seed = 145; break;
      case 223:
        seed = 77; break;
      case 224:
        seed = 190; break;
      case 225:
        seed = 74; break;
      case 226:
        seed = 195; break;
      case 227:
        seed = 246; break;
      case 228:
        seed = 146; break;
      case 229:
        seed = 191; break;
      case 230:
        seed = 136; break;
      case 231:
        seed = 197; break;
      case 232:
        seed = 132; break;
      case 233:
        seed = 33; break;
      case 234:
        seed = 81; break;
      case 235:
        seed = 6; break;
      case 236:
        seed = 230; break;
      case 237:
        seed = 39; break;
      case 238:
        seed = 214; break;
      case 239:
        seed = 3; break;
      case 240:
        seed = 46; break;
      case 241:
        seed = 108; break;
      case 242:
        seed = 227; break;
      case 243:
        seed = 237; break;
      case 244:
        seed = 250; break;
      case 245:
        seed = 135; break;
      case 246:
        seed = 205; break;
      case 247:
        seed = 105; break;
      case 248:
        seed = 40; break;
      case 249:
        seed = 85; break;
      case 250:
        seed = 117; break;
      case 251:
        seed = 58; break;
      case 252:
        seed = 178; break;
      case 253:
        seed = 34; break;
      case 254:
        seed = 42; break;
      default:
        seed = 44;
      }
      int evenKey = (key & 0xFF) - seed;
      if (evenKey < 0) evenKey += 256;

      int oddKey = ((key & 0xFFFF) >>> 8) - seed;
      if (oddKey < 0) oddKey += 256;

      for (int index = 0; index < arrayOfChar.length; index++) {
        if (index % 2 == 0) {
          arrayOfChar[index] = (char)(arrayOfChar[index] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ arrayOfChar[index]) & 0xFF;
        } else {
          arrayOfChar[index] = (char)(arrayOfChar[index] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ arrayOfChar[index]) & 0xFF;
        }
      }
      decodedStrings[slot] = new String(arrayOfChar).intern();
    }
    return decodedStrings[slot];
  }
}
