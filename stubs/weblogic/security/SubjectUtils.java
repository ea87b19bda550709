package weblogic.security;

import com.sun.security.auth.UserPrincipal;

import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's subject helpers.
 */
public class SubjectUtils {

	/**
	 * The name of the subject's user principal, or null when it has none.
	 */
	public static String getUsername(Subject subject) {
		if (subject == null)
			return null;
		Iterator	users = subject.getPrincipals(UserPrincipal.class).iterator();
		return users.hasNext() ? ((UserPrincipal) users.next()).getName() : null;
	}
}
