/*
 * Sends push notifications to the APNs through Pushy clients, one per configured app id. The
 * constructor reads an optional configuration file into per-app settings (credential type,
 * certificate, passphrase, key file, notification fields) and adapter-wide poll, connection,
 * timeout and buffer values. It then builds a client for each app that uses one of the two
 * certificate credential types. For each request, createNotification turns the field map into a
 * JSON payload and a SimpleApnsPushNotification, or hands the request to a scheduled SendTask;
 * sendNotification submits the notification to the app's client, and the asynchronous response
 * returns through completeSend into handleSendResult, which calls the request callback and may
 * schedule removal of the device. Every string constant comes from decode, whose tables the static
 * initializer fills before the loggers are created.
 */
package com.soldanor.mpn.apns;

import com.soldanor.base.ConfigException;
import com.soldanor.base.Contexts;
import com.soldanor.base.NotificationException;
import com.soldanor.init.ConfigKeyException;
import com.soldanor.init.ConfigParseException;
import com.soldanor.init.ConfigPaths;
import com.soldanor.init.ConfigReader;
import com.soldanor.init.Logger;
import com.soldanor.init.Startup;
import com.soldanor.mpn.PushAdapterListener;
import com.soldanor.mpn.json.JsonWriter;
import com.soldanor.mpn.message.payload.ApnsPayload;
import com.soldanor.mpn.tasks.TaskChain;
import com.turo.pushy.apns.ApnsClient;
import com.turo.pushy.apns.ApnsClientBuilder;
import com.turo.pushy.apns.ApnsPushNotification;
import com.turo.pushy.apns.PushNotificationResponse;
import com.turo.pushy.apns.util.SimpleApnsPushNotification;
import com.turo.pushy.apns.util.concurrent.PushNotificationFuture;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/** 
 * Push notification adapter for the APNs, delivering notifications through the Pushy client.<BR>
 * The per-app settings are read from an optional configuration file; without it the defaults apply.
 */
public class ApnsAdapter extends PushAdapter {
    
    /**
     * Adapter-wide logger; getLogger derives a child from it for each request, keyed by the
     * request's appId.
     */
    private static final Logger logger;
    /**
     * Passed to ConfigReader as the logger used while the configuration file is parsed.
     */
    private static final Logger configParser;
    /**
     * Passed to TaskChain when a SendTask or a device removal is scheduled.
     */
    private static final Logger dispatcher;
    
    /**
     * Used when no configuration file is found or the file omits the key; a configured value must
     * be above zero or the constructor throws.
     */
    public static final long DEFAULT_POLL_INTERVAL_MS = 1000L;
    /**
     * Only the pooled certificate client is given this connection count; the plain certificate
     * client keeps the builder's own setting.
     */
    public static final int DEFAULT_CONNECTIONS = 1;
    /**
     * Applied to every client that is built, in milliseconds through setConnectionTimeout.
     */
    public static final long DEFAULT_TIMEOUT_MS = 30000L;  //  30s
    private static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Set once in the static initializer; getProviderName computes its result from a separate
     * decode call rather than reading this field.
     */
    private static final String providerName;
    
    /**
     * App id to settings, filled only in the constructor; a repeated id in the file replaces the
     * earlier entry because put overwrites.
     */
    private final Map<String, AppConfig> configs;
    
    /**
     * These four are final, so every constructor path assigns all of them: the no-file branch
     * takes the defaults, the file branch reads them after the app loop, and every other path
     * throws.
     */
    private final long pollInterval;
    private final int concurrentConnections;
    private final long connectionTimeout;
    private final int bufferSize;
    
    /**
     * App id to client, holding entries only for CERTIFICATE_PROVIDER and
     * POOLED_CERTIFICATE_PROVIDER apps; an app of another type has no entry, so sendNotification
     * throws DeliveryException for it unless it is NO_DELIVERY or a bypass is set.
     */
    private final Map<String, ApnsClient> clients;
    
