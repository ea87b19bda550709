package weblogic.security.service;

import java.security.PrivilegedAction;

import weblogic.security.acl.internal.AuthenticatedSubject;

/**
 * Stand-in for the application server's privileged actions.
 */
public class PrivilegedActions {

	/**
	 * Gives the kernel identity, a plain AuthenticatedSubject.
	 */
	public static PrivilegedAction getKernelIdentityAction() {
		return () -> new AuthenticatedSubject();
	}
}
