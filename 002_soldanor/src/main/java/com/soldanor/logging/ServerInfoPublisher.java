package com.soldanor.logging;

import com.soldanor.core.info.ServerInfo;
import com.soldanor.init.Platform;
import com.soldanor.interfaces.data.ItemEventListener;
import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.jmx.ServerSocketMBean;
import com.soldanor.sampling.MBeanRegistry;
import com.soldanor.sampling.SampleListener;
import com.soldanor.sampling.StatisticsSample;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerInfoPublisher implements SampleListener {
    private final String name;

    private final ItemEventListener listener;

    private boolean closed;

    private final Object itemHandle;

    private final SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(-24100, 22159));

    private DecimalFormat numberFormat;

    private DecimalFormat decimalFormat;

    private static boolean give = true;

    public ServerInfoPublisher(String name_, ItemEventListener listener_, Object itemHandle_) {
        this.name = name_;
        this.itemHandle = itemHandle_;
        this.listener = listener_;

        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        this.numberFormat = new DecimalFormat(decodeString(-24109, -10741));
        this.numberFormat.setDecimalFormatSymbols(symbols);

        this.decimalFormat = new DecimalFormat(decodeString(-24130, 20269));
        this.decimalFormat.setDecimalFormatSymbols(symbols);

        this.closed = false;
    }

    public void close() {
        this.closed = true;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void onSample(StatisticsSample stats) {
        HashMap<String, String> surFields = new HashMap<String, String>();
        this.fillConnectionStats(surFields, stats);
        this.listener.smartUpdate(this.itemHandle, surFields, false);
    }

    protected void fillConnectionStats(HashMap<String, String> surFields, StatisticsSample stats) {
        boolean give = isFull();

        synchronized (this.dateFormat) {
            surFields.put(decodeString(-24125, 8398), "" + stats.getCounter1());
            surFields.put(decodeString(-24128, 31699), "" + stats.getCounter2());
            surFields.put(decodeString(-24099, 22682), "" + stats.getCounter3());

            surFields.put(decodeString(-24073, -4876), "" + stats.getCounter4());
            surFields.put(decodeString(-24262, 29382), "" + stats.getCounter5());

            surFields.put(decodeString(-24085, 21480), "" + stats.getCounter6());
            surFields.put(decodeString(-24169, 11681), "" + stats.getCounter7());

            surFields.put(decodeString(-24179, -20598), "" + stats.getCounter8());
            surFields.put(decodeString(-24102, 26198), "" + stats.getCounter9());
            surFields.put(decodeString(-24132, -32285), "" + stats.getCounter10());
            surFields.put(decodeString(-24137, 10332), "" + stats.getCounter11());
            surFields.put(decodeString(-24299, 16004), "" + stats.getCounter12());
            surFields.put(decodeString(-24143, -20666), "" + stats.getCounter13());
            surFields.put(decodeString(-24095, -13989), "" + stats.getCounter14());
            surFields.put(decodeString(-24148, 22788), "" + stats.getCounter15());
            surFields.put(decodeString(-24311, -26645), "" + stats.getCounter16());
            surFields.put(decodeString(-24172, 30904), "" + stats.getCounter17());
            surFields.put(decodeString(-24094, 26520), "" + stats.getCounter18());
            surFields.put(decodeString(-24070, 14057), "" + stats.getCounter19());
            surFields.put(decodeString(-24167, 14548), "" + stats.getCounter20());
            surFields.put(decodeString(-24067, -1559), "" + stats.getCounter21());
            surFields.put(decodeString(-24178, -4951), "" + stats.getCounter22());
            surFields.put(decodeString(-24184, 29618), "" + stats.getCounter23());
            surFields.put(decodeString(-24192, 30364), "" + stats.getCounter24());
            surFields.put(decodeString(-24310, -1460), "" + stats.getCounter25());
            surFields.put(decodeString(-24145, 8787), "" + stats.getCounter26());
            surFields.put(decodeString(-24079, -24394), "" + stats.getCounter27());
            surFields.put(decodeString(-24140, 17167), "" + stats.getCounter28());

            surFields.put(decodeString(-24122, 30824), this.decimalFormat.format(stats.getMeasure1()));
            surFields.put(decodeString(-24177, 17380), this.decimalFormat.format(stats.getMeasure2()));
            surFields.put(decodeString(-24319, 25921), this.decimalFormat.format(stats.getMeasure3()));

            surFields.put(decodeString(-24186, 1704), "" + stats.getCounter29());
            surFields.put(decodeString(-24126, 29178), "" + stats.getCounter30());
            surFields.put(decodeString(-24166, -6939), "" + stats.getCounter31());
            surFields.put(decodeString(-24260, 11988), "" + stats.getCounter32());
            surFields.put(decodeString(-24176, 22349), "" + stats.getCounter33());

            surFields.put(decodeString(-24306, -12566), this.numberFormat.format(stats.getTotal1()));
            surFields.put(decodeString(-24174, -20065), this.numberFormat.format(stats.getTotal2()));
            surFields.put(decodeString(-24084, 17064), this.numberFormat.format(stats.getTotal3()));
            surFields.put(decodeString(-24114, -604), this.numberFormat.format(stats.getTotal4()));

            surFields.put(decodeString(-24293, -4309), this.decimalFormat.format(stats.getMeasure4()));
            surFields.put(decodeString(-24185, 30527), "" + stats.getCounter34());
            surFields.put(decodeString(-24165, -3180), "" + stats.getCounter35());
            surFields.put(decodeString(-24163, -1794), this.numberFormat.format(stats.getTotal5()));
            surFields.put(decodeString(-24111, -27515), this.numberFormat.format(stats.getTotal6()));
            surFields.put(decodeString(-24191, 8222), "" + stats.getCounter36());
            surFields.put(decodeString(-24083, -23533), "" + stats.getCounter37());
            surFields.put(decodeString(-24181, -13878), this.decimalFormat.format(stats.getMeasure5()));
            surFields.put(decodeString(-24108, -8925), "" + stats.getCounter38());
            surFields.put(decodeString(-24307, -28646), "" + stats.getCounter39());
            surFields.put(decodeString(-24142, 29737), this.numberFormat.format(stats.getTotal7()));
            surFields.put(decodeString(-24144, -15473), "" + stats.getCounter40());
            surFields.put(decodeString(-24171, 5182), "" + stats.getCounter41());

            surFields.put(decodeString(-24170, 20123), this.dateFormat.format(stats.getSampleTime()));
        }

        // bump the shared usage counter when not in trial mode
        if (give) {
            int views = Platform.getUsageCount();
            Platform.setUsageCount(++views);
        }
    }

    private static String pickValue(String stmt, String getValue, List<String> allows) {
        if (getValue != null)
            return getValue;

        if (allows.contains(stmt))
            return "";

        return decodeString(-24104, 15573);
    }

    private static String resolveVersion(String iname, Map<String, String> supportedLimits, List<String> features) {
        String let = null;

        boolean give = isTrialMode();
        if (supportedLimits.containsKey(iname)) {
            let = supportedLimits.get(iname);

        } else if (supportedLimits.containsKey(decodeString(-24309, 29970))) {
            if (features.contains(iname)) {
                let = null;

                if (!give)
                    let = "";

            } else {
                let = "";
            }
        }

        if (let != null) {
            return let;
        }

        if (features.contains(iname)) {
            return "";
        }

        return decodeString(-24315, 6795);
    }

    public static void sendServerInfo(ItemEventListener listener, Object handle) {
        ServerMBean server;
        HashMap<String, String> map = new HashMap<String, String>();

        server = MBeanRegistry.getServerMBean();
        if (server != null) {
            map.put(decodeString(-24301, -27128), server.getLSEdition());
            map.put(decodeString(-24078, -6236), server.getLSVersion());
            map.put(decodeString(-24289, -13079), server.getLSLicenseType());
            map.put(decodeString(-24113, 19380), server.getLSClientId());
            map.put(decodeString(-24261, -9), server.getLocalHostIP());
            map.put(decodeString(-24162, -13065), server.getLocalHostname());
            map.put(decodeString(-24183, 10325), "" + server.getStartupTime().getTime());
            map.put(decodeString(-24188, -2227), "" + ServerInfo.BUILD);
        }

        listener.smartUpdate(handle, map, true);
    }

    public static void sendFeatureDetails(ItemEventListener listener, Object handle, String featureDesc, String shortName, String featureValue) {
        EditionDetailsMBean edmb;
        ServerMBean server;

        boolean trialMode = isTrialMode(); // the mode is read once, at the start

        edmb = MBeanRegistry.getEditionDetailsMBean();
        server = MBeanRegistry.getServerMBean();

        if ((edmb == null) || (server == null)) {
            return;
        }

        List<String> filteredFeatures = edmb.getFeaturesDisablebByConf();

        Map<String, String> extendedNames = edmb.getExtendedNames();
        if (!extendedNames.containsKey(shortName)) {
            return;
        }

        HashMap<String, String> featuresDetailsMap = new HashMap<String, String>();

        featuresDetailsMap.put(decodeString(-24298, 21409), shortName);
        featuresDetailsMap.put(decodeString(-24127, -16424), featureDesc);
        if (featureDesc.equals(decodeString(-24314, 7449))) {
            featuresDetailsMap.put(decodeString(-24161, 27672), extendedNames.get(shortName));
            featuresDetailsMap.put(decodeString(-24110, -14474), decodeString(-24121, -9146));
        }
        featuresDetailsMap.put(decodeString(-24316, 31110), featureValue);

        // set the feature value depending on the current edition and lic type
        licenseValue: {
            if (server.getLSEdition().equalsIgnoreCase(decodeString(-24160, 4959))) {
                featuresDetailsMap.put(decodeString(-24157, 7480), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            String type = server.getLSLicenseType();
            if (type.equalsIgnoreCase(decodeString(-24141, -17682))) {
                featuresDetailsMap.put(decodeString(-24308, -23850), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            if (type.equalsIgnoreCase(decodeString(-24116, -15577))) {
                featuresDetailsMap.put(decodeString(-24117, 9712), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            if (type.equalsIgnoreCase(decodeString(-24080, -6421))) {
                featuresDetailsMap.put(decodeString(-24297, -1311), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            if (type.equalsIgnoreCase(decodeString(-24065, -9090))) {
                featuresDetailsMap.put(decodeString(-24112, 32551), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            if (type.equalsIgnoreCase(decodeString(-24264, 24080))) {
                featuresDetailsMap.put(decodeString(-24082, 23739), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            if (type.equalsIgnoreCase(decodeString(-24081, 5060))) {
                featuresDetailsMap.put(decodeString(-24101, 30807), pickValue(shortName, featureValue, filteredFeatures));
                if (trialMode)
                    break licenseValue;
            }
            if (type.equalsIgnoreCase(decodeString(-24189, -27227))) {
                featuresDetailsMap.put(decodeString(-24304, 2275), pickValue(shortName, featureValue, filteredFeatures));
            }
        }

        listener.smartUpdate(handle, featuresDetailsMap, false);

    }

    public static void sendClientLibDetails(ItemEventListener listener, Object handle) {
        EditionDetailsMBean edmb;
        ServerMBean server;
        Map<String, String> connectionLimits;
        List<String> featuresNotAllowed;
        boolean trialMode = isTrialMode(); // the mode is read once, at the start

        edmb = MBeanRegistry.getEditionDetailsMBean();

        if (edmb == null)
            return;

        connectionLimits = edmb.getMaxVersionsAllowed();
        Map<String, String> extendedNames = edmb.getExtendedNames();
        featuresNotAllowed = edmb.getFeaturesDisablebByConf();
        List<String> clientLibs = edmb.getClientLibs();

        server = MBeanRegistry.getServerMBean();
        if ((connectionLimits == null) || (server == null)) {
            return;
        }

        int cont = 1;
        for (String libShortName : clientLibs) {
            if (!extendedNames.containsKey(libShortName)) {
                continue;
            }

            HashMap<String, String> libDetailsMap = new HashMap<String, String>();

            libDetailsMap.put(decodeString(-24159, 29157), libShortName);
            libDetailsMap.put(decodeString(-24068, -15432), decodeString(-24156, 21209));

            libDetailsMap.put(decodeString(-24092, 26118), extendedNames.get(libShortName));
            libDetailsMap.put(decodeString(-24151, -29673), connectionLimits.get(libShortName));

            libDetailsMap.put(decodeString(-24120, -28299), "" + cont++);

            licenseValue: {
                if (server.getLSEdition().equalsIgnoreCase(decodeString(-24115, 4580))) {
                    libDetailsMap.put(decodeString(-24292, 331), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                String type = server.getLSLicenseType();
                if (type.equalsIgnoreCase(decodeString(-24149, -212))) {
                    libDetailsMap.put(decodeString(-24097, 18127), resolveVersion(libShortName, connectionLimits, featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                if (type.equalsIgnoreCase(decodeString(-24291, 24941))) {
                    libDetailsMap.put(decodeString(-24317, 8305), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                if (type.equalsIgnoreCase(decodeString(-24320, 26453))) {
                    libDetailsMap.put(decodeString(-24150, -12686), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                if (type.equalsIgnoreCase(decodeString(-24175, 11502))) {
                    libDetailsMap.put(decodeString(-24066, 16150), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                if (type.equalsIgnoreCase(decodeString(-24152, -20371))) {
                    libDetailsMap.put(decodeString(-24305, 16717), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                if (type.equalsIgnoreCase(decodeString(-24158, 11038))) {
                    libDetailsMap.put(decodeString(-24312, -24831), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                    if (trialMode)
                        break licenseValue;
                }
                if (type.equalsIgnoreCase(decodeString(-24173, 32014))) {
                    libDetailsMap.put(decodeString(-24072, -20131), pickValue(libShortName, connectionLimits.get(libShortName), featuresNotAllowed));
                }
            }

            listener.smartUpdate(handle, libDetailsMap, false);

            if (!trialMode)
                return;
        }
    }

    /**
     * This method gives information regarding edition limitations
     */
    public static void sendLicenseDetails(ItemEventListener listener, Object handle) {
        EditionDetailsMBean edmb;
        boolean give = isFull();
        HashMap<String, String> map = new HashMap<String, String>();

        edmb = MBeanRegistry.getEditionDetailsMBean();
        if (edmb != null) {
            map.put(decodeString(-24135, -10835), "" + edmb.getLicenseValidationType());
            if (edmb.getExpiryDate() != null) {
                map.put(decodeString(-24074, 17110), "" + edmb.getExpiryDate());
                if (give) {
                    map.put(decodeString(-24091, -5634), decodeString(-24104, 15573));
                }
            } else {
                map.put(decodeString(-24091, -5634), decodeString(-24104, 15573));
            }
            map.put(decodeString(-24076, 15790), "" + edmb.getMaxUsersAllowed());
            nodeJs: {
                if (edmb.getNodeJSMaxVersionAllowed() != null) {
                    map.put(decodeString(-24294, -9656), "" + edmb.getNodeJSMaxVersionAllowed());
                    if (!give)
                        break nodeJs;
                }
                if (edmb.isAndroidDisabledByConf()) {
                    map.put(decodeString(-24106, 3703), "");
                    if (give) {
                        map.put(decodeString(-24106, 3703), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24106, 3703), decodeString(-24104, 15573));
                }
            }
            android: {
                if (edmb.getAndroidMaxVersionAllowed() != null) {
                    map.put(decodeString(-24136, -18223), "" + edmb.getAndroidMaxVersionAllowed());
                    if (!give)
                        break android;
                }
                if (edmb.isAndroidDisabledByConf()) {
                    map.put(decodeString(-24155, -10045), "");
                    if (give) {
                        map.put(decodeString(-24155, -10045), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24155, -10045), decodeString(-24104, 15573));
                }
            }
            ios: {
                if (edmb.getiOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-24153, -10962), "" + edmb.getiOSMaxVersionAllowed());
                    if (!give)
                        break ios;
                }
                if (edmb.isiOSDisabledByConf()) {
                    map.put(decodeString(-24190, -28721), "");
                    if (give) {
                        map.put(decodeString(-24190, -28721), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24190, -28721), decodeString(-24104, 15573));
                }
            }
            flash: {
                if (edmb.getFlashMaxVersionAllowed() != null) {
                    map.put(decodeString(-24258, -21266), "" + edmb.getFlashMaxVersionAllowed());
                    if (!give)
                        break flash;
                }
                if (edmb.isFlashDisabledByConf()) {
                    map.put(decodeString(-24313, 20787), "");
                    if (give) {
                        map.put(decodeString(-24313, 20787), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24313, 20787), decodeString(-24104, 15573));
                }
            }
            flex: {
                if (edmb.getFlexMaxVersionAllowed() != null) {
                    map.put(decodeString(-24123, 14366), "" + edmb.getFlexMaxVersionAllowed());
                    if (!give)
                        break flex;
                }
                if (edmb.isFlexDisabledByConf()) {
                    map.put(decodeString(-24168, -23467), "");
                    if (give) {
                        map.put(decodeString(-24168, -23467), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24168, -23467), decodeString(-24104, 15573));
                }
            }
            silverLight: {
                if (edmb.getSilverLightMaxVersionAllowed() != null) {
                    map.put(decodeString(-24124, -20489), "" + edmb.getSilverLightMaxVersionAllowed());
                    if (!give)
                        break silverLight;
                }
                if (edmb.isSilverLightDisabledByConf()) {
                    map.put(decodeString(-24290, -29114), "");
                    if (give) {
                        map.put(decodeString(-24290, -29114), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24290, -29114), decodeString(-24104, 15573));
                }
            }
            javaSE: {
                if (edmb.getJavaSEMaxVersionAllowed() != null) {
                    map.put(decodeString(-24296, -11910), "" + edmb.getJavaSEMaxVersionAllowed());
                    if (!give)
                        break javaSE;
                }
                if (edmb.isJavaSEDisabledByConf()) {
                    map.put(decodeString(-24090, 30440), "");
                    if (give) {
                        map.put(decodeString(-24090, 30440), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24090, 30440), decodeString(-24104, 15573));
                }
            }
            python: {
                if (edmb.getPythonMaxVersionAllowed() != null) {
                    map.put(decodeString(-24263, -29869), "" + edmb.getPythonMaxVersionAllowed());
                    if (!give)
                        break python;
                }
                if (edmb.isPythonDisabledByConf()) {
                    map.put(decodeString(-24131, 24471), "");
                    if (give) {
                        map.put(decodeString(-24131, 24471), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24131, 24471), decodeString(-24104, 15573));
                }
            }
            pcl: {
                if (edmb.getPCLMaxVersionAllowed() != null) {
                    map.put(decodeString(-24086, -4257), "" + edmb.getPCLMaxVersionAllowed());
                    if (!give)
                        break pcl;
                }
                if (edmb.isPCLDisabledByConf()) {
                    map.put(decodeString(-24139, -11464), "");
                    if (give) {
                        map.put(decodeString(-24139, -11464), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24139, -11464), decodeString(-24104, 15573));
                }
            }
            unity: {
                if (edmb.getUnityMaxVersionAllowed() != null) {
                    map.put(decodeString(-24087, 9016), "" + edmb.getUnityMaxVersionAllowed());
                    if (!give)
                        break unity;
                }
                if (edmb.isUnityDisabledByConf()) {
                    map.put(decodeString(-24295, -2610), "");
                    if (give) {
                        map.put(decodeString(-24295, -2610), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24295, -2610), decodeString(-24104, 15573));
                }
            }
            dotNetStandard: {
                if (edmb.getDotNetStandardMaxVersionAllowed() != null) {
                    map.put(decodeString(-24164, -3984), "" + edmb.getDotNetStandardMaxVersionAllowed());
                    if (!give)
                        break dotNetStandard;
                }
                if (edmb.isDotNetStandardDisabledByConf()) {
                    map.put(decodeString(-24147, -1424), "");
                    if (give) {
                        map.put(decodeString(-24147, -1424), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24147, -1424), decodeString(-24104, 15573));
                }
            }
            osx: {
                if (edmb.getOSXMaxVersionAllowed() != null) {
                    map.put(decodeString(-24103, -23686), "" + edmb.getOSXMaxVersionAllowed());
                    if (!give)
                        break osx;
                }
                if (edmb.isOSXDisabledByConf()) {
                    map.put(decodeString(-24300, -14366), "");
                    if (give) {
                        map.put(decodeString(-24300, -14366), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24300, -14366), decodeString(-24104, 15573));
                }
            }
            tvOS: {
                if (edmb.gettvOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-24154, 24229), "" + edmb.gettvOSMaxVersionAllowed());
                    if (!give)
                        break tvOS;
                }
                if (edmb.istvOSDisabledByConf()) {
                    map.put(decodeString(-24129, 16096), "");
                    if (give) {
                        map.put(decodeString(-24129, 16096), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24129, 16096), decodeString(-24104, 15573));
                }
            }
            watchOS: {
                if (edmb.getwatchOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-24077, -13963), "" + edmb.getwatchOSMaxVersionAllowed());
                    if (!give)
                        break watchOS;
                }
                if (edmb.iswatchOSDisabledByConf()) {
                    map.put(decodeString(-24318, 307), "");
                    if (give) {
                        map.put(decodeString(-24318, 307), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24318, 307), decodeString(-24104, 15573));
                }
            }
            visionOS: {
                if (edmb.getvisionOSMaxVersionAllowed() != null) {
                    map.put(decodeString(-24118, -5276), "" + edmb.getvisionOSMaxVersionAllowed());
                    if (!give)
                        break visionOS;
                }
                if (edmb.isvisionOSDisabledByConf()) {
                    map.put(decodeString(-24119, -8556), "");
                    if (give) {
                        map.put(decodeString(-24119, -8556), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24119, -8556), decodeString(-24104, 15573));
                }
            }
            blackBerry: {
                if (edmb.getBlackBerryMaxVersionAllowed() != null) {
                    map.put(decodeString(-24182, -12736), "" + edmb.getBlackBerryMaxVersionAllowed());
                    if (!give)
                        break blackBerry;
                }
                if (edmb.isBBDisabledByConf()) {
                    map.put(decodeString(-24146, 3478), "");
                    if (give) {
                        map.put(decodeString(-24146, 3478), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24146, 3478), decodeString(-24104, 15573));
                }
            }
            javaME: {
                if (edmb.getJavaMEMaxVersionAllowed() != null) {
                    map.put(decodeString(-24088, 23821), "" + edmb.getJavaMEMaxVersionAllowed());
                    if (!give)
                        break javaME;
                }
                if (edmb.isJavaMEDisabledByConf()) {
                    map.put(decodeString(-24257, -22530), "");
                    if (give) {
                        map.put(decodeString(-24257, -22530), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24257, -22530), decodeString(-24104, 15573));
                }
            }
            generic: {
                if (edmb.getGenericMaxVersionAllowed() != null) {
                    map.put(decodeString(-24180, -14966), "" + edmb.getGenericMaxVersionAllowed());
                    if (!give)
                        break generic;
                }
                if (edmb.isGenericDisabledByConf()) {
                    map.put(decodeString(-24107, 2791), "");
                    if (give) {
                        map.put(decodeString(-24107, 2791), decodeString(-24104, 15573));
                    }
                } else {
                    map.put(decodeString(-24107, 2791), decodeString(-24104, 15573));
                }
            }
            mpn: {
                if (edmb.isMPNDisabledByConf()) {
                    map.put(decodeString(-24187, -15975), null);
                    if (!give)
                        break mpn;
                }
                map.put(decodeString(-24134, 15759), "" + edmb.isMPNAllowed());
            }
            maxMsgRate: {
                if (edmb.isMaxMsgRateReducedByConf()) {
                    map.put(decodeString(-24071, 21337), decodeString(-24302, -20274) + edmb.getMaxMsgRate());
                    if (!give)
                        break maxMsgRate;
                }
                map.put(decodeString(-24138, 10742), "" + edmb.getMaxMsgRate());
            }
            bandwidth: {
                if (edmb.isBandwidthControlDisabledByConf()) {
                    map.put(decodeString(-24075, 19915), null);
                    if (!give)
                        break bandwidth;
                }
                map.put(decodeString(-24259, 30185), "" + edmb.isBandwidthControlAllowed());
            }
            tls: {
                if (edmb.isTLSDisabledByConf()) {
                    map.put(decodeString(-24098, -13147), null);
                    if (!give)
                        break tls;
                }
                map.put(decodeString(-24069, 16175), "" + edmb.isTLSAllowed());
            }
            if (edmb.isJMXDisabledByConf()) {
                map.put(decodeString(-24133, -6817), null);
                if (!give) {
                    listener.smartUpdate(handle, map, false);
                    return;
                }
            }
            map.put(decodeString(-24303, 26027), "" + edmb.isJMXAllowed());
        }
        listener.smartUpdate(handle, map, false);
    }

    public static void sendSocketDetails(String serverSocketName, ItemEventListener listener, Object handle) {
        HashMap<String, String> map = new HashMap<String, String>();

        if (serverSocketName.length() != 0) {
            ServerSocketMBean ssmb = MBeanRegistry.getServerSocketMBean(serverSocketName);
            if (ssmb != null) {
                map.put(decodeString(-24089, -22558), ssmb.getServerName());
                map.put(decodeString(-24105, 11039), ssmb.getLocalPort().toString());
                map.put(decodeString(-24093, -17804), ssmb.getLocalInterface());
                map.put(decodeString(-24096, 19097), ssmb.getIsSSL().toString());
            }
        }
        listener.smartUpdate(handle, map, true);
    }

    public static void setTrialMode(boolean b) {
        ServerInfoPublisher.give = b;
    }

    public static boolean isTrialMode() {
        return ServerInfoPublisher.give;
    }

    public static boolean isFull() {
        if (!isTrialMode()) {
            return true;
        } else {
            return false;
        }
    }

    private static String[] encodedStrings;

    private static String[] decodedStrings;

    // first stage of the string table: two sources, split in length-prefixed segments
    static {
        String[] q = new String[168];
        int count = 0;
        setTrialMode(true);
        String src = "";
        int slen = src.length();
        char segmentLength = '\u0010';
        int pos = -1;
        int key = 113;
        boolean secondSource = false;
        while (true) {
            pos++;
            char[] chars = src.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 48;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            q[count++] = new String(chars).intern();
            if ((pos += segmentLength) < slen) {
                segmentLength = src.charAt(pos);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            src = "";
            slen = src.length();
            segmentLength = '\u000b';
            pos = -1;
            key = 82;
        }
        encodedStrings = q;
        decodedStrings = new String[168];
    }

    private static String decodeString(final int index, int xkey) {
        final int j = ((index ^ 0xFFFFA19C) & 0xFFFF);
        if (decodedStrings[j] == null) {
            char[] chars = encodedStrings[j].toCharArray();
            int k;
            switch (chars[0] & 0xFF) {
                case 0: k = 174; break;
                case 1: k = 133; break;
                case 2: k = 89; break;
                case 3: k = 68; break;
                case 4: k = 132; break;
                case 5: k = 232; break;
                case 6: k = 76; break;
                case 7: k = 157; break;
                case 8: k = 81; break;
                case 9: k = 163; break;
                case 10: k = 1; break;
                case 11: k = 177; break;
                case 12: k = 148; break;
                case 13: k = 162; break;
                case 14: k = 55; break;
                case 15: k = 225; break;
                case 16: k = 145; break;
                case 17: k = 2; break;
                case 18: k = 153; break;
                case 19: k = 194; break;
                case 20: k = 239; break;
                case 21: k = 99; break;
                case 22: k = 220; break;
                case 23: k = 238; break;
                case 24: k = 137; break;
                case 25: k = 110; break;
                case 26: k = 61; break;
                case 27: k = 154; break;
                case 28: k = 224; break;
                case 29: k = 230; break;
                case 30: k = 56; break;
                case 31: k = 94; break;
                case 32: k = 69; break;
                case 33: k = 150; break;
                case 34: k = 87; break;
                case 35: k = 139; break;
                case 36: k = 95; break;
                case 37: k = 178; break;
                case 38: k = 115; break;
                case 39: k = 63; break;
                case 40: k = 227; break;
                case 41: k = 92; break;
                case 42: k = 77; break;
                case 43: k = 152; break;
                case 44: k = 32; break;
                case 45: k = 16; break;
                case 46: k = 160; break;
                case 47: k = 17; break;
                case 48: k = 3; break;
                case 49: k = 243; break;
                case 50: k = 193; break;
                case 51: k = 187; break;
                case 52: k = 42; break;
                case 53: k = 217; break;
                case 54: k = 124; break;
                case 55: k = 5; break;
                case 56: k = 207; break;
                case 57: k = 248; break;
                case 58: k = 11; break;
                case 59: k = 253; break;
                case 60: k = 96; break;
                case 61: k = 200; break;
                case 62: k = 122; break;
                case 63: k = 155; break;
                case 64: k = 82; break;
                case 65: k = 165; break;
                case 66: k = 196; break;
                case 67: k = 88; break;
                case 68: k = 143; break;
                case 69: k = 210; break;
                case 70: k = 114; break;
                case 71: k = 179; break;
                case 72: k = 149; break;
                case 73: k = 79; break;
                case 74: k = 12; break;
                case 75: k = 105; break;
                case 76: k = 219; break;
                case 77: k = 73; break;
                case 78: k = 203; break;
                case 79: k = 226; break;
                case 80: k = 182; break;
                case 81: k = 254; break;
                case 82: k = 134; break;
                case 83: k = 186; break;
                case 84: k = 236; break;
                case 85: k = 30; break;
                case 86: k = 45; break;
                case 87: k = 172; break;
                case 88: k = 247; break;
                case 89: k = 46; break;
                case 90: k = 223; break;
                case 91: k = 74; break;
                case 92: k = 51; break;
                case 93: k = 213; break;
                case 94: k = 173; break;
                case 95: k = 109; break;
                case 96: k = 159; break;
                case 97: k = 201; break;
                case 98: k = 228; break;
                case 99: k = 244; break;
                case 100: k = 9; break;
                case 101: k = 209; break;
                case 102: k = 34; break;
                case 103: k = 59; break;
                case 104: k = 29; break;
                case 105: k = 146; break;
                case 106: k = 50; break;
                case 107: k = 166; break;
                case 108: k = 131; break;
                case 109: k = 83; break;
                case 110: k = 118; break;
                case 111: k = 199; break;
                case 112: k = 180; break;
                case 113: k = 169; break;
                case 114: k = 4; break;
                case 115: k = 215; break;
                case 116: k = 91; break;
                case 117: k = 44; break;
                case 118: k = 192; break;
                case 119: k = 49; break;
                case 120: k = 78; break;
                case 121: k = 120; break;
                case 122: k = 202; break;
                case 123: k = 141; break;
                case 124: k = 195; break;
                case 125: k = 90; break;
                case 126: k = 113; break;
                case 127: k = 189; break;
                case 128: k = 212; break;
                case 129: k = 144; break;
                case 130: k = 60; break;
                case 131: k = 140; break;
                case 132: k = 23; break;
                case 133: k = 33; break;
                case 134: k = 104; break;
                case 135: k = 97; break;
                case 136: k = 183; break;
                case 137: k = 62; break;
                case 138: k = 241; break;
                case 139: k = 128; break;
                case 140: k = 101; break;
                case 141: k = 19; break;
                case 142: k = 66; break;
                case 143: k = 108; break;
                case 144: k = 252; break;
                case 145: k = 218; break;
                case 146: k = 20; break;
                case 147: k = 167; break;
                case 148: k = 208; break;
                case 149: k = 129; break;
                case 150: k = 54; break;
                case 151: k = 39; break;
                case 152: k = 10; break;
                case 153: k = 107; break;
                case 154: k = 123; break;
                case 155: k = 65; break;
                case 156: k = 112; break;
                case 157: k = 48; break;
                case 158: k = 164; break;
                case 159: k = 197; break;
                case 160: k = 136; break;
                case 161: k = 41; break;
                case 162: k = 127; break;
                case 163: k = 233; break;
                case 164: k = 53; break;
                case 165: k = 116; break;
                case 166: k = 13; break;
                case 167: k = 72; break;
                case 168: k = 240; break;
                case 169: k = 58; break;
                case 170: k = 0; break;
                case 171: k = 198; break;
                case 172: k = 25; break;
                case 173: k = 138; break;
                case 174: k = 234; break;
                case 175: k = 147; break;
                case 176: k = 119; break;
                case 177: k = 242; break;
                case 178: k = 86; break;
                case 179: k = 7; break;
                case 180: k = 6; break;
                case 181: k = 38; break;
                case 182: k = 185; break;
                case 183: k = 31; break;
                case 184: k = 111; break;
                case 185: k = 21; break;
                case 186: k = 237; break;
                case 187: k = 191; break;
                case 188: k = 85; break;
                case 189: k = 151; break;
                case 190: k = 251; break;
                case 191: k = 184; break;
                case 192: k = 27; break;
                case 193: k = 22; break;
                case 194: k = 255; break;
                case 195: k = 15; break;
                case 196: k = 175; break;
                case 197: k = 24; break;
                case 198: k = 93; break;
                case 199: k = 130; break;
                case 200: k = 206; break;
                case 201: k = 170; break;
                case 202: k = 40; break;
                case 203: k = 43; break;
                case 204: k = 158; break;
                case 205: k = 211; break;
                case 206: k = 75; break;
                case 207: k = 161; break;
                case 208: k = 171; break;
                case 209: k = 221; break;
                case 210: k = 67; break;
                case 211: k = 245; break;
                case 212: k = 222; break;
                case 213: k = 18; break;
                case 214: k = 142; break;
                case 215: k = 28; break;
                case 216: k = 80; break;
                case 217: k = 64; break;
                case 218: k = 14; break;
                case 219: k = 57; break;
                case 220: k = 98; break;
                case 221: k = 84; break;
                case 222: k = 103; break;
                case 223: k = 156; break;
                case 224: k = 231; break;
                case 225: k = 70; break;
                case 226: k = 181; break;
                case 227: k = 135; break;
                case 228: k = 71; break;
                case 229: k = 117; break;
                case 230: k = 204; break;
                case 231: k = 37; break;
                case 232: k = 168; break;
                case 233: k = 188; break;
                case 234: k = 176; break;
                case 235: k = 126; break;
                case 236: k = 26; break;
                case 237: k = 205; break;
                case 238: k = 106; break;
                case 239: k = 216; break;
                case 240: k = 246; break;
                case 241: k = 214; break;
                case 242: k = 8; break;
                case 243: k = 121; break;
                case 244: k = 47; break;
                case 245: k = 102; break;
                case 246: k = 35; break;
                case 247: k = 229; break;
                case 248: k = 249; break;
                case 249: k = 52; break;
                case 250: k = 190; break;
                case 251: k = 235; break;
                case 252: k = 125; break;
                case 253: k = 100; break;
                case 254: k = 36; break;
                default: k = 250; break;
            }
            int y = (xkey & 0x00FF) - k;
            if (y < 0) {
                y += 256;
            }
            int z = ((xkey & 0xFFFF) >>> 8) - k;
            if (z < 0) {
                z += 256;
            }
            for (int pos = 0; pos < chars.length; ++pos) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ y);
                    y = ((y >>> 3 | y << 5) ^ chars[pos]) & 0x00FF;
                } else {
                    chars[pos] = (char) (chars[pos] ^ z);
                    z = ((z >>> 3 | z << 5) ^ chars[pos]) & 0x00FF;
                }
            }
            decodedStrings[j] = new String(chars).intern();
        }
        return decodedStrings[j];
    }
}