    /**
     * Works in two phases: it parses the settings, then builds the clients. Checked IOException,
     * ConfigKeyException and ConfigParseException become a ConfigException that carries only the
     * message, while a failure while building clients is wrapped with its cause; either way no
     * adapter is created.
     */
    public ApnsAdapter(final PushAdapterListener listener) throws ConfigException {
        super(listener);
        
        configs = new HashMap<String, AppConfig>();
        
        try {
            // A null result selects the defaults; a non-null path that does not name an existing
            // regular file is rejected with a ConfigException.
            File configFile = ConfigPaths.resolve(decode(6818, 11916), (File) null);
            
            if (configFile == null) {
                pollInterval = DEFAULT_POLL_INTERVAL_MS;
                concurrentConnections = DEFAULT_CONNECTIONS;
                connectionTimeout = DEFAULT_TIMEOUT_MS;
                bufferSize = DEFAULT_BUFFER_SIZE;
                                 
            } else {
                 if (! configFile.exists() || ! configFile.isFile()) {
                     throw new ConfigException(decode(6813, -16236));
                 }
                 ConfigReader config = new ConfigReader(configFile,
                                         new ConfigFileListener(this), configParser);
                 
                 // Apps are numbered from 1 to count inclusive. With the default of 0 the loop
                 // does not run, configs stays empty and no client is built. Example: a count of 2
                 // reads keys for app 1 and app 2, each key formed by putting the index between a
                 // fixed prefix and suffix.
                 int count = config.getInt(decode(6830, -31132), 0);
                 
                 for(int i=1; i<=count; i++) {
                     final String id = config.getString(decode(6835, 12564) + i + decode(6836, -5353));
                     AppConfig app = new AppConfig();
                     CredentialType credType = null;
                     try {
                    	 // valueOf needs the exact enum constant name; an unknown name raises
                    	 // IllegalArgumentException, which is reported as a ConfigException naming
                    	 // the file and the app index.
                    	 credType = CredentialType.valueOf(config.getString(decode(6787, -18968) + i + decode(6786, 1378)));
                     } catch (IllegalArgumentException e) {
                    	 throw new ConfigException(decode(6829, 22023) + config.getFileName() +
                    			 decode(6896, -26229) + i + decode(6796, 26310));
                     }
                     app.credentialType = credType;
                     
                     // Both certificate types need a certificate file and a passphrase; other
                     // types skip this and leave certificate and passphrase null on the AppConfig.
                     switch (credType) {
                     case CERTIFICATE_PROVIDER:
                     case POOLED_CERTIFICATE_PROVIDER:
                    	 File certfile = config.getFile(decode(6787, -18968) + i + decode(6841, -8826));
                    	 
                    	 // Checked here so that a bad path fails while the file is read, with the
                    	 // file name and app index in the message, rather than later when the
                    	 // client is built.
                    	 if (! certfile.exists() || ! certfile.isFile()) {
                         	 throw new ConfigException(decode(6794, -28542) + config.getFileName() +
                         			 decode(6810, 32474) + i + decode(6799, 4853));
                         }
                         
                         // The passphrase is read as given and passed unchanged to
                         // setClientCredentials below.
                         final String passphrase = config.getString(decode(6787, -18968) + i + decode(6826, 15852));
                           
                         app.certificate = certfile;
                         app.passphrase = passphrase;
                         break;
                     default:
                    	 break;
                     }
                     
                     // A key file is read only for ids that start with a fixed prefix, whatever
                     // the credential type; its path is what getCertificatePath later returns.
                     if(id.startsWith(decode(6809, -7424))) {
                          File keyFile = config.getFile(decode(6787, -18968) + i + decode(6834, 6559));
                          
                          if (! keyFile.exists() || ! keyFile.isFile()) {
                              throw new ConfigException(decode(6794, -28542) + config.getFileName() +
                                     decode(6807, 27034) + i + decode(6842, -3724));
                          }
                          app.keyFile = keyFile;
                      }
                      // Read for this app index and later returned by getNotificationFields for
                      // the matching id.
                      app.notificationFields = readNotificationFields(config, i);
                      
                      // Entries are stored only after every check for this app has passed, so a
                      // rejected app never enters configs.
                      this.configs.put(id, app);
                }

                // Zero or negative intervals are rejected; the three values read after this one
                // have no range check here.
                pollInterval = config.getLong(decode(6906, -28324), DEFAULT_POLL_INTERVAL_MS);
                if (pollInterval <= 0) {
                    throw new ConfigException(decode(6794, -28542) + config.getFileName() +
                           decode(6788, -14873));
                }
                
                concurrentConnections = config.getInt(decode(6821, -25814), DEFAULT_CONNECTIONS);
                connectionTimeout = config.getLong(decode(6811, 23182), DEFAULT_TIMEOUT_MS);
                bufferSize = config.getInt(decode(6790, -21072), DEFAULT_BUFFER_SIZE);
            }
        } catch(IOException ie) {
            throw new ConfigException(ie.getMessage());
        } catch(ConfigKeyException ke) {
            throw new ConfigException(ke.getMessage());
        } catch(ConfigParseException pe) {
            throw new ConfigException(pe.getMessage());
        }
        
        // Created after parsing, so any configuration error is thrown before a client exists.
        this.clients = new ConcurrentHashMap<String, ApnsClient>();
        
        try {
            // HashMap iteration order is unspecified, so the order in which clients are built and
            // logged can vary; the first builder failure aborts the whole constructor.
            for (String id : this.configs.keySet()) {
            	AppConfig app = this.configs.get(id);
                
                switch(app.credentialType) {
                case CERTIFICATE_PROVIDER: {
					logger.info(decode(6814, 25695) +
							id + decode(6907, 28535));
					// Each client gets the configured timeout and the app's own certificate and
					// passphrase; build opens no request until sendNotification is called.
					ApnsClient client = new ApnsClientBuilder()
							.setConnectionTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
							.setClientCredentials(app.certificate, app.passphrase)
							.setApnsServer(decode(6908, 18808))
							.build();
					this.clients.put(id, client);
					logger.info(decode(6819, -25918) + id);
					break;
                }
                // Differs from the plain certificate case only in setting the connection count
                // from the configuration and in the server value passed to setApnsServer.
                case POOLED_CERTIFICATE_PROVIDER: {
					logger.info(decode(6789, 24602) +
							id + decode(6901, -17233));
					ApnsClient client = new ApnsClientBuilder()
							.setConcurrentConnections(this.concurrentConnections)
							.setConnectionTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
							.setClientCredentials(app.certificate, app.passphrase)
							.setApnsServer(decode(6800, -14907))
							.build();
					this.clients.put(id, client);
					logger.info(decode(6903, -30343) + id);
					break;
                }
				default:
					// no client is needed for the other credential types
					break;
                }
            }
        } catch (Exception e) {
            // Unlike the parsing errors above, this keeps the original exception as the cause.
            throw new ConfigException(decode(6804, -16235) +
                    e.getMessage(), e );
        }
    }
    
