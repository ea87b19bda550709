/*
 * Holds the credentials and timeout that a session pool is built with. It has only setters, so
 * every field stays null, or 0 for recvTimeout, until it is set.
 */
package bea.jolt.pool;

/**
 * The security settings that a session pool is built with.
 */
public class UserInfo {

private String		userName;
private String		userPassword;
private String		userRole;
private String		appPassword;
/**
 * Comes from the pool's RecvTimeout attribute, which is 30 in the example and 10 in the tests.
 */
private int		recvTimeout;
/**
 * The key and trust store settings are set only through the setters below.
 */
private String		keystore;
private String		truststore;
private String		keyPassphrase;
private String		ksPassphrase;
private String		tsPassphrase;

public void setUserName(String userName)
{
	this.userName = userName;
}

public void setUserPassword(String userPassword)
{
	this.userPassword = userPassword;
}

public void setUserRole(String userRole)
{
	this.userRole = userRole;
}

public void setAppPassword(String appPassword)
{
	this.appPassword = appPassword;
}

public void setRecvTimeout(int recvTimeout)
{
	this.recvTimeout = recvTimeout;
}

public void setKeystore(String keystore)
{
	this.keystore = keystore;
}

public void setTruststore(String truststore)
{
	this.truststore = truststore;
}

public void setKeyPassphrase(String keyPassphrase)
{
	this.keyPassphrase = keyPassphrase;
}

public void setKSPassphrase(String ksPassphrase)
{
	this.ksPassphrase = ksPassphrase;
}

public void setTSPassphrase(String tsPassphrase)
{
	this.tsPassphrase = tsPassphrase;
}

}
