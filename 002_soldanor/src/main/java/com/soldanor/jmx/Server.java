/*
 * Exposes server-wide runtime data and administrative commands over JMX by delegating to a
 * ServerCore, a ConnectionsController and an MpnController, each handed in after construction
 * through an attach method. Each delegating method first copies its field into a local, so the
 * null check and the call use the same reference. While a collaborator is absent, these methods
 * answer null, false or an empty list. attachSocket wires a socket handler into accept-pause
 * sampling: its listener works with a sampler registered on acceptTracker. Each takeSample call
 * from the SamplingMBean base records the refresh time and asks acceptPauseStats, built on that
 * tracker, to sample.
 */
package com.soldanor.jmx;

import com.soldanor.init.ConfigStore;
import com.soldanor.init.Configuration;
import com.soldanor.init.FileConfigStore;
import com.soldanor.mpn.MpnController;
import com.soldanor.net.ServerCore;
import com.soldanor.net.channel.ConnectionHandler;
import com.soldanor.net.socket.ConnectionsController;
import com.soldanor.reflect.LogSink;
import com.soldanor.reflect.SystemInfo;
import com.soldanor.sampling.AggregatedStats;
import com.soldanor.sampling.SampleAggregator;
import com.soldanor.sampling.SamplingMBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class Server extends SamplingMBean implements ServerMBean {
    
    /**
     * This is null until attachServer runs, and every getter backed by ServerCore treats null as
     * "not available yet".
     */
    private ServerCore server;
    private ConnectionsController connectionsController;
    private MpnController mpnController;
    /**
     * The value is fixed at construction and reported unchanged by getSamplingPeriodMillis.
     * Nothing in this class schedules samples with it.
     */
    private final int samplingPeriodMillis;
    /**
     * It is created in the constructor, so shutdown can go through it even when no ServerCore has
     * been attached.
     */
    private final Minimal minimal;
    /**
     * It starts at construction time, so getLastRefreshTime has a value before the first sample
     * arrives; takeSample overwrites it.
     */
    private long lastRefreshMillis = System.currentTimeMillis();
    private final SampleAggregator acceptTracker = new SampleAggregator();
    /**
     * It is built over acceptTracker and answers both the cumulative and the latest accept-pause
     * figures.
     */
    private final AggregatedStats acceptPauseStats = new AggregatedStats(acceptTracker);
    
    private Server(int samplingPeriodMillis) {
        this.samplingPeriodMillis = samplingPeriodMillis;
        this.minimal = Minimal.create();
    }
    
    public static Server create(int samplingPeriodMillis) {
        return new Server(samplingPeriodMillis);
    }
    
    public void attachServer(ServerCore server) {
        this.server = server;
    }
    
    public void attachConnectionsController(ConnectionsController connectionsController) {
        this.connectionsController = connectionsController;
    }
    
    public void attachMPNController(MpnController mpnController) {
        this.mpnController = mpnController;
    }
    
    /**
     * Each call creates a fresh ServerSampler and listener, so attaching several handlers adds one
     * sampler per handler to the same shared tracker.
     */
    public void attachSocket(ConnectionHandler socketHandler) {
        ServerSampler sampler = new ServerSampler(this);
        acceptTracker.addSampler(sampler);
        socketHandler.addListener(new SocketAcceptListener(this, sampler));
    }
    
    /*
     * SamplingMBean
     */

    @Override
    public void takeSample() {
        // The time is stored before sampling, so the refresh time marks when the latest sample
        // began.
        lastRefreshMillis = System.currentTimeMillis();
        acceptPauseStats.sample();
    }
    
    /*
     * ServerMBean
     */

    @Override
    public Boolean getIsFullJMXEnabled() {
        return true;
    }

    @Override
    public Long getTotalMemory() {
        return SystemInfo.getTotalMemory();
    }

    @Override
    public Long getFreeMemory() {
        return SystemInfo.getFreeMemory();
    }

    @Override
    public String getJavaVersion() {
        return SystemInfo.getJavaVersion();
    }

    @Override
    public Long getUptimeMillis() {
        // Worked example: with startup at 1,000 ms and the clock at 61,000 ms, the uptime returned
        // is 60,000 ms.
        ServerCore _server = server;
        if (_server != null) {
            return System.currentTimeMillis() - _server.getStartupMillis();
        }
        return null;
    }

    @Override
    public Date getStartupTime() {
        ServerCore _server = server;
        if (_server != null) {
            return new Date(_server.getStartupMillis());
        }
        return null;
    }

    @Override
    public String getLSVersion() {
        ServerCore _server = server;
        if (_server != null) {
            return LogSink.toVersionString(_server.getVersion());
        }
        return null;
    }

    @Override
    public String getLSEdition() {
        ServerCore _server = server;
        if (_server != null) {
            return _server.getEdition();
        }
        return null;
    }

    @Override
    public String getLSLicenseType() {
        ServerCore _server = server;
        if (_server != null) {
            return _server.getLicenseType();
        }
        return null;
    }

    @Override
    public String getLSClientId() {
        ServerCore _server = server;
        if (_server != null) {
            return _server.getClientId();
        }
        return null;
    }

    @Override
    public String getLocalHostIP() {
        return SystemInfo.getLocalHostIP();
    }

    @Override
    public String getLocalHostname() {
        return SystemInfo.getLocalHostname();
    }

    @Override
    public String getStatus() {
        ServerCore _server = server;
        if (_server != null) {
            return _server.getStatus();
        }
        // With no core attached, the method answers the static defaultStatus instead of null.
        return defaultStatus;
    }

    @Override
    public Long getCumulAcceptPauseMillis() {
        return acceptPauseStats.getCumulative();
    }

    @Override
    public Long getNewAcceptPauseMillis() {
        // The cast narrows the latest value to the Long type that the attribute declares.
        return (long) acceptPauseStats.getLatest();
    }

    @Override
    public void shutdown() {
        // Unlike stop, this goes through minimal rather than the attached core, and it does not
        // depend on attachServer.
        minimal.shutdown();
    }

    @Override
    public Boolean stop() {
        ServerCore _server = server;
        if (_server != null) {
            _server.stop();
            // A true result only means a core was attached and the call was made; it does not
            // report what stop achieved.
            return true;
        }
        return false;
    }

    @Override
    public Boolean block(Boolean block) {
        ServerCore _server = server;
        if (_server != null) {
            // A null argument counts as false, so block(null) reaches the core as block(false).
            _server.block(block != null && block.booleanValue());
            return true;
        }
        return false;
    }

    @Override
    public Boolean drainSessions(Double seconds) {
        ServerCore _server = server;
        // A null duration is refused without calling the core, and the method returns false.
        if (_server != null && seconds != null) {
            _server.drainSessions(seconds);
            return true;
        }
        return false;
    }

    @Override
    public Boolean healthcheck(Boolean resume) {
        ServerCore _server = server;
        if (_server != null) {
            // The flag is inverted: resume true passes false to the core, while resume false or
            // null passes true.
            _server.healthcheck((resume != null && resume)==false);
            return true;
        }
        return false;
    }

    @Override
    public Boolean start() {
        ServerCore _server = server;
        if (_server != null) {
            _server.start();
            return true;
        }
        return false;
    }

    @Override
    public Boolean disableIP(String ip) {
        ConnectionsController _controller = connectionsController;
        if (ip != null && _controller != null) {
            // Here the controller's own result is returned, unlike the ServerCore commands, which
            // return true as soon as they have called the core.
            return _controller.disableIP(ip);
        }
        return false;
    }

    @Override
    public Boolean enableIP(String ip) {
        ConnectionsController _controller = connectionsController;
        if (ip != null && _controller != null) {
            return _controller.enableIP(ip);
        }
        return false;
    }

    @Override
    public List<String> getDisabledIPsList() {
        ConnectionsController _controller = connectionsController;
        if (_controller != null) {
            return _controller.getDisabledIPs();
        }
        // With no controller attached, the method returns a new empty list rather than null; the
        // hostname list below does the same.
        return new ArrayList<>();
    }

    @Override
    public Boolean disableHostname(String hostname) {
        ConnectionsController _controller = connectionsController;
        if (hostname != null && _controller != null) {
            return _controller.disableHostname(hostname);
        }
        return false;
    }

    @Override
    public Boolean enableHostname(String hostname) {
        ConnectionsController _controller = connectionsController;
        if (hostname != null && _controller != null) {
            return _controller.enableHostname(hostname);
        }
        return false;
    }

    @Override
    public List<String> getDisabledHostnamesList() {
        ConnectionsController _controller = connectionsController;
        if (_controller != null) {
            return _controller.getDisabledHostnames();
        }
        return new ArrayList<>();
    }

    @Override
    public Integer getMaxSessions() {
        ServerCore _server = server;
        if (_server != null) {
            return _server.getMaxSessions();
        }
        return null;
    }
    
    @Override
    public void setMaxSessions(Integer max) {
        ServerCore _server = server;
        // A null max leaves the limit unchanged. With no core attached, the call does nothing at
        // all.
        if (_server != null && max != null) {
            _server.setMaxSessions(max);
        }
    }

    @Override
    public Integer getMaxMPNDevices() {
        MpnController _controller = mpnController;
        if (_controller != null) {
            return _controller.getMaxDevices();
        }
        return null;
    }

    @Override
    public void setMaxMPNDevices(Integer max) {
        MpnController _controller = mpnController;
        if (_controller != null && max != null) {
            _controller.setMaxDevices(max);
        }
    }

    @Override
    public Integer getSamplingPeriodMillis() {
        return samplingPeriodMillis;
    }
    
    @Override
    public Date getLastRefreshTime() {
        return new Date(lastRefreshMillis);
    }
    
    @Override
    public String getConfigFile(String checksum) {
        // The checksum argument is ignored, and the whole main configuration file from
        // Configuration is returned.
        return Configuration.getConfigFile();
    }
    
    @Override
    @Deprecated
    public String getVersionConfigFile(String checksum) {
        ConfigStore configStore = Configuration.getVersionConfig();
        // Only a FileConfigStore has file content to return. Any other store, or a null one, makes
        // the instanceof test fail, and the method returns null.
        if ((Object) configStore instanceof FileConfigStore) {
            return ((FileConfigStore) (Object) configStore).getFileContent();
        }
        return null;
    }
    
    @Override
    public String getEditionConfigFile(String checksum) {
        ServerCore _server = server;
        // With no core attached, configStore is null, the instanceof test below fails, and null is
        // returned.
        ConfigStore configStore = _server != null ? _server.getEditionConfig() : null;
        if ((Object) configStore instanceof FileConfigStore) {
            return ((FileConfigStore) (Object) configStore).getFileContent();
        }
        return null;
    }
    
    @Override
    public Map<String,String> getConfigAsProperties(String checksum) {
        // Unlike the file getters, these property readers pass the checksum through to the
        // configuration source.
        return Configuration.getConfigAsProperties(checksum);
    }
    
    @Override
    @Deprecated
    public Map<String,String> getVersionConfigAsProperties(String checksum) {
        return Configuration.getVersionConfig().asProperties(checksum);
    }
    
    @Override
    public Map<String,String> getEditionConfigAsProperties(String checksum) {
        ServerCore _server = server;
        if (_server != null) {
            return _server.getEditionConfig().asProperties(checksum);
        }
        return null;
    }
    
    // status reported while no server is attached
    private static final String defaultStatus;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 60;
                    break;
                case 4:
                    key = 125;
                    break;
                case 5:
                    key = 82;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (10 ^ key));
            index++;
        } while (index < chars.length);
        defaultStatus = new String(chars).intern();
    }
}
