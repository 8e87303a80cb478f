package com.soldanor.jmx;

import java.util.List;
import java.util.Map;

/**
 * It provides information about the license type.
 */
public interface EditionDetailsMBean {

	/**
	 * Returns the maximum allowed client library version for each supported client SDK for this edition
	 * 
	 * @return the maximum client library version for each client SDK
	 */
	public Map<String, String> getMaxVersionsAllowed();

	/**
	 * Returns the list of the supported client SDKs for this edition
	 * 
	 * @return the list of supported client SDKs
	 */
	public List<String> getClientLibs();

	/**
	 * Returns the names of all the supported client SDKs for this edition
	 *
	 * @return the names of all the supported client SDKs
	 */
	public Map<String, String> getExtendedNames();

	/**
	 * Returns the list of disabled features by configuration
	 * 
	 * @return the list of disabled features by configuration
	 */
	public List<String> getFeaturesDisablebByConf();

	/*
	 * JavaScript
	 */

	/**
	 * Returns the maximum allowed client library version for JavaScript
	 * 
	 * @return the maximum client library version for JavaScript
	 */
	public String getJavaScriptMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isJavaScriptDisabledByConf();

	/*
	 * Node.js
	 */

	/**
	 * Returns the maximum allowed client library version for Node.js
	 * 
	 * @return the maximum client library version for Node.js
	 */
	public String getNodeJSMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isNodeJSDisabledByConf();

	/*
	 * Android
	 */

	/**
	 * Returns the maximum allowed client library version for Android
	 * 
	 * @return the maximum client library version for Android
	 */
	public String getAndroidMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isAndroidDisabledByConf();

	/*
	 * iOS
	 */

	/**
	 * Returns the maximum allowed client library version for iOS
	 * 
	 * @return the maximum client library version for iOS
	 */
	public String getiOSMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isiOSDisabledByConf();

	/*
	 * Flash
	 */

	/**
	 * Returns the maximum allowed client library version for Flash
	 * 
	 * @return the maximum client library version for Flash
	 */
	public String getFlashMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isFlashDisabledByConf();

	/*
	 * Flex
	 */

	/**
	 * Returns the maximum allowed client library version for Flex
	 * 
	 * @return the maximum client library version for Flex
	 */
	public String getFlexMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isFlexDisabledByConf();

	/*
	 * Silverlight
	 */

	/**
	 * Returns the maximum allowed client library version for Silverlight
	 * 
	 * @return the maximum client library version for Silverlight
	 */
	public String getSilverLightMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isSilverLightDisabledByConf();

	/*
	 * Java SE
	 */

	/**
	 * Returns the maximum allowed client library version for Java SE
	 * 
	 * @return the maximum client library version for Java SE
	 */
	public String getJavaSEMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isJavaSEDisabledByConf();

	/*
	 * Python
	 */

	/**
	 * Returns the maximum allowed client library version for Python
	 * 
	 * @return the maximum client library version for Python
	 */
	public String getPythonMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isPythonDisabledByConf();

	/*
	 * PCL
	 */

	/**
	 * Returns the maximum allowed client library version for PCL
	 * 
	 * @return the maximum client library version for PCL
	 */
	public String getPCLMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isPCLDisabledByConf();

	/*
	 * .NET Standard
	 */

	/**
	 * Returns the maximum allowed client library version for .NET Standard
	 * 
	 * @return the maximum client library version for .NET Standard
	 */
	public String getDotNetStandardMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isDotNetStandardDisabledByConf();

	/*
	 * Unity
	 */

	/**
	 * Returns the maximum allowed client library version for Unity
	 * 
	 * @return the maximum client library version for Unity
	 */
	public String getUnityMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isUnityDisabledByConf();

	/*
	 * macOS
	 */

	/**
	 * Returns the maximum allowed client library version for macOS
	 * 
	 * @return the maximum client library version for macOS
	 */
	public String getOSXMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isOSXDisabledByConf();

	/*
	 * tvOS
	 */

	/**
	 * Returns the maximum allowed client library version for tvOS
	 * 
	 * @return the maximum client library version for tvOS
	 */
	public String gettvOSMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean istvOSDisabledByConf();

	/*
	 * watchOS
	 */

	/**
	 * Returns the maximum allowed client library version for watchOS
	 * 
	 * @return the maximum client library version for watchOS
	 */
	public String getwatchOSMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean iswatchOSDisabledByConf();

	/*
	 * visionOS
	 */

	/**
	 * Returns the maximum allowed client library version for visionOS
	 * 
	 * @return the maximum client library version for visionOS
	 */
	public String getvisionOSMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isvisionOSDisabledByConf();

	/*
	 * BlackBerry
	 */

	/**
	 * Returns the maximum allowed client library version for BlackBerry
	 * 
	 * @return the maximum client library version for BlackBerry
	 */
	public String getBlackBerryMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isBBDisabledByConf();

	/*
	 * Java ME
	 */

	/**
	 * Returns the maximum allowed client library version for Java ME
	 * 
	 * @return the maximum client library version for Java ME
	 */
	public String getJavaMEMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isJavaMEDisabledByConf();

	/*
	 * Generic
	 */

	/**
	 * Returns the maximum allowed client library version for Generic SDK
	 * 
	 * @return the maximum client library version for Generic SDK
	 */
	public String getGenericMaxVersionAllowed();

	/**
	 * Indicates if this feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isGenericDisabledByConf();

	/**
	 * Returns the maximum number of users allowed for this edition
	 * 
	 * @return the maximum number of users allowed
	 */
	public Integer getMaxUsersAllowed();

	/**
	 * Indicates if the feature "MPN" is allowed
	 * 
	 * @return true if the feature is allowed
	 */
	public Boolean isMPNAllowed();

	/**
	 * Indicates if the feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isMPNDisabledByConf();

	/**
	 * Returns the expiry date of the license
	 * 
	 * @return the expiry date of the license
	 * 
	 */
	public String getExpiryDate();

	/**
	 * Returns the maximum message rate for the license
	 * 
	 * @return the maximum allowed message rate
	 */
	public Double getMaxMsgRate();

	/**
	 * Indicates if the message rate is reduced by configuration
	 * 
	 * @return true if the maximum message rate is reduced by configuration
	 */
	public Boolean isMaxMsgRateReducedByConf();

	/**
	 * Indicates if the feature "TLS" is allowed
	 * 
	 * @return true if the feature is allowed
	 */
	public Boolean isTLSAllowed();

	/**
	 * Indicates if the feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isTLSDisabledByConf();

	/**
	 * Indicates if the feature "JMX" is allowed
	 * 
	 * @return true if the feature is allowed
	 */	
	public Boolean isJMXAllowed();

	/**
	 * Indicates if the feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isJMXDisabledByConf();
	
	/**
	 * Indicates if the feature "Bandwidth Control" is allowed
	 * 
	 * @return true if the feature is allowed
	 */	
	public Boolean isBandwidthControlAllowed();
	
	/**
	 * Indicates if the feature is disabled by configuration
	 * 
	 * @return true if the feature is disabled by configuration
	 */
	public Boolean isBandwidthControlDisabledByConf();

	/**
	 * Indicates how the license has been validated
	 * @return the license validation type
	 */
	public String getLicenseValidationType();

}
