package bea.jolt;

/**
 * Supplies the identity of the caller that a session pool propagates to the transaction server.
 */
public interface SecurityContext {

	public String getUsrName();

	/**
	 * SecurityContextImpl returns null here, as the pool test checks.
	 */
	public String getRealmName();
}