    @Override
    public void initialize() {
        // Only the base class setup runs here; the clients already exist once the constructor
        // returns.
        super.initialize();
        
    }
    
    @Override 
    public String getProviderName() {
        // decode caches each result, so after the first call this returns the same interned
        // string.
        return decode(6904, 13937);
    }
    
    @Override
    public Logger getLogger(final PushRequest req) {
        // Each app id gets its own child logger, so messages for one app can be filtered apart
        // from the others.
        String id = req.appId;
        return logger.getChild(id);
    }
    
    @Override
    public long getPollInterval() {
        return this.pollInterval;
    }
    
    @Override
    public long getBufferSize() {
        return this.bufferSize;
    }
    
    @Override
    public boolean isConfigured(String id) {
        // With a bypass set, every id counts as configured, which matches sendNotification, since
        // that path then reads neither configs nor clients.
        return bypass != null || this.configs.containsKey(id);
    }
    
    @Override
    public String getCertificatePath(String id) {
    	AppConfig app = this.configs.get(id);
        // Returns the key file path, not the certificate; the result is null when the id is
        // unknown or the app has no key file.
        return app != null && app.keyFile != null ? app.keyFile.toString() : null ;
    }
    
    @Override
    protected List<String> getNotificationFields(String audience) {
        // The audience is looked up as an app id; an unknown id yields null rather than an empty
        // list.
        return this.configs.containsKey(audience) ? this.configs.get(audience).notificationFields : null;
    }
        
