package weblogic.security;

import java.security.AccessController;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's security class.
 */
public class Security {

	/**
	 * The Subject that the caller runs as (Subject.doAs), or null.
	 */
	public static Subject getCurrentSubject() {
		return Subject.getSubject(AccessController.getContext());
	}
}
