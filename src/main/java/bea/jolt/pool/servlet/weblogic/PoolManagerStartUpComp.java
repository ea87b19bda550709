/*
 * Makes the compatibility startup class loadable under this package name; all of its behaviour is
 * inherited.
 */
package bea.jolt.pool.servlet.weblogic;

public class PoolManagerStartUpComp extends bea.jolt.pool.servlet.weblogic.impl.PoolManagerStartUpComp  {

	public PoolManagerStartUpComp() {
		super();
	}
}
