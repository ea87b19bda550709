/*
 * Stops the process-wide session pool manager if one has been set, and returns a message saying
 * whether a manager was shut down or none existed. main makes the same call for command-line use
 * and ignores the message.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.pool.SessionPoolManager;

public class PoolManagerShutDown {

	public PoolManagerShutDown() {
	}

	public String shutdown() throws Exception {
		try {
			SessionPoolManager	poolmgr = SessionPoolManager.poolmgr;
			if (poolmgr != null) {
				poolmgr.done();
				return "Jolt Session Pool shutdown";
			}
			return "done";
		} catch (Exception e) {
			throw e;
		}
	}

	public static void main(String[] args) throws Exception {
		PoolManagerShutDown pmsd = new PoolManagerShutDown();
		pmsd.shutdown();
	}
}
