package weblogic.management.configuration;

import javax.management.MXBean;

/**
 * Stand-in for the application server's configuration of a Jolt connection pool.
 */
@MXBean
public interface JoltConnectionPoolMBean extends DeploymentMBean {

	public String[] getPrimaryAddresses();

	public String[] getFailoverAddresses();

	public int getMinimumPoolSize();

	public int getMaximumPoolSize();

	public String getUserName();

	public String getUserPassword();

	public String getUserRole();

	public String getApplicationPassword();

	public int getRecvTimeout();

	public boolean isSecurityContextEnabled();
}
