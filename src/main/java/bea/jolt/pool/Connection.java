package bea.jolt.pool;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.Date;

/**
 * One session of a pool: a TCP connection to a transaction server address written "//host:port".
 */
public class Connection {

private String		addr;
private Socket		socket;

/**
 * Connects at once. An address that does not answer throws.
 */
public Connection(String addr) throws IOException
{
	// A malformed address makes URI.create throw; a missing port reads as -1, which Socket
	// rejects.
	URI	uri = URI.create(addr);

	this.socket = new Socket(uri.getHost(), uri.getPort());
	this.addr = addr;
}

public String getAddr()
{
	return addr;
}

public boolean isAlive()
{
	// Only a close on this side makes this false; a peer that went away still reads as alive.
	return !socket.isClosed();
}

/**
 * No requests are sent on the session, so the access time and the counts keep their start values.
 */
public Date getAccessTime()
{
	return new Date(0);
}

public int getRequestCount()
{
	return 0;
}

public int getBusyCount()
{
	return 0;
}

public int getErrorCount()
{
	return 0;
}

public boolean inTransaction()
{
	return false;
}

public void close()
{
	try {
		socket.close();
	} catch (IOException e) {
		/* already gone */
	}
}

}
