package weblogic;

/**
 * Stand-in for the application server's version class. The release is the system property
 * weblogic.release, which the host's part sets; without it, a 9-or-later release.
 */
public class version {

	public static String getReleaseBuildVersion() {
		return System.getProperty("weblogic.release", "10.3.6.0");
	}
}
