/*
 * Reads the SS.properties resource through the system class loader once, when getInstance first
 * runs, and copies chosen keys into instance fields that the getters return. The private
 * constructor calls loadPropertiesFromFile, so every value is fixed at creation. Later setters
 * change only the in-memory field, never the static softSuite table or the file. Missing keys
 * leave String fields null and boolean flags false, because a flag is true only when its value
 * equals the exact string "true". The environment profile starts as DEV and is replaced only when
 * the file gives a non-empty value.
 */
package com.evreren.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import evreren.util.StringUtil;
import evreren.util.logging.Log;


public class SoftSuiteProperties {

	/**
	 * 
	 * - This Is Singleton. So The constructor will be private and getInstance()
	 * Should be used TO get the object.
	 * 
	 */

	private static SoftSuiteProperties properties = null;
	/**
	 * Raw table from the last load. It is static and package-visible, so classes in this package
	 * can also read keys that have no field here, and each load replaces it with a new Properties.
	 */
	static Properties softSuite;
	/**
	 * Per-instance logger, used here only when reading the resource throws IOException.
	 */
	Log log = Log.getInstance();
	private String serverLocation = null;
	private String serverPort = null;
	private String server = null;
	private String serverRepository = null;
	/**
	 * Set from the file with a case-sensitive comparison, so "true" gives true, while "TRUE",
	 * "yes" or a missing key give false.
	 */
	private boolean isAutoShutDownServer = false;
	private String ipURL = null;
	private String kneoURL = null;
	private String dbaDriverClass = null;
	private String dbaURL = null;
	private String dbaUserName = null;
	private String dbaPassword = null;
	private String indexedXmlPath = null;

	private String encodePreferences = null;
	private String arEncodeData = null;
	
	private String qmsEnvironment = null;
	private String qmsServerPath = null;
	private String clientCode = null;
	private String isClient = null;
	private String repPath = null;
	
	private String showHelpDocuments = null;
	private boolean allowColDeletion = false;
	private boolean allowSessionPopup= false;
	private boolean enableSSExternal = false;
	private String dpDbaURL = null;
	private String dpDbaUserName = null;
	private String dpDbaPassword = null;
	private String siteName       = null;
	private String aesKey = null; 
	private String aesIv = null;
	
	/**
	 * Default kept when the file gives an empty value for the profile key.
	 */
	private String envProfile = "DEV";
	private boolean allowAugmentation = false;
	private String ftpLocalRepository; 
	private String ftpRemoteRepository;  
	private String ftpRemoteServerIp;     
	private String ftpRemoteServerUsername; 
	private String ftpRemoteServerPassword;
	/**
	 * Kept as raw text, and no parsing or range check happens in this class.
	 */
	private String ftpRepitionPeriod; 
	private String  qmsPingRefTimer;
	
	
	 
	 
	public String getFtpLocalRepository() {
		return ftpLocalRepository;
	}

	public void setFtpLocalRepository(String ftpLocalRepository) {
		this.ftpLocalRepository = ftpLocalRepository;
	}

	public String getFtpRemoteRepository() {
		return ftpRemoteRepository;
	}

	public void setFtpRemoteRepository(String ftpRemoteRepository) {
		this.ftpRemoteRepository = ftpRemoteRepository;
	}

	public String getFtpRemoteServerIp() {
		return ftpRemoteServerIp;
	}

	public void setFtpRemoteServerIp(String ftpRemoteServerIp) {
		this.ftpRemoteServerIp = ftpRemoteServerIp;
	}

	public String getFtpRemoteServerUsername() {
		return ftpRemoteServerUsername;
	}

	public void setFtpRemoteServerUsername(String ftpRemoteServerUsername) {
		this.ftpRemoteServerUsername = ftpRemoteServerUsername;
	}

	public String getFtpRemoteServerPassword() {
		return ftpRemoteServerPassword;
	}

