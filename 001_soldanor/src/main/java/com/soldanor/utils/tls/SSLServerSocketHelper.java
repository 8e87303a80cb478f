/*
 * Builds a TLS SSLContext from keystore and truststore descriptions read from configuration, and
 * narrows the protocols and cipher suites that a server socket or engine will negotiate.
 * readKeyStoreConfiguration turns configuration into a KeyStoreInfo, and createSSLContext uses it
 * to read the password, load the store, and initialise the key and trust manager factories.
 * HandshakeManager hides the socket or engine, so determineProtocols and determineCipherSuites can
 * work on either. Each one either forces a configured list or removes entries that match regexes,
 * applies the result through the manager, and returns what the manager reports as enabled, or null
 * when nothing changed. The code asserts that a forced list and removal patterns are not both
 * given.
 */
package com.soldanor.utils.tls;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Support class to simplify creation of a SSLContext and management of the handshake parameters.
 */

public class SSLServerSocketHelper {

    /**
     * Immutable description of one keystore: a file for JKS or PKCS12, or a provider name for
     * PKCS11, plus a password given inline or in a file. When both password sources are set,
     * getKeyStorePassword uses passFile.
     */
    public static class KeyStoreInfo {

        private final String keyType;
        private final File keyFile;
        private final String provName;
        /**
         * Null when no inline password was given or it was empty.
         */
        private final char[] password;
        private final File passFile;
        
        public KeyStoreInfo(String keyType, File keyFile, String provName, String keyPass, File passFile) {
            this.keyType = keyType;
            this.keyFile = keyFile;
            this.provName = provName;
            // A null or empty password is stored as null, so a store loaded without a passFile
            // receives a null password.
            if (keyPass == null || keyPass.length() == 0) {
                password = null;
            } else {
                password = keyPass.toCharArray();
            }
            this.passFile = passFile;
        }
        
        public File getFile() {
            return keyFile;
        }
        
        /**
         * Works only when keyFile is set, which is the JKS and PKCS12 case; for PKCS11 entries
         * keyFile is null and this call throws NullPointerException.
         */
        public String getPath() {
            return keyFile.getAbsolutePath();
        }

        /**
         * @return the type and the file of the keystore (its provider for PKCS11), for the log
         */
        public String describe() {
            // For PKCS11 without a provider name, String.valueOf renders the name as "null"
            // instead of failing.
            return keyType + " " + (keyFile != null ? keyFile.getAbsolutePath() : String.valueOf(provName));
        }
    }

    /**
     * 
     * Interface defining the minimum set of <code>SSLServerSocket</code> or <code>SSLEngine</code>
     * methods involved in handshake configuration.
     *
     */
    public interface HandshakeManager {

        public String[] getSupportedProtocols();
        
        public String[] getEnabledProtocols();

        public void setEnabledProtocols(String [] protocols);

        public String[] getSupportedCipherSuites();
        
        public String[] getEnabledCipherSuites();

        public void setEnabledCipherSuites(String [] suites);

