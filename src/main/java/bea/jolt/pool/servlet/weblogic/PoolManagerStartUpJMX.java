/*
 * Makes the JMX startup class loadable under this package name; its superclass constructor may
 * throw ManagementException.
 */
package bea.jolt.pool.servlet.weblogic;

import weblogic.management.ManagementException;

public class PoolManagerStartUpJMX extends bea.jolt.pool.servlet.weblogic.impl.PoolManagerStartUpJMX {

	public PoolManagerStartUpJMX() throws ManagementException {
		super();
	}
}
