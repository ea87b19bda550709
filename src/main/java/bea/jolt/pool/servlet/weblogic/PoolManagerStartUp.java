/*
 * Chooses a startup class from the server's major release number and runs its no-argument startup
 * method by reflection. Release 9 and later use the JMX-based class; earlier releases use the
 * compatibility class.
 */
package bea.jolt.pool.servlet.weblogic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PoolManagerStartUp {

	private static String STARTUP_CLASS_JMX = 
			 "bea.jolt.pool.servlet.weblogic.PoolManagerStartUpJMX";
	private static String STARTUP_CLASS_COMPATIBILITY =
		    "bea.jolt.pool.servlet.weblogic.PoolManagerStartUpComp";

	public static void main(String[] args) throws Exception, Throwable {
		Class 	     clazz = null;
		Object 	     obj = null;
		Method       method;
		String       className = null;
		String 	     version = null;


		version = weblogic.version.getReleaseBuildVersion();
		if (Integer.valueOf(version.substring(0, version.indexOf('.'))).intValue() >= 9) 
			className = STARTUP_CLASS_JMX;
		else 
			className = STARTUP_CLASS_COMPATIBILITY;

		try {
			clazz = Class.forName(className);

			obj = clazz.newInstance();

			method = clazz.getMethod("startup");

			method.invoke(obj, (Object [])null);
		}
		catch (InvocationTargetException ite) {
			// Unwraps the reflection wrapper so that the caller sees the exception thrown by
			// startup itself.
			throw ite.getTargetException();
		}
		catch (Exception e) {
			System.out.println(e);
			throw e;
		}
		return;
	}
}