    /**
     * Returns the notification to send, or null when the request is handed to a SendTask instead.
     * In that case the task chain runs on the device's fetch context through the environment
     * executor, and no payload is built here.
     */
    @Override
    protected ApnsPushNotification createNotification(final PushRequest req,
    		final Map<String, Object> fields) throws NotificationException {
    	final Logger logger = getLogger(req);
    	final ApnsPayload mpnDevice =
                new ApnsPayload(fields);
  
        // Deferral happens only when the payload carries one specific action and the request has
        // no explicit count; a request with a count always takes the direct path below.
        if (mpnDevice.getAction() != null &&
        		mpnDevice.getAction().equals(decode(6797, 16812)) &&
        				req.count == null) {
            TaskChain.schedule(Contexts.fetchContext(req.deviceId),
                    new SendTask(this, logger, req, mpnDevice), dispatcher)
            .start(PushEnvironment.getExecutor());
            return null;
        } else {
            // The direct path logs per subscription before building the payload, so the entry
            // appears even when serialization then fails.
            logger.info(decode(6846, 16961) +
                    req.subscriptionId + decode(6901, -17233));
            try {
                // A second payload is parsed from the same fields and given the first one's
                // content; this copy is the one serialized.
                ApnsPayload payload =
                        new ApnsPayload(fields);
                payload.setContent(mpnDevice.getContent());
                // An explicit count above zero is kept; zero or a negative count becomes null.
                // Example: count 3 gives 3, count 0 gives null, and a missing count falls back to
                // the count parsed from the fields.
                if (req.count != null) {
                    payload.setCount(req.count > 0 ? req.count : null);
                } else {
                    payload.setCount(mpnDevice.getCount());
                }
                
                // req.payload has to be set before sendNotification runs, because that method logs
                // it and takes its length for traffic accounting.
                String thePayload = JsonWriter.toJson(payload.toMap());
            
                // kept on the request for logging and traffic accounting
                req.payload = thePayload;
                
                // The device token is the target and the request's appId is passed as the topic.
                return new SimpleApnsPushNotification(req.deviceToken,
                		req.appId, thePayload);
                
            } catch (NumberFormatException t) {
                // NumberFormatException has to be caught before RuntimeException because it is a
                // subclass, and the compiler rejects the reverse order. It is logged as an error,
                // other runtime exceptions and errors as fatal, and all three become a
                // NotificationException that keeps the cause.
                logger.error(decode(6827, -21638), t);
                throw new NotificationException(decode(6795, -8048) + t.getMessage(), t);
            } catch (RuntimeException t) {
                logger.fatal(decode(6817, 13711) + t.getMessage(), t);
                throw new NotificationException(decode(6805, -1725) + t.getMessage(), t);
            } catch (Error t) {
                logger.fatal(decode(6897, -24916) + t.getMessage(), t);
                throw new NotificationException(decode(6803, -2292) + t.getMessage(), t);
            }
        }
    }  
    
    /**
     * Submits the notification and returns without waiting; the result reaches the callback later
     * through ResponseListener and completeSend. With a bypass set, success is reported first and
     * the request is then handed to the bypass, with no client involved.
     */
    @Override
    protected void sendNotification(final PushRequest req, final Object obj) throws DeliveryException {
    	final Logger logger = getLogger(req);

    	if (bypass != null) {
            req.callback.onSuccess(req);
            bypass.handle(req);
            return;
        }
        
        AppConfig app = configs.get(req.appId);
        // NO_DELIVERY apps are logged and reported as delivered, with no client call and no
        // traffic recorded.
        switch(app.credentialType) {
        case NO_DELIVERY:
        	logger.debug(decode(6825, -20703)
                    + req.requestId + decode(6831, 29414)
                    + req.subscriptionId + decode(6815, -26773)
                    + req.payload);
			req.callback.onSuccess(req);
			return;
		default:
			break;
        }
        
        // The guard avoids building the long message when debug logging is off.
        if (logger.isDebugEnabled()) {
        	
            logger.debug(decode(6911, -24682)
                    + req.requestId
                    + decode(6831, 29414)
                    + req.subscriptionId + decode(6832, -3492)
                    + req.deviceId + decode(6823, 21944)
                    + req.payload);
        }
        
        final ApnsClient client = this.clients.get(req.appId);
        // Apps whose credential type builds no client end here with a DeliveryException naming the
        // app id.
        if (client == null) {
            throw new DeliveryException(decode(6820, 31355) +
                    req.appId);
        }
        try {
            // obj is the value createNotification returned; any other type fails the cast with
            // ClassCastException, which the RuntimeException catch reports as a DeliveryException.
            final ApnsPushNotification theNotification = (ApnsPushNotification) obj;
            PushNotificationFuture<ApnsPushNotification, PushNotificationResponse<ApnsPushNotification>> future =
                    client.sendNotification(theNotification);
            // The listener receives the finished future and forwards it to completeSend; whether
            // delivery succeeded is decided only there.
            future.addListener(new ResponseListener(this, req));
            
            // Traffic is counted when the notification is submitted, whatever the later response.
            // Example: a 180-character payload with a baseLength of 40 records 140.
            long length = req.payload.length();
            PushEnvironment.recordTraffic(req.deviceId, length - req.baseLength);
            
        } catch (RuntimeException e) {
            throw new DeliveryException(decode(6822, -24236)
                    + req.requestId + decode(6798, -12519) + e.getMessage(), e);
        } catch (Error e) {
            throw new DeliveryException(decode(6785, 10207) + req.requestId +
                    decode(6839, -777) + e.getMessage(), e);
        }
    }
    
