package weblogic.management;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Stand-in for the application server's configuration and runtime MBeans (domain, pools, targets,
 * runtime service, server runtime): a map of attributes in the platform MBean server. An attribute
 * that is not set answers AttributeNotFoundException.
 */
public class AttributeMap implements DynamicMBean {

	private HashMap		attributes = new HashMap();

	/**
	 * Registers, as com.bea:Name=<name>,Type=<type>, a map of Name, Type and the given attribute
	 * name and value pairs.
	 */
	public static ObjectName register(String type, String name, Object... pairs) throws JMException {
		AttributeMap	map = new AttributeMap();

		map.attributes.put("Type", type);
		map.attributes.put("Name", name);
		for (int i = 0; i < pairs.length; i += 2)
			map.attributes.put(pairs[i], pairs[i + 1]);
		return ManagementFactory.getPlatformMBeanServer().registerMBean(map,
			new ObjectName("com.bea:Name=" + name + ",Type=" + type)).getObjectName();
	}

	public synchronized Object getAttribute(String attribute) throws AttributeNotFoundException {
		if (!attributes.containsKey(attribute))
			throw new AttributeNotFoundException(attribute);
		return attributes.get(attribute);
	}

	public synchronized void setAttribute(Attribute attribute) {
		attributes.put(attribute.getName(), attribute.getValue());
	}

	public synchronized AttributeList getAttributes(String[] names) {
		AttributeList	list = new AttributeList();

		for (int i = 0; i < names.length; i++) {
			if (attributes.containsKey(names[i]))
				list.add(new Attribute(names[i], attributes.get(names[i])));
		}
		return list;
	}

	public AttributeList setAttributes(AttributeList list) {
		Iterator	iter = list.iterator();

		while (iter.hasNext())
			setAttribute((Attribute) iter.next());
		return list;
	}

	public Object invoke(String operation, Object[] params, String[] signature) throws ReflectionException {
		throw new ReflectionException(new NoSuchMethodException(operation));
	}

	public MBeanInfo getMBeanInfo() {
		return new MBeanInfo(getClass().getName(), "attribute map", null, null, null, null);
	}
}
