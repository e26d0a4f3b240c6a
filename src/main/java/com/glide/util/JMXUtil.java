/*
 * Sets up JMX once per JVM through one shared instance: it picks or creates an MBeanServer, starts
 * RMI and JMXMP connector servers on localhost, and registers beans under dotted names. The
 * constructor looks for an existing default-domain server. init() then decides whether to reuse it
 * or create a new one, and starts the connectors. registerMBean calls init() lazily, so the port,
 * domain and separate-server settings must be set before the first init() or registerMBean.
 * shutdownJMX stops both connectors.
 */
package com.glide.util;

import java.io.IOException;
import java.rmi.server.ExportException;
import java.util.ArrayList;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Helper class for JMX management
 * 
**/
public class JMXUtil implements IJMXConstants {

	/**
	 * Created eagerly at class load, so the constructor's search for an existing MBeanServer sees
	 * only servers registered before this class is first used.
	 */
	public static final JMXUtil SINGLETON = new JMXUtil();

	private static final String DEFAULT_SNC_DOMAIN_NAME = "Service-Now"; // domain name is required for MBean identification / access
	private static final String DEFAULT_DOMAIN = "DefaultDomain";
	private static final boolean DEFAULT_SEPARATE_SNC_MBEAN_SERVER = false;

	private static final int DEFAULT_SNC_JMX_RMI_PORT = 17902;
	private static final int DEFAULT_SNC_JMX_JMXMP_PORT = 17903;
	private static final String RMI_URL_BASE = "service:jmx:rmi://localhost:";
	private static final String JMXMP_URL_BASE = "service:jmx:jmxmp://localhost:";

	private static final String SNC_NAME_ROOT = "snc";

	private static final double FIRST_JAVA_WITH_JMX_SERVER = 1.05;

	private JMXConnectorServer fJMXMPConnectorServer;
	private JMXConnectorServer fRMIConnectorServer;

	/**
	 * Stays null until init() or setMBeanServer. A non-null value is what makes init() return
	 * early.
	 */
	private MBeanServer fMBeanServer; // the instance used in the rest of this particular JVM, could be default MBean server (see next) or custom MBeanServer
	private MBeanServer fDefaultDomainMBeanServer; // might be null if not found

	private String fSNCDomainName = DEFAULT_SNC_DOMAIN_NAME;
	private boolean fSeparateSNCMBeanServer = DEFAULT_SEPARATE_SNC_MBEAN_SERVER;
	private int fPortJMXMP = DEFAULT_SNC_JMX_JMXMP_PORT;
	private int fPortRMI = DEFAULT_SNC_JMX_RMI_PORT;

	/**
	 * MBeanServerFactory.findMBeanServer(null) returns every server registered in the JVM. The
	 * loop keeps the first one whose default domain is "DefaultDomain" and that already holds at
	 * least one MBean, then stops. If none matches, the field stays null.
	 */
	private JMXUtil() {
		// find an existing default domain MBean Server
		@SuppressWarnings("unchecked")
		ArrayList<MBeanServer> servers = MBeanServerFactory.findMBeanServer(null);

		for (int i = 0; fDefaultDomainMBeanServer == null && i < servers.size(); i++) {
			MBeanServer mbs = servers.get(i);
			if (DEFAULT_DOMAIN.equals(mbs.getDefaultDomain())) {
				if (mbs.getMBeanCount() > 0) { // non-zero MBean count
					fDefaultDomainMBeanServer = mbs;
				}
			}
		}
	}

	public static JMXUtil instance() {
		return SINGLETON;
	}

	/**
	 * Returns true at once when a server is already set, even one supplied through setMBeanServer,
	 * so connectors are then not started. Connector failures are logged, not thrown. The result
	 * reflects only whether a server exists.
	 */
	public boolean init() {
		// we only initialize the MBeanServer once
		if (fMBeanServer != null) {
			return true;
		}

		boolean usingExistingMBS = false;
		if (!fSeparateSNCMBeanServer && fDefaultDomainMBeanServer != null) { // use existing default domain MBean server, if present
			Log.info("Using existing MBeanServer...");
			fMBeanServer = fDefaultDomainMBeanServer;
			usingExistingMBS = true;
		} else {
			fMBeanServer = MBeanServerFactory.createMBeanServer(fSNCDomainName);
		}

		double javaVer = SystemUtil.getJavaVersion();

		// RMI is started when a new server was created, or when an existing server is reused but
		// SystemUtil.getJavaVersion() is below FIRST_JAVA_WITH_JMX_SERVER. Reusing a server on a
		// version at or above that value skips RMI.
		if (!usingExistingMBS || !(javaVer >= FIRST_JAVA_WITH_JMX_SERVER)) { // if existing MBeanServer but doesn't have JMX extensions, still need to use RMI
			try {
				JMXServiceURL urlRMI = new JMXServiceURL(RMI_URL_BASE + fPortRMI);
				if (fRMIConnectorServer == null) {
					fRMIConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(urlRMI, null, fMBeanServer);
					fRMIConnectorServer.start();
				}
				String urlRMIStr = fRMIConnectorServer.getAddress().toString();
				Log.info("JMX RMI URL: " + urlRMIStr);
			} catch (java.rmi.server.ExportException ee) {
				Log.error("Problem creating JMX RMI connector");
				Log.error(ee.getMessage());
			} catch (Exception e) {
				Log.error("Problem creating JMX RMI connector", e);
			}
		}

		// The JMXMP connector is attempted in every case, and it does not depend on whether RMI
		// succeeded.
		try {
			JMXServiceURL urlJMXMP = new JMXServiceURL(JMXMP_URL_BASE + fPortJMXMP);

			if (fJMXMPConnectorServer == null) {
				fJMXMPConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(urlJMXMP, null, fMBeanServer);
				fJMXMPConnectorServer.start();
			}
			String urlJMXMPStr = fJMXMPConnectorServer.getAddress().toString();
			Log.info("JMX JMXMP URL: " + urlJMXMPStr);
		} catch (Exception e) {
			Log.error("Problem creating JMX JMXMP connector", e);
		}

		boolean gotMBS = (fMBeanServer != null);
		if (!gotMBS) {
			Log.info("No MBean server available; no JMX MBeans will be exposed...");
		}

		return gotMBS;
	}