	public void setFtpRemoteServerPassword(String ftpRemoteServerPassword) {
		this.ftpRemoteServerPassword = ftpRemoteServerPassword;
	}

	public String getFtpRepitionPeriod() {
		return ftpRepitionPeriod;
	}

	public void setFtpRepitionPeriod(String ftpRepitionPeriod) {
		this.ftpRepitionPeriod = ftpRepitionPeriod;
	}

	public String getRepPath() {
		return repPath;
	}

	public void setRepPath(String repPath) {
		this.repPath = repPath;
	}

	/**
	 * @return the single instance of SoftSuiteProperties
	 */
	public static SoftSuiteProperties getInstance() {
		// Lazy creation: the first call builds the object and reads the file, and every later call
		// returns that same object without rereading.
		if (properties == null) {
			properties = new SoftSuiteProperties();
		}
		return properties;
	}

	/**
	 * Loads properties from configured file
	 */
	private SoftSuiteProperties() {
		loadPropertiesFromFile();
		// Stores the same object that getInstance assigns on return, so the field already points
		// at it by the time the constructor ends.
		properties = this;
	}

	/**
	 * Loads properties from configured file
	 */
	private void loadPropertiesFromFile() {

		InputStream is = null;
		// A new table on each load, so no key from an earlier table survives.
		softSuite = new Properties();

		is = ClassLoader.getSystemResourceAsStream("SS.properties");
		
		try {
			// A missing resource leaves the table empty, and every getProperty below then returns
			// null, giving null strings and false flags.
			if( is != null) {
				softSuite.load(is);
			} else {
				// This case writes to standard output instead of the logger, and loading goes on
				// with the empty table.
				System.out.println("SS.properties file not found in the classpath.");
			}
		} catch (IOException ex) {
				// The exception is logged and not rethrown, so the key copying below still runs
				// with whatever the table holds.
				log.info("SS.properties file not found in the classpath.");
		}
		
			//Client Properties
			serverLocation = softSuite.getProperty("evreren.server.location");
			serverPort = softSuite.getProperty("evreren.server.port");
			server= softSuite.getProperty("evreren.qmsServer.location");			
			serverRepository = softSuite.getProperty("evreren.server.repository");
			isAutoShutDownServer = "true".equals(softSuite.getProperty("evreren.server.isAutoShutDownServer"));
			//kneo base properties
			ipURL = softSuite.getProperty("evreren.kneobase.ipURL");
			kneoURL = softSuite.getProperty("evreren.kneobase.kneoURL");
			dbaDriverClass = softSuite.getProperty("evreren.kneobase.dbaDriverClass");
			dbaURL = softSuite.getProperty("evreren.kneobase.dbaURL");
			dbaUserName = softSuite.getProperty("evreren.kneobase.dbaUserName");
			dbaPassword = softSuite.getProperty("evreren.kneobase.dbaPassword");
			indexedXmlPath = softSuite.getProperty("evreren.kneobase.indexedXmlPath");	
			encodePreferences = softSuite.getProperty("evreren.components.encodePref");	
			arEncodeData = softSuite.getProperty("evreren.components.arEncData");			
			qmsEnvironment = softSuite.getProperty("evreren.embQms.environment");			
			qmsServerPath = softSuite.getProperty("evreren.embQms.serverpath");			
			clientCode = softSuite.getProperty("evreren.embQms.clientCode");
			isClient = softSuite.getProperty("evreren.embQms.clientMode");
			repPath = softSuite.getProperty("evreren.embDoc.repository.path");
			showHelpDocuments = softSuite.getProperty("evreren.infoDoc.showHelpDocuments");
			aesKey = softSuite.getProperty("evreren.aes.key");
			aesIv= softSuite.getProperty("evreren.aes.iv");
			
			//QMS FTP transfer properties
			ftpLocalRepository = softSuite.getProperty("evreren.qms.ftpTransfer.localRepository");
			ftpRemoteRepository = softSuite.getProperty("evreren.qms.ftpTransfer.remoteRepository");
			ftpRemoteServerIp = softSuite.getProperty("evreren.qms.ftpTransfer.remoteServerIp");
			ftpRemoteServerUsername = softSuite.getProperty("evreren.qms.ftpTransfer.remoteServerUsername");
			ftpRemoteServerPassword = softSuite.getProperty("evreren.qms.ftpTransfer.remoteServerPassword");
			ftpRepitionPeriod = softSuite.getProperty("evreren.qms.ftpTransfer.repitionPeriod");
			qmsPingRefTimer = softSuite.getProperty("evreren.qms.PingRefreshTimer");

			// Both component flags follow the same exact "true" rule as the server shutdown flag.
			allowColDeletion = "true".equals(softSuite.getProperty("evreren.components.allowColDeletion"));
			allowSessionPopup = "true".equals(softSuite.getProperty("evreren.components.allowSessionPopup"));
			
			// This flag and the dp values use the ssexternal prefix, not evreren.
			enableSSExternal = "true".equals(softSuite.getProperty("ssexternal.enableDP"));
			dpDbaURL = softSuite.getProperty("ssexternal.dp.dbaURL");
			dpDbaUserName = softSuite.getProperty("ssexternal.dp.dbaUserName");
			dpDbaPassword = softSuite.getProperty("ssexternal.dp.dbaPassword");
			siteName      = softSuite.getProperty("ssexternal.dp.siteName");
			// The profile is replaced only when the value, passed through StringUtil.nullToEmpty,
			// is not the empty string; for example "PROD" gives envProfile "PROD", while an empty
			// value keeps "DEV".
			if(!"".equals(StringUtil.nullToEmpty(softSuite.getProperty("valoores.env.profile")))) {
				// The value is assigned as read, without trimming, so trailing spaces from the
				// file stay in the value.
				envProfile = softSuite.getProperty("valoores.env.profile");
			}

			allowAugmentation = "true".equals(softSuite.getProperty("evreren.components.allowAugmentation"));
			
					// The stream is closed only after every key has been copied, and only when the
					// resource was found.
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException ex1) {
						// A close failure is printed to standard error and does not stop
						// construction.
						ex1.printStackTrace();
					}
	}

	
	/**
	 * 
	 * Returns the getter For indexedXmlPath
	 * 
	 */

	public String getIndexedXmlPath() {
		return indexedXmlPath;
	}

	/**
	 * 
	 * Returns the getter For dbaDriverClass
	 * 
	 */

	public String getDbaDriverClass() {
		return dbaDriverClass;
	}

	/**
	 * 
	 * Returns the getter For dbaPassword
	 * 
	 */

	public String getDbaPassword() {
		return dbaPassword;
	}

	/**
	 * 
	 * Returns the getter For dbaURL
	 * 
	 */

	public String getDbaURL() {
		return dbaURL;
	}

	/**
	 * 
	 * Returns the getter For dbaUserName
	 * 
	 */

	public String getDbaUserName() {
		return dbaUserName;
	}

	/**
	 * 
	 * Returns the getter For ipURL
	 * 
	 */

	public String getIpURL() {
		return ipURL;
	}

	/**
	 * 
	 * Returns the getter For kneoURL
	 * 
	 */

	public String getKneoURL() {
		return kneoURL;
	}

	/**
	 * 
	 * Returns the getter For serverLocation
	 * 
	 */
	public String getServerLocation() {
		return serverLocation;
	}

	/**
	 * 
	 * Returns the getter For serverPort
	 * 
	 */
	public String getServerPort() {
		return serverPort;
	}
	
	
	public String getQmsEnvironment() {
		return qmsEnvironment;
	}

	/**
	 * Setters like this one change only the field, so softSuite still returns the value loaded
	 * from the file.
	 */
	public void setQmsEnvironment(String qmsEnvironment) {
		this.qmsEnvironment = qmsEnvironment;
	}

		public String getQmsServerPath() {
		return qmsServerPath;
	}
	
	public void setQmsServerPath(String qmsServerPath) {
		this.qmsServerPath = qmsServerPath;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	/**
	 * Returns the client-mode value as raw text, not a boolean, so any comparison to "true" is
	 * left to the caller.
	 */
	public String getIsClient() {
		return isClient;
	}

	public String getServerRepository() {
		return serverRepository;
	}

	public void setServerRepository(String serverRepository) {
		this.serverRepository = serverRepository;
	}

	public String getEncodePreferences() {
		return encodePreferences;
	}
	
	public String getServer() {
		return server;
	}

	/**
	 * No setter exists for this flag, so only the file decides it.
	 */
	public boolean isAutoShutDownServer() {
		return isAutoShutDownServer;
	}
	public String getArEncodeData()
	{
		return arEncodeData;
	}

	public void setArEncodeData(String arEncodeData) {
		this.arEncodeData = arEncodeData;
	}
	
	public String getQmsPingRefTimer() {
		return qmsPingRefTimer;
	}

	public void setQmsPingRefTimer(String qmsPingRefTimer) {
		this.qmsPingRefTimer = qmsPingRefTimer;
	}
	

	public boolean isAllowColDeletion()
	{
		return allowColDeletion;
	}
	
	public void setAllowColDeletion(boolean allowColDeletion)
	{
		this.allowColDeletion = allowColDeletion;
	}
	
	
	public boolean isAllowSessionPopup()
	{
		return allowSessionPopup;
	}
	
	
	public void setAllowSessionPopup(boolean allowSessionPopup)
	{
		this.allowSessionPopup = allowSessionPopup;
	}
	
	public String getShowHelpDocuments() {
		return showHelpDocuments;
	}

	public void setShowHelpDocuments(String showHelpDocuments) {
		this.showHelpDocuments = showHelpDocuments;
	}

	
		
	public void setEnableSSExternal(boolean enableSSExternal) {
		this.enableSSExternal = enableSSExternal;
	}

	public void setDpDbaURL(String dpDbaURL) {
		this.dpDbaURL = dpDbaURL;
	}

	
	public void setDpDbaUserName(String dpDbaUserName) {
		this.dpDbaUserName = dpDbaUserName;
	}

	
	public void setDpDbaPassword(String dpDbaPassword) {
		this.dpDbaPassword = dpDbaPassword;
	}

	
	
	/**
	 * True only when the enable flag under the ssexternal prefix is exactly "true", unless
	 * setEnableSSExternal changed it.
	 */
	public boolean isEnableSSExternal() {
		return enableSSExternal;
	}
	
	
	public String getDpDbaURL() {
		return dpDbaURL;
	}

		
	public String getDpDbaUserName() {
		return dpDbaUserName;
	}

	
	public String getDpDbaPassword() {
		return dpDbaPassword;
	}

	
	
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	

	/**
	 * Like the shutdown flag, this has no setter and comes only from the file.
	 */
	public boolean isAllowAugmentation() {
		return allowAugmentation;
	}
	/**
	 * @param aesKey
	 * Set In AesKey
	 */
	public void setAesKey(String aesKey) {
		this.aesKey=aesKey;
	}
	/**
	 * @return aesKey
	 * Return The AesKey
	 */
	public String getAesKey() {
		// Null when the aes key is absent from the file and setAesKey has not been called.
		return aesKey;
	}
	
	/**
	 * @param aesIv
	 * Set In AesIv
	 */
	public void setAesIv(String aesIv) {
		this.aesIv=aesIv;
	}
	/**
	 * @return aesIv
	 * Return The AesIv
	 */
	public String getAesIv() {
		return aesIv;
	}
	/**
	 * After loading, this is DEV or the value accepted from the file, unless setEnvProfile
	 * replaced it.
	 */
	public String getEnvProfile() {
		return envProfile;
	}
	public void setEnvProfile(String envProfile) {
		this.envProfile = envProfile;
	}
}
