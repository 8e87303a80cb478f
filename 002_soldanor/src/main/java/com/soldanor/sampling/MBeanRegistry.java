package com.soldanor.sampling;

import com.soldanor.jmx.EditionDetailsMBean;
import com.soldanor.jmx.ServerMBean;
import com.soldanor.jmx.ServerSocketMBean;

import java.lang.management.ManagementFactory;
import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The names of the server's MBeans in the platform MBeanServer, and the beans registered there:
 * <code>com.soldanor:type=&lt;type&gt;</code>, with <code>,name=&lt;name&gt;</code> for the beans
 * of which there are several (a thread pool, a server socket).
 */
public class MBeanRegistry {
	public static final String DOMAIN = "com.soldanor";

	public static ObjectName nameOf(String type, String name) throws MalformedObjectNameException {
		return new ObjectName(DOMAIN + ":type=" + type + (name != null ? ",name=" + name : ""));
	}

	/**
	 * @return the registered Server bean, or null
	 */
	public static ServerMBean getServerMBean() {
		return lookup("Server", null, ServerMBean.class);
	}

	/**
	 * @return the registered edition details bean, or null
	 */
	public static EditionDetailsMBean getEditionDetailsMBean() {
		return lookup("EditionDetails", null, EditionDetailsMBean.class);
	}

	/**
	 * @return the registered bean of the named server socket, or null
	 */
	public static ServerSocketMBean getServerSocketMBean(String name) {
		return lookup("ServerSocket", name, ServerSocketMBean.class);
	}

	private static <T> T lookup(String type, String name, Class<T> kind) {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName objectName = nameOf(type, name);
			if (server.isRegistered(objectName) && server.isInstanceOf(objectName, kind.getName())) {
				return JMX.newMBeanProxy(server, objectName, kind);
			}
		} catch (MalformedObjectNameException | InstanceNotFoundException e) {
			// not registered
		}
		return null;
	}
}
