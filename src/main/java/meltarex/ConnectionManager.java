package meltarex;

import java.util.Collection;

/**
 * Activate listeners for new connections and register a set of listeners
 * to them.
 */
public interface ConnectionManager {

	/** Get the set of open connections. */
	public Collection getConnections();
	
	/** Register a command listener. */
	public void registerListener(CommandListener listener);
	
	/**
	 * Add an open connection to the pool.
	 */
	public void addConnection(Connection connection);
	
	/** Close all active connections. */
	public void closeAll();
	
}
