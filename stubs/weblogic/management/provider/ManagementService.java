package weblogic.management.provider;

import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * Stand-in for the application server's management service.
 */
public class ManagementService {

	public static RuntimeAccess getRuntimeAccess(AuthenticatedSubject kernelId) {
		return new RuntimeAccess();
	}
}