    /**
     * Turns a finished future into one callback on the request and, for some rejections, schedules
     * removal of the device. The notified flag stops a second callback when an exception is raised
     * after one was already made.
     */
    private void handleSendResult(final PushRequest req,
    		PushNotificationFuture<ApnsPushNotification, PushNotificationResponse<ApnsPushNotification>> future) {
    	
        final Logger logger = getLogger(req);
        boolean notified = false;
        
        try {
            // isSuccess is checked first, so get() runs here only for a future that completed
            // without a transport failure; accepted means the server took the notification.
            boolean success = future.isSuccess() && future.get().isAccepted();
            if (success) {
                req.callback.onSuccess(req);
                notified = true;
                if (logger.isInfoEnabled()) {
                    logger.info(decode(6801, 14539) + req.requestId +
                            decode(6808, -10339) + req.subscriptionId +
                            decode(6909, -5451));
                }
            } else {
                // The failure callback runs before the rejection reason is read. If the future
                // itself failed, the get() below throws ExecutionException, which is logged, and
                // notified then prevents a second onFailure.
                req.callback.onFailure(req, null);
                notified = true;
                
                // check whether the device must be unregistered
                final String errReason = future.get().getRejectionReason();
                // Only a rejection reason can mark the device for removal; four specific reason
                // strings do, and any other reason leads only to the warning.
                if (errReason != null) {
                    logger.warn(decode(6900, -19246) +
                            req.requestId + decode(6831, 29414) +
                            req.subscriptionId + decode(6806, 22946) +
                            errReason);
                    boolean unregisterDevice = false;
                    if (errReason.equals(decode(6812, 8544))) {
                        unregisterDevice = true;
                    } else if (errReason.equals(decode(6902, 30368))) {
                        unregisterDevice = true;
                    } else if (errReason.equals(decode(6791, -19805))) {
                        unregisterDevice = true;
                    } else if (errReason.equals(decode(6845, -23760))) {
                        unregisterDevice = true;
                    }
                    
                    if (unregisterDevice) {
                        // Removal runs as a task chain on the device's removal context, launched
                        // on the environment executor with null passed as the second argument.
                        TaskChain.scheduleRemoval(Contexts.removalContext(req.deviceId), dispatcher)
                        .launch(PushEnvironment.getExecutor(), null);
                        
                        logger.info(decode(6784, 20817) + req.deviceId);
                    }
                        
                } else {
                    logger.warn(decode(6838, 6166) + req.requestId +
                            decode(6831, 29414) +
                            req.subscriptionId + decode(6824, -14112));
                }
            }
        } catch (InterruptedException e) {
            // Each catch logs the request and subscription ids and then reports failure only when
            // no callback has been made yet.
            logger.error(decode(6844, -16594)
                    + req.requestId
                    + decode(6831, 29414)
                    + req.subscriptionId + decode(6793, 15563), e);
            if (!notified) {
                req.callback.onFailure(req, e);
            }
        } catch (ExecutionException e) {
            logger.error(decode(6828, -23634)
                    + req.requestId
                    + decode(6831, 29414)
                    + req.subscriptionId + decode(6793, 15563), e);
            if (!notified) {
                req.callback.onFailure(req, e);
            }
            
        } catch (RuntimeException e) {
            logger.fatal(decode(6792, 9608)
                    + req.requestId
                    + decode(6831, 29414)
                    + req.subscriptionId + decode(6802, 23523)
                    + e.getMessage(), e);
            if (!notified) {
                req.callback.onFailure(req, e);
            }
            
        } catch (Error e) {
            logger.fatal(decode(6837, -30821)
                    + req.requestId
                    + decode(6831, 29414)
                    + req.subscriptionId + decode(6905, 17152)
                    + e.getMessage(), e);
            if (!notified) {
                req.callback.onFailure(req, e);
            }
        }
    }
    
