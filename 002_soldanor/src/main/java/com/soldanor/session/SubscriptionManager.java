package com.soldanor.session;

import com.soldanor.component.ComponentBase;
import com.soldanor.component.channel.ClientChannel;
import com.soldanor.component.metadata.ActivationException;
import com.soldanor.component.metadata.MetadataAdapter;
import com.soldanor.metadata.ProtocolException;
import com.soldanor.component.metadata.RejectedException;
import com.soldanor.engine.Authorizer;
import com.soldanor.engine.Scheduler;
import com.soldanor.engine.SubscriptionException;
import com.soldanor.dispatch.Item;
import com.soldanor.dispatch.ItemManager;
import com.soldanor.engine.protocol.ItemType;
import com.soldanor.subscription.Context;
import com.soldanor.init.LogLevel;
import com.soldanor.init.ProxyLogger;
import com.soldanor.interfaces.metadata.CreditsException;
import com.soldanor.interfaces.metadata.NotificationException;
import com.soldanor.reflect.logging.ResponseSink;
import com.soldanor.reflect.logging.SessionLogger;
import com.soldanor.reflect.logging.SessionLoggerFactory;
import com.soldanor.reflect.logging.SocketFactory;
import com.soldanor.sampling.SessionEvents;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubscriptionManager {

    private final ConcurrentHashMap<String, SubscriptionEntry> entries;
    private final Authorizer authorizer = new Authorizer(settings.authorizerConfig, settings.authorizerOptions);
    private static final SessionLoggerFactory requestFactory;
    private static final ProxyLogger logger;
    private static final ProxyLogger debugLogger;
    private static final SocketFactory diagLogger;
    public static final ServerSettings settings;
    private static SubscriptionManager instance;
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        // Unpacks the encoded string table read by decode(int, int).
        String[] chunks = new String[53];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000e';
        int position = -1;
        outer:
        while (true) {
            int key = 115;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 124;
                            break;
                        case 1:
                            mask = 108;
                            break;
                        case 2:
                            mask = 99;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 85;
                            break;
                        case 5:
                            mask = 3;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (phase) {
                    case 0:
                        chunks[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        chunks[count++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u001a';
                        position = -1;
                        break;
                }
                key = 111;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
        ENCODED_STRINGS = chunks;
        DECODED_STRINGS = new String[53];
        requestFactory = SessionLogger.getFactory(decode(13949, 19459));
        logger = ProxyLogger.getLogger(decode(13915, -3175));
        debugLogger = ProxyLogger.getLogger(decode(13950, 7576));
        diagLogger = ResponseSink.getLogger(decode(13892, -9191));
        settings = ComponentBase.get(ServerSettings.class);
        instance = null;
    }

    private static final void logEvent(String subKey, String eventName) {
        if (logger.isDebugEnabled()) {
            logger.debug(decode(13901, -26345) + subKey + " " + eventName);
        }
    }

    public SubscriptionManager() {
        this.entries = new ConcurrentHashMap<>();
        SessionEvents.addListener(new SessionListener(this));
    }

    public static synchronized SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    private void register(String subKey, SubscriptionEntry ent) {
        SubscriptionEntry oldv = this.entries.put(subKey, ent);
        if (oldv != null) {
            this.entries.put(subKey, oldv);
            throw new IllegalArgumentException(decode(13930, 18819));
        }
    }

    private SubscriptionEntry find(String subKey) {
        return this.entries.get(subKey);
    }

    private SubscriptionEntry unregister(String subKey) {
        SubscriptionEntry ent = this.entries.remove(subKey);
        SubscriptionManager.logEvent(subKey, decode(13944, 19780));
        assert (ent != null);
        return ent;
    }

    private void scheduleUnsubscribe(String subKey, long delay, SubscriptionEntry ent, Item item) {
        assert (ent.refCount == 0);
        SubscriptionManager.logEvent(subKey, decode(13912, 15320) + delay + decode(13914, 15167));
        DelayedUnsubscribeTask task = new DelayedUnsubscribeTask(this, subKey, ent.generation, item);
        long when = System.currentTimeMillis() + delay;
        Scheduler.getInstance().schedule(task, 0L, when, false);
    }

    private void scheduleDispose(String subKey, ItemManager items, long delay) {
        int[] rcontext = RequestContext.current();
        if (delay <= 0L) {
            items.dispose();
            SubscriptionManager.logEvent(subKey, decode(13903, -9899));
            if (rcontext != null) {
                return;
            }
        }
        SubscriptionManager.logEvent(subKey, decode(13895, 3154) + delay + decode(13948, 18309));
        DelayedDisposeTask task = new DelayedDisposeTask(this, items, subKey);
        long when = System.currentTimeMillis() + delay;
        Scheduler.getInstance().schedule(task, 0L, when, false);
    }

    private boolean attemptActivate(String subKey, SubscriptionEntry ent, long offset, Item item, boolean force, boolean isForced) throws ActivationException {
        long dispWait;
        int[] rcontext = RequestContext.current();
        synchronized (ent) {
            if (ent.refCount == -1 && !force) {
                SubscriptionManager.logEvent(subKey, decode(13900, -14282));
                return false;
            }
        }
        if (ent.item.isDisposed()) {
            SubscriptionManager.logEvent(subKey, decode(13889, -7506));
            return false;
        }
        SubscriptionManager.logEvent(subKey, decode(13937, -8371));
        assert (subKey.equals(ent.item.getKey()));
        try {
            boolean disposing = true;
            try {
                disposing = ent.item.activate(item, false, false, isForced);
            } catch (Throwable throwable) {
                if (disposing) {
                    synchronized (ent) {
                        assert (ent.item.isDisposed());
                    }
                    dispWait = System.currentTimeMillis() - ent.item.getDisposeTime();
                    if (!item.is(ItemType.SHUTDOWN)) {
                        ent.item.getLogger().warn(decode(13933, 2166) + item.session.getId() + decode(13932, -13678) + item.getAge() + decode(13913, -4529));
                    }
                    ResponseSink peer = ent.item.getLogger().getSink();
                    if (peer != null) {
                        diagLogger.log(LogLevel.INFO, decode(13924, -1647) + subKey + decode(13927, -18288) + dispWait + decode(13922, -2048), peer);
                        if (rcontext == null) {
                            diagLogger.root().warn(decode(13924, -1647) + subKey + decode(13927, -18288) + dispWait + decode(13914, 15167));
                        }
                    } else {
                        diagLogger.root().warn(decode(13924, -1647) + subKey + decode(13927, -18288) + dispWait + decode(13914, 15167));
                    }
                    item.session.release(subKey);
                    ent.item.setDisposeNotified(true);
                }
                throw throwable;
            }
            if (disposing) {
                synchronized (ent) {
                    assert (ent.item.isDisposed());
                }
                dispWait = System.currentTimeMillis() - ent.item.getDisposeTime();
                if (!item.is(ItemType.SHUTDOWN)) {
                    ent.item.getLogger().warn(decode(13946, 3735) + item.session.getId() + decode(13902, 27849) + item.getAge() + decode(13920, -4440));
                }
                ResponseSink peer = ent.item.getLogger().getSink();
                if (peer != null) {
                    diagLogger.log(LogLevel.INFO, decode(13942, 32264) + subKey + decode(13931, -10790) + dispWait + decode(13891, -2510), peer);
                    if (rcontext == null) {
                        diagLogger.root().warn(decode(13924, -1647) + subKey + decode(13927, -18288) + dispWait + decode(13914, 15167));
                    }
                } else {
                    diagLogger.root().warn(decode(13924, -1647) + subKey + decode(13927, -18288) + dispWait + decode(13914, 15167));
                }
                item.session.release(subKey);
                ent.item.setDisposeNotified(true);
            }
        } catch (Throwable throwable) {
            SubscriptionManager.logEvent(subKey, decode(13919, 328));
            if (!item.is(ItemType.SHUTDOWN)) {
                this.scheduleDispose(subKey, ent.item, settings.disposeDelay - offset);
            }
            throw throwable;
        }
        SubscriptionManager.logEvent(subKey, decode(13896, 28716));
        if (!item.is(ItemType.SHUTDOWN)) {
            this.scheduleDispose(subKey, ent.item, settings.disposeDelay - offset);
        }
        return true;
    }

    private void releaseSubscription(String subKey, SubscriptionEntry ent, Item item, long delay) {
        int[] rcontext = RequestContext.current();
        synchronized (ent) {
            assert (ent.refCount > 0);
            --ent.refCount;
            if (ent.refCount == 0) {
                if (!ent.item.isDisposed()) {
                    this.scheduleUnsubscribe(subKey, delay, ent, item);
                    if (rcontext != null) {
                        return;
                    }
                }
                this.scheduleUnsubscribe(subKey, 0L, ent, ent.item.getDisposalItem());
                if (rcontext != null) {
                    return;
                }
            }
            SubscriptionManager.logEvent(subKey, decode(13925, 28227) + ent.refCount + "");
        }
    }

    public void unsubscribeAfter(String subKey, long dispWait, Item item) {
        SubscriptionManager.logEvent(subKey, decode(13951, -31410));
        SubscriptionEntry ent = this.find(subKey);
        assert (ent != null);
        this.releaseSubscription(subKey, ent, item, settings.releaseDelay + dispWait);
    }

    public void unsubscribe(String subKey, Item item) {
        SubscriptionManager.logEvent(subKey, decode(13934, 26146));
        SubscriptionEntry ent = this.find(subKey);
        assert (ent != null);
        this.releaseSubscription(subKey, ent, item, 0L);
    }

    public void unsubscribeDelayed(String subKey, Item item) {
        int[] rcontext = RequestContext.current();
        if (settings.lazyReleaseDelay > 0L) {
            SubscriptionManager.logEvent(subKey, decode(13897, 19434));
            SubscriptionEntry ent = this.find(subKey);
            assert (ent != null);
            this.releaseSubscription(subKey, ent, item, settings.lazyReleaseDelay);
            if (rcontext != null) {
                return;
            }
        }
        this.unsubscribe(subKey, item);
    }

    public boolean activate(String subKey, Item item2, boolean withSnap, boolean isForced) throws ActivationException {
        SubscriptionManager.logEvent(subKey, decode(13936, -32635));
        SubscriptionEntry ent = this.find(subKey);
        if (ent == null) {
            SubscriptionManager.logEvent(subKey, decode(13899, 18602));
            return false;
        }
        return this.attemptActivate(subKey, ent, 0L, item2, withSnap, isForced);
    }

    public void activateWithFlag(String subKey, Item item2, boolean isForced) throws ActivationException {
        this.activate(subKey, item2, true, isForced);
    }

    private void deactivate(String subKey, int expectedGeneration, long dispWait, Item item2) throws ActivationException {
        int[] rcontext = RequestContext.current();
        SubscriptionManager.logEvent(subKey, decode(13921, -25683));
        SubscriptionEntry ent = this.find(subKey);
        if (ent == null) {
            SubscriptionManager.logEvent(subKey, decode(13894, 1648));
            return;
        }
        synchronized (ent) {
            if (ent.generation != expectedGeneration) {
                SubscriptionManager.logEvent(subKey, decode(13926, -22593));
                return;
            }
            assert (ent.refCount == 0);
            ent.refCount = -1;
            if (rcontext == null) {
                SubscriptionManager.logEvent(subKey, decode(13926, -22593));
                return;
            }
        }
        try {
            this.attemptActivate(subKey, ent, dispWait, item2, true, false);
        }
        catch (Throwable throwable) {
            if (ent.item.getLogger().isInfoEnabled()) {
                ent.item.getLogger().info(decode(13898, 20144));
            }
            this.unregister(subKey);
            throw throwable;
        }
        if (ent.item.getLogger().isInfoEnabled()) {
            ent.item.getLogger().info(decode(13929, 20424));
        }
        this.unregister(subKey);
    }

    public ItemManager acquire(String subKey, ClientChannel peer, ResponseSink sink) throws SubscriptionException {
        int[] rcontext = RequestContext.current();
        SubscriptionManager.logEvent(subKey, decode(13941, 14780));
        SubscriptionEntry ent = this.find(subKey);
        if (ent == null) {
            if (settings.authorizationRequired && !this.authorizer.isAuthorized(subKey, sink)) {
                throw new SubscriptionException(ItemType.DENIED.item(), decode(13888, -13161), subKey);
            }
            throw new SubscriptionException(ItemType.MISSING.item(), decode(13928, -16961), subKey);
        }
        synchronized (ent) {
            if (ent.item.isDisposed()) {
                throw new SubscriptionException(ent.item.getDisposalItem(), decode(13939, -25753), subKey, ent.item.getInfo());
            }
            if (ent.refCount == -1) {
                throw new SubscriptionException(ItemType.RELEASING.item(), decode(13923, -26597), subKey, ent.item.getInfo());
            }
            if (ent.refCount == 0) {
                SubscriptionManager.logEvent(subKey, decode(13935, 15824));
                ++ent.generation;
                if (rcontext == null) {
                    SubscriptionManager.logEvent(subKey, decode(13938, -31240));
                }
            } else {
                SubscriptionManager.logEvent(subKey, decode(13938, -31240));
            }
            ++ent.refCount;
            peer.attach(ent.handle);
        }
        return ent.item;
    }

    public ItemManager peek(String subKey, ClientChannel peer, ResponseSink requestSocket) throws SubscriptionException {
        SubscriptionEntry ent = this.find(subKey);
        if (ent == null) {
            if (settings.authorizationRequired && !this.authorizer.isAuthorized(subKey, requestSocket)) {
                throw new SubscriptionException(ItemType.DENIED.item(), decode(13945, -4943), subKey);
            }
            throw new SubscriptionException(ItemType.MISSING.item(), decode(13893, -31843), subKey);
        }
        synchronized (ent) {
            if (ent.item.isDisposed()) {
                throw new SubscriptionException(ent.item.getDisposalItem(), decode(13947, 6908), subKey, ent.item.getInfo());
            }
            if (ent.refCount == -1) {
            }
            if (peer != null) {
                peer.attach(ent.handle);
            }
        }
        return ent.item;
    }

    public String subscribe(ItemManager items, ClientChannel peer, Map policy, ResponseSink requestSocket) throws CreditsException, NotificationException, ProtocolException, RejectedException {
        int[] rcontext = RequestContext.current();
        String subKey;
        if (items.getKey() != null) {
            subKey = items.getKey();
            if (rcontext == null) {
                subKey = this.authorizer.newKey();
            }
        } else {
            subKey = this.authorizer.newKey();
        }
        SubscriptionManager.logEvent(subKey, decode(13943, 13157));
        MetadataAdapter modes = items.getMetadata();
        Context subscr = items.getContext();
        try {
            ItemLocks.lock(subKey);
            modes.notifySubscription(subscr.getName(), subKey, policy);
            SubscriptionEntry ent = new SubscriptionEntry(items);
            peer.attach(ent.handle);
            SessionLogger fRequest = requestFactory.create(subKey, requestSocket);
            this.register(subKey, ent);
            if (fRequest.isInfoEnabled()) {
                fRequest.info(decode(13890, 1173));
            }
            SubscriptionManager.logEvent(subKey, decode(13940, 20142));
            items.start(subKey, fRequest);
        }
        finally {
            ItemLocks.unlock(subKey);
        }
        return subKey;
    }

    public ArrayList<ItemManager> listSubscriptions(boolean scopedSubs) {
        SubscriptionEntry[] array = this.entries.values().toArray(new SubscriptionEntry[0]);
        ArrayList<ItemManager> allItems = new ArrayList<ItemManager>(array.length);
        int[] rcontext = RequestContext.current();
        for (SubscriptionEntry ent : array) {
            if (!(ent.item.isDisposed() || !scopedSubs && ent.item.getContext().isScoped())) {
                allItems.add(ent.item);
            }
            if (rcontext == null) {
                break;
            }
        }
        return allItems;
    }

    public long tickRate(String subKey, long selector) {
        SubscriptionEntry ent = this.find(subKey);
        if (ent == null) {
            return 0L;
        }
        long now = System.currentTimeMillis();
        synchronized (ent) {
            ent.tickCount += 1L;
            if (now >= ent.lastTick + selector) {
                ent.lastTick = now;
                return ent.tickCount;
            }
            return 0L;
        }
    }

    static ProxyLogger getDebugLogger() {
        return debugLogger;
    }

    static void runDeactivation(SubscriptionManager manager, String subKey, int expectedGeneration, long dispWait, Item item) throws ActivationException {
        manager.deactivate(subKey, expectedGeneration, dispWait, item);
    }

    static void traceEvent(String subKey, String eventName) {
        logEvent(subKey, eventName);
    }

    // Returns the table entry selected by id, decoding it on first use with the given seed.
    private static String decode(int id, int seed) {
        int index = (id ^ 0x366b) & 0xffff;
        if (DECODED_STRINGS[index] == null) {
            char[] chars = ENCODED_STRINGS[index].toCharArray();
            int mask;
            switch (chars[0] & 0xff) {
                case 0: mask = 167; break;
                case 1: mask = 216; break;
                case 2: mask = 101; break;
                case 3: mask = 76; break;
                case 4: mask = 225; break;
                case 5: mask = 52; break;
                case 6: mask = 194; break;
                case 7: mask = 242; break;
                case 8: mask = 93; break;
                case 9: mask = 219; break;
                case 10: mask = 107; break;
                case 11: mask = 246; break;
                case 12: mask = 88; break;
                case 13: mask = 229; break;
                case 14: mask = 31; break;
                case 15: mask = 2; break;
                case 16: mask = 112; break;
                case 17: mask = 109; break;
                case 18: mask = 60; break;
                case 19: mask = 120; break;
                case 20: mask = 74; break;
                case 21: mask = 97; break;
                case 22: mask = 39; break;
                case 23: mask = 27; break;
                case 24: mask = 9; break;
                case 25: mask = 210; break;
                case 26: mask = 96; break;
                case 27: mask = 8; break;
                case 28: mask = 230; break;
                case 29: mask = 157; break;
                case 30: mask = 154; break;
                case 31: mask = 79; break;
                case 32: mask = 187; break;
                case 33: mask = 37; break;
                case 34: mask = 3; break;
                case 35: mask = 108; break;
                case 36: mask = 50; break;
                case 37: mask = 139; break;
                case 38: mask = 156; break;
                case 39: mask = 146; break;
                case 40: mask = 233; break;
                case 41: mask = 92; break;
                case 42: mask = 189; break;
                case 43: mask = 165; break;
                case 44: mask = 193; break;
                case 45: mask = 163; break;
                case 46: mask = 196; break;
                case 47: mask = 42; break;
                case 48: mask = 131; break;
                case 49: mask = 172; break;
                case 50: mask = 103; break;
                case 51: mask = 254; break;
                case 52: mask = 247; break;
                case 53: mask = 15; break;
                case 54: mask = 243; break;
                case 55: mask = 116; break;
                case 56: mask = 237; break;
                case 57: mask = 45; break;
                case 58: mask = 25; break;
                case 59: mask = 223; break;
                case 60: mask = 164; break;
                case 61: mask = 160; break;
                case 62: mask = 241; break;
                case 63: mask = 215; break;
                case 64: mask = 129; break;
                case 65: mask = 119; break;
                case 66: mask = 11; break;
                case 67: mask = 28; break;
                case 68: mask = 169; break;
                case 69: mask = 100; break;
                case 70: mask = 65; break;
                case 71: mask = 203; break;
                case 72: mask = 51; break;
                case 73: mask = 30; break;
                case 74: mask = 58; break;
                case 75: mask = 95; break;
                case 76: mask = 64; break;
                case 77: mask = 6; break;
                case 78: mask = 222; break;
                case 79: mask = 138; break;
                case 80: mask = 253; break;
                case 81: mask = 200; break;
                case 82: mask = 41; break;
                case 83: mask = 155; break;
                case 84: mask = 43; break;
                case 85: mask = 202; break;
                case 86: mask = 49; break;
                case 87: mask = 152; break;
                case 88: mask = 63; break;
                case 89: mask = 135; break;
                case 90: mask = 98; break;
                case 91: mask = 148; break;
                case 92: mask = 70; break;
                case 93: mask = 56; break;
                case 94: mask = 122; break;
                case 95: mask = 26; break;
                case 96: mask = 236; break;
                case 97: mask = 144; break;
                case 98: mask = 220; break;
                case 99: mask = 23; break;
                case 100: mask = 198; break;
                case 101: mask = 5; break;
                case 102: mask = 59; break;
                case 103: mask = 114; break;
                case 104: mask = 251; break;
                case 105: mask = 249; break;
                case 106: mask = 128; break;
                case 107: mask = 175; break;
                case 108: mask = 190; break;
                case 109: mask = 117; break;
                case 110: mask = 115; break;
                case 111: mask = 40; break;
                case 112: mask = 86; break;
                case 113: mask = 182; break;
                case 114: mask = 231; break;
                case 115: mask = 192; break;
                case 116: mask = 149; break;
                case 117: mask = 207; break;
                case 118: mask = 221; break;
                case 119: mask = 178; break;
                case 120: mask = 161; break;
                case 121: mask = 133; break;
                case 122: mask = 234; break;
                case 123: mask = 171; break;
                case 124: mask = 176; break;
                case 125: mask = 140; break;
                case 126: mask = 62; break;
                case 127: mask = 111; break;
                case 128: mask = 34; break;
                case 129: mask = 123; break;
                case 130: mask = 12; break;
                case 131: mask = 245; break;
                case 132: mask = 204; break;
                case 133: mask = 208; break;
                case 134: mask = 66; break;
                case 135: mask = 238; break;
                case 136: mask = 36; break;
                case 137: mask = 239; break;
                case 138: mask = 199; break;
                case 139: mask = 24; break;
                case 140: mask = 72; break;
                case 141: mask = 16; break;
                case 142: mask = 180; break;
                case 143: mask = 214; break;
                case 144: mask = 104; break;
                case 145: mask = 38; break;
                case 146: mask = 186; break;
                case 147: mask = 83; break;
                case 148: mask = 71; break;
                case 149: mask = 13; break;
                case 150: mask = 227; break;
                case 151: mask = 7; break;
                case 152: mask = 235; break;
                case 153: mask = 22; break;
                case 154: mask = 85; break;
                case 155: mask = 82; break;
                case 156: mask = 124; break;
                case 157: mask = 153; break;
                case 158: mask = 67; break;
                case 159: mask = 188; break;
                case 160: mask = 211; break;
                case 161: mask = 81; break;
                case 162: mask = 73; break;
                case 163: mask = 125; break;
                case 164: mask = 228; break;
                case 165: mask = 217; break;
                case 166: mask = 255; break;
                case 167: mask = 106; break;
                case 168: mask = 150; break;
                case 169: mask = 143; break;
                case 170: mask = 78; break;
                case 171: mask = 181; break;
                case 172: mask = 142; break;
                case 173: mask = 94; break;
                case 174: mask = 240; break;
                case 175: mask = 145; break;
                case 176: mask = 53; break;
                case 177: mask = 136; break;
                case 178: mask = 206; break;
                case 179: mask = 205; break;
                case 180: mask = 252; break;
                case 181: mask = 77; break;
                case 182: mask = 250; break;
                case 183: mask = 19; break;
                case 184: mask = 170; break;
                case 185: mask = 61; break;
                case 186: mask = 141; break;
                case 187: mask = 102; break;
                case 188: mask = 110; break;
                case 189: mask = 127; break;
                case 190: mask = 46; break;
                case 191: mask = 248; break;
                case 192: mask = 218; break;
                case 193: mask = 10; break;
                case 194: mask = 32; break;
                case 195: mask = 20; break;
                case 196: mask = 54; break;
                case 197: mask = 244; break;
                case 198: mask = 21; break;
                case 199: mask = 87; break;
                case 200: mask = 105; break;
                case 201: mask = 4; break;
                case 202: mask = 195; break;
                case 203: mask = 201; break;
                case 204: mask = 1; break;
                case 205: mask = 134; break;
                case 206: mask = 29; break;
                case 207: mask = 212; break;
                case 208: mask = 232; break;
                case 209: mask = 57; break;
                case 210: mask = 132; break;
                case 211: mask = 33; break;
                case 212: mask = 17; break;
                case 213: mask = 159; break;
                case 214: mask = 151; break;
                case 215: mask = 126; break;
                case 216: mask = 137; break;
                case 217: mask = 80; break;
                case 218: mask = 191; break;
                case 219: mask = 113; break;
                case 220: mask = 130; break;
                case 221: mask = 224; break;
                case 222: mask = 173; break;
                case 223: mask = 89; break;
                case 224: mask = 48; break;
                case 225: mask = 0; break;
                case 226: mask = 213; break;
                case 227: mask = 69; break;
                case 228: mask = 99; break;
                case 229: mask = 91; break;
                case 230: mask = 44; break;
                case 231: mask = 179; break;
                case 232: mask = 75; break;
                case 233: mask = 68; break;
                case 234: mask = 47; break;
                case 235: mask = 118; break;
                case 236: mask = 185; break;
                case 237: mask = 184; break;
                case 238: mask = 168; break;
                case 239: mask = 226; break;
                case 240: mask = 90; break;
                case 241: mask = 197; break;
                case 242: mask = 209; break;
                case 243: mask = 14; break;
                case 244: mask = 177; break;
                case 245: mask = 166; break;
                case 246: mask = 18; break;
                case 247: mask = 174; break;
                case 248: mask = 147; break;
                case 249: mask = 158; break;
                case 250: mask = 162; break;
                case 251: mask = 183; break;
                case 252: mask = 121; break;
                case 253: mask = 55; break;
                case 254: mask = 35; break;
                default: mask = 84; break;
            }
            int evenKey = (seed & 0xff) - mask;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - mask;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
