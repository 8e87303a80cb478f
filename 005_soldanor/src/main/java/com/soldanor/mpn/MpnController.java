package com.soldanor.mpn;

import com.soldanor.init.Logger;
import com.soldanor.mpn.apns.ApnsAdapter;
import com.soldanor.mpn.apns.PushAdapter;
import com.soldanor.mpn.apns.PushEnvironment;
import com.soldanor.mpn.status_adapters.MpnMetadataProviderWrapper;
import com.soldanor.mpn.task.RegistrationManager;
import com.soldanor.mpn.task.SubscriptionRequestBuilder;
import com.soldanor.mpndb.MpnDatabase;
import com.soldanor.mpndb.enums.PlatformType;

import java.util.concurrent.Executor;

/**
 * The MPN module: its store; the Metadata Adapter's wrapper, which keeps the status events; the
 * parsing of the MPN requests; the commands, carried out on the MPN executor; and the APNs adapter.
 * JMX reads and sets the maximum number of devices (0: no maximum).
 */
public class MpnController implements MpnManager, PushAdapterListener {

    private static final Logger logger = Logger.getLogger("com.soldanor.mpn");

    private final MpnDatabase database;
    private final MpnMetadataProviderWrapper wrapper;
    private final RegistrationManager registrations;
    private volatile PushAdapter apnsAdapter;
    private volatile int maxDevices;

    public MpnController(MpnDatabase database, MpnMetadataProviderWrapper wrapper, Executor executor) {
        this.database = database;
        this.wrapper = wrapper;
        this.registrations = new RegistrationManager(database, new Notifier(database, this::onEvent), executor);
        PushEnvironment.setExecutor(executor);
    }

    /**
     * Creates the parser of the MPN requests.
     */
    public void startRequests() {
        new SubscriptionRequestBuilder(this);
    }

    /**
     * Creates the APNs adapter from its configuration.
     */
    public void startApns() throws Exception {
        PushAdapter adapter = new ApnsAdapter(this);
        adapter.initialize();
        apnsAdapter = adapter;
    }

    /**
     * @return where the MPN commands of the client sessions go
     */
    public RegistrationManager getRegistrations() {
        return registrations;
    }

    public MpnMetadataProviderWrapper getWrapper() {
        return wrapper;
    }

    @Override
    public MpnDatabase getDatabase() {
        return database;
    }

    @Override
    public boolean isApplicationEnabled(PlatformType platform, String applicationId) {
        PushAdapter adapter = apnsAdapter;
        return platform == PlatformType.Apple && adapter != null && adapter.isConfigured(applicationId);
    }

    /**
     * Hands a status event to the Metadata Adapter's wrapper.
     */
    public void onEvent(Event event) {
        logger.debug("MPN event " + event.type + " of device " + event.deviceId
                + (event.subscriptionId != null ? ", subscription " + event.subscriptionId : ""));
        wrapper.onEvent(event);
    }

    public Integer getMaxDevices() {
        return maxDevices;
    }

    public void setMaxDevices(int maxDevices) {
        this.maxDevices = maxDevices;
    }
}
