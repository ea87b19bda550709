package weblogic.management.configuration;

import javax.management.MXBean;

/**
 * Stand-in for the application server's configuration of something deployed on targets. As an
 * MXBean view, the Targets attribute (object names) reads as TargetMBean views.
 */
@MXBean
public interface DeploymentMBean {

	public String getName();

	public TargetMBean[] getTargets();
}
