package weblogic.management.configuration;

import javax.management.MXBean;

/**
 * Stand-in for the application server's configuration of a deployment target (server or cluster).
 */
@MXBean
public interface TargetMBean {

	public String getName();
}