    // method called by the listener in case of either failure or success
    static void completeSend(ApnsAdapter adapter,
    		PushRequest req, PushNotificationFuture task) {
        // This static entry point lets ResponseListener, which holds the adapter, reach the
        // private handleSendResult; the raw future type is passed on without a check.
        adapter.handleSendResult(req, task);
    }


    /**
     * strKeys holds the encoded entries built by the static initializer; strData caches the
     * decoded results by slot, and both arrays have 78 entries.
     */
    private static final String[] strKeys;
    private static final String[] strData;

    // decodes an obfuscated string constant, caching the result
    private static String decode(final int index, final int seed) {
        // The slot is the index XORed with 0x1ABC and masked to 16 bits. Example: index 6844 maps
        // to slot 0 and index 6818 to slot 30.
        final int slot = (index ^ 0x1ABC) & 0xFFFF;
        // Decoding runs once per slot and later calls return the cached string. The seed is used
        // only on that first call; every call in this code passes the same seed for a given index.
        if (strData[slot] == null) {
            final char[] chars = strKeys[slot].toCharArray();
            int offset;
            // The low byte of the first encoded character picks an offset from a fixed table that
            // covers every byte value, with 255 falling to the default case.
            switch (chars[0] & 0xFF) {
            case 0: offset = 27; break;
            case 1: offset = 68; break;
            case 2: offset = 40; break;
            case 3: offset = 109; break;
            case 4: offset = 26; break;
            case 5: offset = 124; break;
            case 6: offset = 67; break;
            case 7: offset = 123; break;
            case 8: offset = 21; break;
            case 9: offset = 214; break;
            case 10: offset = 83; break;
            case 11: offset = 184; break;
            case 12: offset = 254; break;
            case 13: offset = 125; break;
            case 14: offset = 82; break;
            case 15: offset = 229; break;
            case 16: offset = 47; break;
            case 17: offset = 15; break;
            case 18: offset = 56; break;
            case 19: offset = 85; break;
            case 20: offset = 193; break;
            case 21: offset = 53; break;
            case 22: offset = 62; break;
            case 23: offset = 77; break;
            case 24: offset = 169; break;
            case 25: offset = 153; break;
            case 26: offset = 136; break;
            case 27: offset = 168; break;
            case 28: offset = 166; break;
            case 29: offset = 215; break;
            case 30: offset = 219; break;
            case 31: offset = 10; break;
            case 32: offset = 240; break;
            case 33: offset = 238; break;
            case 34: offset = 132; break;
            case 35: offset = 22; break;
            case 36: offset = 71; break;
            case 37: offset = 46; break;
            case 38: offset = 198; break;
            case 39: offset = 105; break;
            case 40: offset = 43; break;
            case 41: offset = 207; break;
            case 42: offset = 232; break;
            case 43: offset = 63; break;
            case 44: offset = 253; break;
            case 45: offset = 221; break;
            case 46: offset = 102; break;
            case 47: offset = 227; break;
            case 48: offset = 174; break;
            case 49: offset = 17; break;
            case 50: offset = 237; break;
            case 51: offset = 244; break;
            case 52: offset = 204; break;
            case 53: offset = 93; break;
            case 54: offset = 137; break;
            case 55: offset = 144; break;
            case 56: offset = 182; break;
            case 57: offset = 104; break;
            case 58: offset = 176; break;
            case 59: offset = 97; break;
            case 60: offset = 74; break;
            case 61: offset = 201; break;
            case 62: offset = 51; break;
            case 63: offset = 199; break;
            case 64: offset = 64; break;
            case 65: offset = 88; break;
            case 66: offset = 89; break;
            case 67: offset = 60; break;
            case 68: offset = 95; break;
            case 69: offset = 5; break;
            case 70: offset = 78; break;
            case 71: offset = 65; break;
            case 72: offset = 59; break;
            case 73: offset = 24; break;
            case 74: offset = 4; break;
            case 75: offset = 239; break;
            case 76: offset = 203; break;
            case 77: offset = 218; break;
            case 78: offset = 120; break;
            case 79: offset = 145; break;
            case 80: offset = 108; break;
            case 81: offset = 149; break;
            case 82: offset = 161; break;
            case 83: offset = 133; break;
            case 84: offset = 235; break;
            case 85: offset = 7; break;
            case 86: offset = 179; break;
            case 87: offset = 116; break;
            case 88: offset = 30; break;
            case 89: offset = 165; break;
            case 90: offset = 73; break;
            case 91: offset = 32; break;
            case 92: offset = 114; break;
            case 93: offset = 11; break;
            case 94: offset = 247; break;
            case 95: offset = 90; break;
            case 96: offset = 194; break;
            case 97: offset = 34; break;
            case 98: offset = 31; break;
            case 99: offset = 162; break;
            case 100: offset = 45; break;
            case 101: offset = 29; break;
            case 102: offset = 76; break;
            case 103: offset = 134; break;
            case 104: offset = 195; break;
            case 105: offset = 142; break;
            case 106: offset = 217; break;
            case 107: offset = 38; break;
            case 108: offset = 52; break;
            case 109: offset = 115; break;
            case 110: offset = 157; break;
            case 111: offset = 39; break;
            case 112: offset = 28; break;
            case 113: offset = 101; break;
            case 114: offset = 189; break;
            case 115: offset = 118; break;
            case 116: offset = 222; break;
            case 117: offset = 36; break;
            case 118: offset = 106; break;
            case 119: offset = 6; break;
            case 120: offset = 228; break;
            case 121: offset = 3; break;
            case 122: offset = 23; break;
            case 123: offset = 70; break;
            case 124: offset = 100; break;
            case 125: offset = 98; break;
            case 126: offset = 57; break;
            case 127: offset = 44; break;
            case 128: offset = 122; break;
            case 129: offset = 1; break;
            case 130: offset = 226; break;
            case 131: offset = 156; break;
            case 132: offset = 163; break;
            case 133: offset = 171; break;
            case 134: offset = 196; break;
            case 135: offset = 128; break;
            case 136: offset = 200; break;
            case 137: offset = 197; break;
            case 138: offset = 178; break;
            case 139: offset = 14; break;
            case 140: offset = 139; break;
            case 141: offset = 210; break;
            case 142: offset = 140; break;
            case 143: offset = 251; break;
            case 144: offset = 211; break;
            case 145: offset = 236; break;
            case 146: offset = 58; break;
            case 147: offset = 112; break;
            case 148: offset = 111; break;
            case 149: offset = 190; break;
            case 150: offset = 248; break;
            case 151: offset = 230; break;
            case 152: offset = 191; break;
            case 153: offset = 185; break;
            case 154: offset = 202; break;
            case 155: offset = 150; break;
            case 156: offset = 241; break;
            case 157: offset = 155; break;
            case 158: offset = 41; break;
            case 159: offset = 177; break;
            case 160: offset = 127; break;
            case 161: offset = 213; break;
            case 162: offset = 92; break;
            case 163: offset = 146; break;
            case 164: offset = 173; break;
            case 165: offset = 121; break;
            case 166: offset = 138; break;
            case 167: offset = 12; break;
            case 168: offset = 81; break;
            case 169: offset = 25; break;
            case 170: offset = 160; break;
            case 171: offset = 212; break;
            case 172: offset = 9; break;
            case 173: offset = 188; break;
            case 174: offset = 192; break;
            case 175: offset = 141; break;
            case 176: offset = 49; break;
            case 177: offset = 110; break;
            case 178: offset = 187; break;
            case 179: offset = 234; break;
            case 180: offset = 148; break;
            case 181: offset = 129; break;
            case 182: offset = 61; break;
            case 183: offset = 220; break;
            case 184: offset = 8; break;
            case 185: offset = 209; break;
            case 186: offset = 242; break;
            case 187: offset = 206; break;
            case 188: offset = 224; break;
            case 189: offset = 99; break;
            case 190: offset = 55; break;
            case 191: offset = 19; break;
            case 192: offset = 48; break;
            case 193: offset = 151; break;
            case 194: offset = 245; break;
            case 195: offset = 216; break;
            case 196: offset = 135; break;
            case 197: offset = 183; break;
            case 198: offset = 205; break;
            case 199: offset = 16; break;
            case 200: offset = 143; break;
            case 201: offset = 167; break;
            case 202: offset = 2; break;
            case 203: offset = 233; break;
            case 204: offset = 223; break;
            case 205: offset = 79; break;
            case 206: offset = 250; break;
            case 207: offset = 130; break;
            case 208: offset = 80; break;
            case 209: offset = 37; break;
            case 210: offset = 50; break;
            case 211: offset = 154; break;
            case 212: offset = 54; break;
            case 213: offset = 172; break;
            case 214: offset = 208; break;
            case 215: offset = 69; break;
            case 216: offset = 147; break;
            case 217: offset = 126; break;
            case 218: offset = 94; break;
            case 219: offset = 186; break;
            case 220: offset = 75; break;
            case 221: offset = 107; break;
            case 222: offset = 0; break;
            case 223: offset = 246; break;
            case 224: offset = 131; break;
            case 225: offset = 87; break;
            case 226: offset = 86; break;
            case 227: offset = 180; break;
            case 228: offset = 225; break;
            case 229: offset = 159; break;
            case 230: offset = 96; break;
            case 231: offset = 91; break;
            case 232: offset = 164; break;
            case 233: offset = 20; break;
            case 234: offset = 255; break;
            case 235: offset = 249; break;
            case 236: offset = 119; break;
            case 237: offset = 181; break;
            case 238: offset = 117; break;
            case 239: offset = 252; break;
            case 240: offset = 113; break;
            case 241: offset = 158; break;
            case 242: offset = 33; break;
            case 243: offset = 13; break;
            case 244: offset = 170; break;
            case 245: offset = 84; break;
            case 246: offset = 231; break;
            case 247: offset = 72; break;
            case 248: offset = 243; break;
            case 249: offset = 152; break;
            case 250: offset = 18; break;
            case 251: offset = 35; break;
            case 252: offset = 175; break;
            case 253: offset = 42; break;
            case 254: offset = 103; break;
            default: offset = 66; break;
            }
            // Two starting keys come from the seed: its low byte for even positions and its next
            // byte for odd positions, each minus the offset and wrapped into 0 to 255. Example:
            // seed -18968 has low 16 bits 0xB5E8, so the bytes are 232 and 181; with an offset of
            // 200 the keys become 32 and 237.
            int evenKey = (seed & 0xFF) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions keep separate running keys. After each character is XORed,
            // its key is rotated right by three bits within one byte and XORed with the decoded
            // character, so each output depends on every earlier character of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                }
            }
            // Interned so that each decoded constant is shared as one String instance.
            strData[slot] = new String(chars).intern();
        }
        return strData[slot];
    }

    static {
        // Builds the 78 encoded entries from two data blocks, then creates the cache, and only
        // then sets the static fields that call decode; a decode call placed above the assignments
        // to strKeys and strData would read null arrays and throw.
        final String[] keys = new String[78];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '4';
        int pos = -1;
        int blockKey = 94;
        boolean lastBlock = false;
        while (true) {
            // pos is advanced before substring, so the first part begins at index 0 with the
            // starting length and each later part begins just after its length character.
            final String part = data.substring(++pos, pos + partLength);
            final char[] chars = part.toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles with period seven over a part's characters and is combined with
                // the block key, so every character of one block is XORed with one of seven
                // values.
                switch (j % 7) {
                case 0: mask = 103; break;
                case 1: mask = 113; break;
                case 2: mask = 104; break;
                case 3: mask = 46; break;
                case 4: mask = 26; break;
                case 5: mask = 29; break;
                default: mask = 70; break;
                }
                chars[j] = (char) (chars[j] ^ (blockKey ^ mask));
                j++;
            } while (j < chars.length);
            keys[count++] = new String(chars).intern();
            // When data remains, the character at the new position gives the next part's length,
            // and the ++pos above skips over it.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // The first time a block runs out, the loop switches to the second block with its own
            // key and starting length; running out again ends the loop.
            if (lastBlock) {
                break;
            }
            // switch to the second encoded block
            data = "";
            dataLength = data.length();
            partLength = '$';
            pos = -1;
            blockKey = 4;
            lastBlock = true;
        }
        strKeys = keys;
        strData = new String[78];
        // The provider name, the three loggers and the two Startup registrations all depend on
        // decode and therefore come after both tables are assigned.
        providerName = decode(6816, 16821);
        logger = Logger.getLogger(decode(6840, 17830));
        configParser = Logger.getLogger(decode(6843, 30285));
        dispatcher = Logger.getLogger(decode(6847, 7805));
        Startup.register(decode(6910, -7398));
        Startup.register(decode(6833, 113));
    }
}
