package com.soldanor.mpn.apns;

import java.io.File;
import java.util.List;

/**
 * The settings of an application in the APNs adapter's configuration.
 */
class AppConfig {

    CredentialType credentialType;
    File certificate; // PKCS#12 client certificate
    String passphrase;
    File keyFile;
    List<String> notificationFields;
}
