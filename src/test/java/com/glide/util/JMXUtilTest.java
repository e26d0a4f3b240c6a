/*
 * Starts the JMXUtil singleton on ports from LocalServer.deadPort, registers a standard MBean and
 * reads its attribute back through both the RMI and the JMXMP connector servers. A handler on the
 * com.glide logger captures log messages, so the test can see that registering the same name twice
 * is logged rather than thrown.
 */
package com.glide.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import com.glide.communications.LocalServer;

class JMXUtilTest {

	/**
	 * Under JMX standard MBean naming the interface is the class name plus MBean, so getCount is
	 * exposed as the attribute Count.
	 */
	public interface CounterMBean {
		int getCount();
	}

	public static class Counter implements CounterMBean {
		public int getCount() {
			return 42;
		}
	}

	@Test
	void exposesBeanOverRmiAndJmxmp() throws Exception {
		JMXUtil jmx = JMXUtil.instance();
		jmx.setPortRMI(LocalServer.deadPort());
		jmx.setPortJMXMP(LocalServer.deadPort());
		StringBuilder warnings = new StringBuilder();
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				warnings.append(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger.getLogger("com.glide").addHandler(handler);
		try {
			assertTrue(jmx.init());
			jmx.registerMBean(new Counter(), "a.b.c");
			// A second registration under the same name is expected to log a warning instead of
			// throwing.
			jmx.registerMBean(new Counter(), "a.b.c");
			assertTrue(warnings.toString().contains("Possible problem with MBean registration"));
			// The dotted name a.b.c maps to one numbered key per part under the domain shown.
			ObjectName name = new ObjectName("Service-Now:snc0=a,snc1=b,snc2=c");
			for (JMXServiceURL url : new JMXServiceURL[] { jmx.getRMIConnectorServer().getAddress(),
					jmx.getJMXMPConnectorServer().getAddress() }) {
				try (JMXConnector connector = JMXConnectorFactory.connect(url)) {
					assertEquals(42, connector.getMBeanServerConnection().getAttribute(name, "Count"));
				}
			}
		} finally {
			// The handler is removed and JMX shut down in finally, so a failure does not leave the
			// singleton's servers running for later tests.
			Logger.getLogger("com.glide").removeHandler(handler);
			jmx.shutdownJMX();
		}
		assertFalse(jmx.getRMIConnectorServer().isActive());
	}
}
