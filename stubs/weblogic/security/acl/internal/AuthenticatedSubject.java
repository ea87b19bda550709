package weblogic.security.acl.internal;

/**
 * Stand-in for the application server's authenticated subject: a plain identity token.
 */
public class AuthenticatedSubject {
}
