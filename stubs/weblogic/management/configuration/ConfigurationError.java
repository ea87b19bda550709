package weblogic.management.configuration;

/**
 * Stand-in for the application server's configuration error: a plain unchecked exception.
 */
public class ConfigurationError extends RuntimeException {

	public ConfigurationError(String message) {
		super(message);
	}
}
