/*
 * Supplies the user name of the server's current security subject to pools that propagate security
 * context; no realm name is provided, so getRealmName returns null.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.SecurityContext;

import weblogic.security.Security;
import weblogic.security.SubjectUtils;

public class SecurityContextImpl implements SecurityContext {
  public String getUsrName() {

    return SubjectUtils.getUsername(Security.getCurrentSubject());
  }

  public String getRealmName() {
    return null;
  }
}