        public void enforceCipherSuitesOrder(boolean order) throws NoSuchMethodException;
    }

  
    /**
     * Extracts the keystore password either from the file specified in the configuration
     * or from the explicitly specified value.
     */
    private static char[] getKeyStorePassword(KeyStoreInfo keyStore, GenericLogger suitableInitLogger) throws IOException {
        // The whole password file is decoded as UTF-8 with no trimming, so a trailing newline in
        // the file becomes part of the password.
        char[] keyPass;
        if (keyStore.passFile != null) {
            byte[] bytes = java.nio.file.Files.readAllBytes(keyStore.passFile.toPath());
            String password = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes)).toString();
            keyPass = password.toCharArray();
        } else {
            keyPass = keyStore.password;
        }

        return keyPass;
    }

    /**
     * Type names are compared ignoring case here, as readKeyStoreConfiguration accepts them
     * in any case.
     */
    private static KeyStore createKeyStore(KeyStoreInfo keyStore, char[] keyPass, boolean enableChecks, GenericLogger suitableInitLogger) throws IOException, GeneralSecurityException {
        // File-based types load from a stream of keyFile, while PKCS11 gets its store from a
        // provider and loads it with a null stream. The returned store has already been loaded
        // with keyPass.
        KeyStore ks;
        if (keyStore.keyType.equalsIgnoreCase("JKS") || keyStore.keyType.equalsIgnoreCase("PKCS12")) {
            suitableInitLogger.debug("before: " + keyStore.keyFile);
            ks = KeyStore.getInstance(keyStore.keyType);
            
            try (FileInputStream ksfis = new FileInputStream(keyStore.keyFile)) {
                ks.load(ksfis, keyPass);
            }  
            
            // Content checks apply only to file-based stores and only when the caller asks for
            // them.
            if (enableChecks) checkKeyStoreContents(ks, keyStore.keyType, keyStore.keyFile, suitableInitLogger);
            suitableInitLogger.debug("after: " + keyStore.keyFile);

        } else if (keyStore.keyType.equalsIgnoreCase("PKCS11")) {
            String context;
            if (keyStore.provName != null) {
                context = keyStore.provName;
                suitableInitLogger.debug("before: " + context);
                try {
                    // The configured provider name is tried as given first; if no such provider
                    // exists, the name is retried with the "SunPKCS11-" prefix. For example,
                    // "Token" is tried first and then "SunPKCS11-Token".
                    ks = KeyStore.getInstance(keyStore.keyType, keyStore.provName);
                } catch (NoSuchProviderException e) {
                    suitableInitLogger.debug("restart: " + context);
                    String sunProviderName = "SunPKCS11-" + keyStore.provName;
                    try {
                        ks = KeyStore.getInstance(keyStore.keyType, sunProviderName);
                    } catch (NoSuchProviderException e2) {
                        // When both lookups fail, the first exception is rethrown, so the error
                        // names the provider as it was configured.
                        throw e;
                    }
                }
            } else {
                context = keyStore.keyType;
                suitableInitLogger.debug("before: " + context);
                // Without a provider name, the first installed provider that offers PKCS11 is
                // used.
                ks = KeyStore.getInstance(keyStore.keyType);
            }

            suitableInitLogger.debug("during: " + context);
            // A PKCS11 store has no stream to read, so the password goes to the provider as the
            // token PIN.
            ks.load(null, keyPass);
            suitableInitLogger.debug("after: " + context);

        } else {
            // we should not be here; readKeyStoreConfiguration should have caught unexpected
            // configuration values
            assert false;
            // The type has already been validated, so this branch is unreachable for stores built
            // by readKeyStoreConfiguration; with assertions disabled it returns null.
            ks = null;
        }
        return ks;
    }
    
    /**
     * Either store may be null. With no keyStore, no key managers are created. With no trustStore,
     * SSLContext.init falls back to the default trust managers of the installed providers. The
     * same password loads the keystore and unlocks its keys in kmf.init, so every key entry must
     * use the store password.
     */
    public static SSLContext createSSLContext(KeyStoreInfo keyStore, KeyStoreInfo trustStore, String sslProviderName, boolean enableChecks, GenericLogger suitableInitLogger) throws IOException, GeneralSecurityException {
        
        KeyManager [] kms = null;
        
        if (keyStore != null) {
            char[] keyPass = getKeyStorePassword(keyStore, suitableInitLogger);
            KeyStore ks = createKeyStore(keyStore, keyPass, enableChecks, suitableInitLogger);
            
            // The platform default algorithm is used for both factories, so the key and trust
            // handling follow the JVM settings.
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, keyPass);
            kms = kmf.getKeyManagers();
        }
        
        TrustManager[] tms = null;
        
        if (trustStore != null) {
            char[] trustPass = getKeyStorePassword(trustStore, suitableInitLogger);
            // Checks are always off for the truststore, because a store holding only certificates
            // would fail checkKeyStoreContents with "No keys found".
            KeyStore ts = createKeyStore(trustStore, trustPass, /* always false */false, suitableInitLogger);
            
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            tms = tmf.getTrustManagers();
        }
        
        SSLContext sslContext;
        
        // "TLS" leaves the protocol versions to the provider; the enabled set is narrowed later
        // through determineProtocols.
        if (sslProviderName == null) {
            // let the JVM use its default handling
            sslContext = SSLContext.getInstance("TLS");
        } else {
            // ask for the specific TLS implementation
            sslContext = SSLContext.getInstance("TLS", sslProviderName);
        }
        
        // A null SecureRandom makes the context use the default source of randomness.
        sslContext.init(kms, tms, null);
        
        return sslContext;
    }
    
    /**
     * Counts key entries against all other entries. Zero keys is fatal, more than one key is only
     * warned about for JKS, and non-key entries are warned about. For example, one key and two
     * trusted certificates pass, with a warning about 2 certificate entries.
     */
    private static void checkKeyStoreContents(KeyStore ks, String keyType, File keyFile, GenericLogger suitableInitLogger) throws KeyStoreException, SSLException {
        Enumeration<String> aliases = ks.aliases();
        int keys = 0;
        int others = 0;
        while (aliases.hasMoreElements()) {
            String alias = aliases.nextElement();
            if (ks.isKeyEntry(alias)) {
                suitableInitLogger.debug("Found key entry for alias " + alias + " in keystore " + keyFile);
                keys++;
            } else {
                others++;
            }
        }
       
        if (keys == 0)
            throw new SSLException("No keys found in keystore " + keyFile);
        
        if (keys > 1 && keyType.equalsIgnoreCase("JKS"))
            suitableInitLogger.warn("Unexpected keys found in keystore " + keyFile);
        
        if (others > 0) {
            suitableInitLogger.warn("Unexpected " + others + " certificate entries in keystore " + keyFile);
        }
    }

    /**
     * Adapter that maps each HandshakeManager call straight onto the given SSLServerSocket; this
     * implementation never throws NoSuchMethodException.
     */
    public static HandshakeManager getBasicHandshakeManager(final SSLServerSocket serverSocket) {
        return new HandshakeManager() {
            @Override
            public String[] getSupportedProtocols() {
                return serverSocket.getSupportedProtocols();
            }
            @Override
            public String[] getEnabledProtocols() {
                return serverSocket.getEnabledProtocols();
            }
            @Override
            public void setEnabledProtocols(String[] protocols) {
                serverSocket.setEnabledProtocols(protocols);
            }
            @Override
            public String[] getSupportedCipherSuites() {
                return serverSocket.getSupportedCipherSuites();
            }
            @Override
            public String[] getEnabledCipherSuites() {
                return serverSocket.getEnabledCipherSuites();
            }
            @Override
            public void setEnabledCipherSuites(String[] suites) {
                serverSocket.setEnabledCipherSuites(suites);
            }
            @Override
            public void enforceCipherSuitesOrder(boolean order) throws NoSuchMethodException {
                // getSSLParameters returns a copy, so a change only takes effect after
                // setSSLParameters. The write is skipped when the flag already has the wanted
                // value.
                SSLParameters parameters = serverSocket.getSSLParameters();
                if (parameters.getUseCipherSuitesOrder() != order) {
                    parameters.setUseCipherSuitesOrder(order);
                    serverSocket.setSSLParameters(parameters);
                }
            }
        };
    }

    /**
     * Null means no allow_protocol entries were configured, and callers then leave the defaults
     * alone. Configured order is kept.
     */
    public static String[] getProtocolSettings(ConfigHelper configHelper) throws ConfigHelper.WrongTagException {
        ArrayList<String> protocols = configHelper.getStringPropertiesOrdered("allow_protocol");
        if (protocols == null)
            return null;
        else
            return protocols.toArray(new String[0]);
    }

    /**
     * Same contract as getProtocolSettings; the order is kept because determineCipherSuites can
     * apply it as a preference.
     */
    public static String[] getCipherSettings(ConfigHelper configHelper) throws ConfigHelper.WrongTagException {
        ArrayList<String> suites = configHelper.getStringPropertiesOrdered("allow_cipher_suite");
        if (suites == null)
            return null;
        else
            return suites.toArray(new String[0]);
    }

    /**
     * Each entry is compiled as a regex when configuration is read, so an invalid pattern fails
     * here with PatternSyntaxException instead of during the handshake setup. Null means no
     * removal is configured.
     */
    public static Pattern[] getBadProtSettings(ConfigHelper configHelper) throws ConfigHelper.WrongTagException {
        ArrayList<String> regexs = configHelper.getStringProperties("remove_protocols");
        if (regexs != null ) {
            Pattern[] patterns = new Pattern[regexs.size()];
            for (int i = 0; i < patterns.length; i++) {
                patterns[i] = Pattern.compile(regexs.get(i));
            }
            return patterns;
        }
        return null;
    }

    /**
     * Same handling as getBadProtSettings, applied to cipher suite names.
     */
    public static Pattern[] getBadCipherSettings(ConfigHelper configHelper) throws ConfigHelper.WrongTagException {
        ArrayList<String> regexs = configHelper.getStringProperties("remove_cipher_suites");
        if (regexs != null ) {
            Pattern[] patterns = new Pattern[regexs.size()];
            for (int i = 0; i < patterns.length; i++) {
                patterns[i] = Pattern.compile(regexs.get(i));
            }
            return patterns;
        }
        return null;
    }

    /**
     * A non-null result is the protocol list the manager reports after the change; null means the
     * manager's protocols were left untouched. A forced list takes priority over removal patterns.
     */
    public static String[] determineProtocols(String[] desiredProtocols, Pattern[] undesiredProtPatterns, HandshakeManager testManager, String context, GenericLogger suitableDebugLogger, GenericLogger suitableInitLogger) {
        if (suitableDebugLogger.isDebugEnabled()) {
            String [] avProtocols = testManager.getSupportedProtocols();
            suitableDebugLogger.debug("Supported protocols for " + context + ": " + Arrays.toString(avProtocols) );
        }
        
        String [] oldProtocols = testManager.getEnabledProtocols();
        if (suitableDebugLogger.isDebugEnabled()) {
            suitableDebugLogger.debug("Allowed protocols for " + context + ": " + Arrays.toString(oldProtocols) );
        }

        if (desiredProtocols != null) {
            // we expect no undesired is set at the same time
            assert undesiredProtPatterns == null; 

            // The configured list is applied as given, and the value read back is what gets logged
            // and returned, because the manager may report a different list than the one set.
            testManager.setEnabledProtocols(desiredProtocols);
            String [] requestedProtocols = testManager.getEnabledProtocols();
            suitableInitLogger.info("Protocols for " + context + " will be forced to " + Arrays.toString(requestedProtocols) + ".");
            
            return requestedProtocols;
        }
        
        if (undesiredProtPatterns != null) {
            ArrayList<String> allowedProtocols = new ArrayList<>();

            suitableDebugLogger.debug("Starting protocols check");
            
            // Only protocols that are currently enabled are filtered, so this path can remove
            // protocols but never enable new ones.
            for (int i = 0; i < oldProtocols.length; i++) {
                String currProt = oldProtocols[i];

                suitableDebugLogger.debug("Checking protocol " + currProt);

                boolean matched = false;

                // prune unwanted ones
                for (int p = 0; p < undesiredProtPatterns.length; p++) {
                    Pattern currPattern = undesiredProtPatterns[p];
                    Matcher matcher = currPattern.matcher(currProt);

                    // find() matches anywhere in the name. For example, the pattern "SSL" removes
                    // both "SSLv3" and "SSLv2Hello"; use ^ and $ to match a whole name.
                    if (matcher.find()) {
                        suitableDebugLogger.debug("Protocol " + currProt + " matches regex " + currPattern.toString() + " : removed");
                        matched = true;
                        break;
                    }
                }

                if (!matched) {
                    // prepare alternative list
                    allowedProtocols.add(currProt);
                }
            }

            suitableDebugLogger.debug("Protocols check completed: " + allowedProtocols.size() + " of " + oldProtocols.length + " protocols accepted");
            
            // set selected protocol set only if it surely is different
            if (allowedProtocols.size() != oldProtocols.length) {
                String[] okProtocols = allowedProtocols.toArray(new String[0]);
                testManager.setEnabledProtocols(okProtocols);
                String [] requestedProtocols = testManager.getEnabledProtocols();
                suitableInitLogger.info("Protocols for " + context + " will be forced from " + Arrays.toString(oldProtocols) + " to " + Arrays.toString(requestedProtocols) + ".");

                return requestedProtocols;
            } else {
                suitableInitLogger.info("Protocols for " + context + " will be " + Arrays.toString(oldProtocols) + ".");

                // Null tells the caller that the enabled protocols are unchanged.
                return null;
            }
        }
        
        return null;
    }


    /**
     * Returns the suites enabled after the change, or null when nothing was changed. A configured
     * list is intersected with the supported suites, not the enabled ones, so it can turn on
     * suites the JVM disables by default. forceDSOrder chooses the order: with desired [B, A, X]
     * and supported [A, B, C], the result is [B, A] when forced and [A, B] otherwise, and X is
     * reported as unsupported.
     */
    public static String[] determineCipherSuites(String[] desiredSuitesOrdered, boolean forceDSOrder, Pattern[] undesiredSuitesPatterns, HandshakeManager testManager, String context, GenericLogger suitableDebugLogger, GenericLogger suitableInitLogger) {
        String [] availableSuitesOrdered = testManager.getSupportedCipherSuites();
        if (suitableDebugLogger.isDebugEnabled()) {
            suitableDebugLogger.debug("Supported cipher suites for " + context + ": " + Arrays.toString(availableSuitesOrdered) );
        }

        String [] oldSuitesOrdered = testManager.getEnabledCipherSuites();
        if (suitableDebugLogger.isDebugEnabled()) {
            suitableDebugLogger.debug("Allowed cipher suites for " + context + ": " + Arrays.toString(oldSuitesOrdered) );
        }
        
        if (desiredSuitesOrdered != null) {
            assert undesiredSuitesPatterns == null;
            
            ArrayList<String> suitesToUseOrdered = new ArrayList<>();
            
            suitableDebugLogger.debug("Starting cipher suites check; using " + (forceDSOrder ? "configured" : "JVM") + " order");

            List<String> mySuitesOrdered = Arrays.asList(desiredSuitesOrdered);            
            List<String> supportedSuitesOrdered = Arrays.asList(availableSuitesOrdered);
            List<String> enabledSuites = Arrays.asList(oldSuitesOrdered);
            
            // try accepting only supported cipher suites in the requested order
            if (forceDSOrder) {
                for (String currSuite : mySuitesOrdered) {
                    if (supportedSuitesOrdered.contains(currSuite)) {
                        suitesToUseOrdered.add(currSuite);
                    }
                }
            } else {
                for (String currSuite : supportedSuitesOrdered) {
                    if (mySuitesOrdered.contains(currSuite)) {
                        suitesToUseOrdered.add(currSuite);
                    }
                }
            }

            // Each configured suite gets one diagnostic: either it is unsupported and dropped, or
            // it was not in the default enabled set and is being turned on.
            for (String currSuite : mySuitesOrdered) {
                if (! suitesToUseOrdered.contains(currSuite)) {
                    suitableInitLogger.warn("Cipher suite " + currSuite + " configured for " + context + " not supported");
                } else {
                    if (! enabledSuites.contains(currSuite)) {
                        suitableInitLogger.warn("Cipher suite " + currSuite + " configured for " + context + " overrides disabling by the JVM");;
                    }
                }
            }
            
            suitableDebugLogger.debug("Cipher suites check completed: " + suitesToUseOrdered.size() + " of " + desiredSuitesOrdered.length + " suites accepted");
            // set always, since we want to ensure the configuration is followed

            String [] requestedSuitesOrdered = pretestSuites(suitesToUseOrdered.toArray(new String[0]), testManager, context, suitableInitLogger);
            suitableInitLogger.info("Cipher suites for " + context + " will be forced to " + Arrays.toString(requestedSuitesOrdered) + ".");

            return requestedSuitesOrdered;
        }

        if (undesiredSuitesPatterns != null) {
            ArrayList<String> suitesToUseOrdered = new ArrayList<>();

            suitableDebugLogger.debug("Starting cipher suites check");
            
            // Same find()-based pruning as for protocols, on the currently enabled suites, keeping
            // their order.
            for (int i = 0; i < oldSuitesOrdered.length; i++) {
                String currSuite = oldSuitesOrdered[i];

                suitableDebugLogger.debug("Checking suite " + currSuite);

                boolean matched = false;

                // prune unwanted ones
                for (int p = 0; p < undesiredSuitesPatterns.length; p++) {
                    Pattern currPattern = undesiredSuitesPatterns[p];
                    Matcher matcher = currPattern.matcher(currSuite);

                    if (matcher.find()) {
                        suitableDebugLogger.debug("Suite " + currSuite + " matches regex " + currPattern.toString() + " : removed");
                        matched = true;
                        break;
                    }
                }

                if (!matched) {
                    // prepare alternative list
                    suitesToUseOrdered.add(currSuite);
                }
            }

            suitableDebugLogger.debug("Cipher suites check completed: " + suitesToUseOrdered.size() + " of " + oldSuitesOrdered.length + " suites accepted");
            // set selected cipher suites only if it surely is different
            if (suitesToUseOrdered.size() != oldSuitesOrdered.length) {
                String [] requestedSuitesOrdered = pretestSuites(suitesToUseOrdered.toArray(new String[0]), testManager, context, suitableInitLogger);
                suitableInitLogger.info("Cipher Suites for " + context + " will be forced from " + Arrays.toString(oldSuitesOrdered) + " to " + Arrays.toString(requestedSuitesOrdered) + ".");

                return requestedSuitesOrdered;
            } else {
                suitableInitLogger.info("Cipher Suites for " + context + " will be " + Arrays.toString(oldSuitesOrdered) + ".");

                return null;
            }
        }
        
        return null;
    }
    
    /**
     * Applies the list and reads it back, warning when the manager reports a different content or
     * order. The read-back list is returned, so callers use what will actually be negotiated.
     */
    private static String[] pretestSuites(String[] desiredSuitesOrdered, HandshakeManager testManager, String context, GenericLogger suitableInitLogger) {
        testManager.setEnabledCipherSuites(desiredSuitesOrdered);
        String [] requestedSuitesOrdered = testManager.getEnabledCipherSuites();
        if (! Arrays.equals(desiredSuitesOrdered, requestedSuitesOrdered))
            suitableInitLogger.warn("Cipher suites " + "for " + context + " not accepted by the JVM as the requested " + Arrays.toString(desiredSuitesOrdered) + " but modified to " + Arrays.toString(requestedSuitesOrdered) + ".");
        return requestedSuitesOrdered;
    }

    /**
     * Validates the type, then picks the key source that fits it, then the password source. The
     * type is read from "(type)" with no configElement prefix, unlike the file and password keys,
     * and defaults to JKS.
     */
    public static KeyStoreInfo readKeyStoreConfiguration(ConfigHelper configHelper, String configElement) throws ConfigHelper.MissingTagException, ConfigHelper.WrongTagException {
        
        String type = configHelper.getStringProperty("(type)", "JKS");

        // Rejecting unknown types here keeps createKeyStore from reaching its unreachable branch.
        if (! (  type.equalsIgnoreCase("JKS") || type.equalsIgnoreCase("PKCS12") || type.equalsIgnoreCase("PKCS11") )   )
            throw new ConfigHelper.WrongTagException("Unknown keystore type specified: " + type);
        
        File keyFile;
        String provName;
        
        if (type.equalsIgnoreCase("JKS") || type.equalsIgnoreCase("PKCS12")) {
            // well known password protected keystore
            keyFile = configHelper.getFileProperty(configElement + "_file"); // MissingTagException
            provName = null;
        } else {
            // PKCS11 implies keystore provider
            keyFile = null;
            // The provider name is optional; null makes createKeyStore use the default PKCS11
            // provider lookup.
            provName = configHelper.getStringProperty("provider_name", null);
        }
        
        String passElem = configElement + "_password";
        
        String keyPass;
        File passFile;
        // When the password element's type tests as "file", the element names a file whose
        // contents are the password. Otherwise the element holds the literal password and must be
        // present.
        if (configHelper.testStringProperty(passElem + "(type)", "file", false)) {
            passFile = configHelper.getFileProperty(passElem); // MissingTagException
            keyPass = null;
        } else {
            keyPass = configHelper.getStringProperty(passElem); // MissingTagException
            passFile = null;
        }

        // Exactly one of keyFile and provName is set, and exactly one of keyPass and passFile,
        // though keyPass may still be null or empty.
        return new KeyStoreInfo(type, keyFile, provName, keyPass, passFile);
    }
  
}
