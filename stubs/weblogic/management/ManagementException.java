package weblogic.management;

/**
 * Stand-in for the application server's management exception: a plain checked exception.
 */
public class ManagementException extends Exception {

	public ManagementException(Throwable cause) {
		super(cause);
	}
}