	/**
	 * Registration failures are logged rather than thrown, so callers never see them. A duplicate
	 * name is logged only as a warning, and the existing bean stays registered.
	 */
	public void registerMBean(Object bean, String name) {
		if (init()) {
			try {
				ObjectName beanName = makeObjectName(name);
				fMBeanServer.registerMBean(bean, beanName);
			} catch (MalformedObjectNameException e) {
				Log.error("Problem with MBean registration: " + e.toString());
			} catch (InstanceAlreadyExistsException e) {
				Log.warn("Possible problem with MBean registration: " + e.toString());
			} catch (MBeanRegistrationException e) {
				Log.error("Problem with MBean registration: " + e.toString());
			} catch (NotCompliantMBeanException e) {
				Log.error("Problem with MBean registration: " + e.toString());
			}
		}
	}

	/**
	 * Splits the dotted name into segments and numbers each key. With domain "D", the name
	 * "cache.stats" becomes "D:snc0=cache,snc1=stats". The domain is read at call time, so a later
	 * setSNCDomainName changes names built afterwards.
	 */
	private ObjectName makeObjectName(String name) throws MalformedObjectNameException {
		String[] names = name.split("\\.");

		StringBuffer sb = new StringBuffer();
		sb.append(fSNCDomainName);
		sb.append(":");

		for (int i = 0; i < names.length; i++) {
			if (i > 0) {
				sb.append(",");
			}

			sb.append(SNC_NAME_ROOT);
			sb.append(i); // key names must be unique within an object name, so each segment gets its index
			sb.append("=");
			sb.append(names[i]);
		}

		return new ObjectName(sb.toString());
	}

	/**
	 * Each connector is stopped in its own try block, so an IOException from the JMXMP connector
	 * does not prevent the RMI connector from being stopped.
	 */
	public void shutdownJMX() {
		try {
			if (fJMXMPConnectorServer != null) {
				fJMXMPConnectorServer.stop();
				Log.info("Shutdown JMX connector thread.");
			} // in some cases, exceptions might happen if the Connector Server crashed, etc.
		} catch (IOException e) {
			Log.error("Could not properly shutdown JMXConnector(s), or it crashed during MID runtime.");
		}
		try {
			if (fRMIConnectorServer != null) {
				fRMIConnectorServer.stop();
				Log.info("Shutdown RMI connector thread.");
			} // in some cases, exceptions might happen if the Connector Server crashed, etc.
		} catch (IOException e) {
			Log.error("Could not properly shutdown JMXConnector(s), or it crashed during MID runtime.");
		}
	}

	public JMXConnectorServer getJMXMPConnectorServer() {
		return fJMXMPConnectorServer;
	}

	public JMXConnectorServer getRMIConnectorServer() {
		return fRMIConnectorServer;
	}

	public MBeanServer getMBeanServer() {
		return fMBeanServer;
	}

	/**
	 * Setting a server before init() makes init() treat it as already initialized and skip
	 * starting the connectors.
	 */
	public void setMBeanServer(MBeanServer pBeanServer) {
		fMBeanServer = pBeanServer;
	}

	public boolean isSeparateSNCMBeanServer() {
		return fSeparateSNCMBeanServer;
	}

	/**
	 * This and the domain and port setters affect only a server or connector that has not yet been
	 * created, because init() reads them once and then returns early.
	 */
	public void setSeparateSNCMBeanServer(boolean pSeparateSNCMBeanServer) {
		fSeparateSNCMBeanServer = pSeparateSNCMBeanServer;
	}

	public String getSNCDomainName() {
		return fSNCDomainName;
	}

	public void setSNCDomainName(String pDomainName) {
		fSNCDomainName = pDomainName;
	}

	public int getPortJMXMP() {
		return fPortJMXMP;
	}

	public void setPortJMXMP(int pPortJMXMP) {
		fPortJMXMP = pPortJMXMP;
	}

	public int getPortRMI() {
		return fPortRMI;
	}

	public void setPortRMI(int pPortRMI) {
		fPortRMI = pPortRMI;
	}
}
