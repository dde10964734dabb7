package meltarex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic implementation for managing connections with optional tags.
 * 
 */
public class DefaultConnectionManager implements ConnectionManager {

	private final HashMap listeners = new HashMap();
	private final Map readers = new HashMap();
	private final boolean allowDuplicates;

	/**
	 * Create a connection manager. The flag is ignored: duplicate listeners are never allowed.
	 */
	private DefaultConnectionManager(boolean dupl) {
		// Always false, so registerListener rejects a second listener for any command name.
		allowDuplicates = false;
	}

	/**
	 * Create a connection manager. No duplicate listeners allowed.
	 */	
	public DefaultConnectionManager() {
		this(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final synchronized void registerListener(CommandListener listener) {
		for (String name : listener.getCommandNames()) {
			assert name!= null;
			// Throws IllegalStateException on a repeated name; names registered earlier in the
			// same call stay in the map.
			if (!allowDuplicates && listeners.containsKey(name)) 
				throw new IllegalStateException("Duplicate listener for " + name);
			this.listeners.put(name, listener);
		}
	}
	
	
	/**
	 * Retrieve a listener for a particular command.
	 */
	protected final synchronized CommandListener findListener(final String name) {
		return (CommandListener) listeners.get(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addConnection(Connection connection) {
		startReader(connection, "unknown", null);
	}

	
	private synchronized void startReader(Connection connection, String name, Tag tag) {
		final ConnectionReader reader = new ConnectionReader(this, connection, tag);
		// Stored before the thread starts, so getConnections includes the connection at once. Each
		// connection gets its own reader thread.
		readers.put(connection, reader);
		Thread t = new Thread(reader);
		t.setName("Rcommand "+name);
		t.start();
	}

	public final synchronized void removeConnection(Connection connection) {
		final ConnectionReader reader = (ConnectionReader) readers.remove(connection);
		// No-op if the connection was already removed.
		if (reader != null)
			reader.stop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final synchronized void closeAll() {
		Collection readers = this.readers.values();
		for (final ConnectionReader reader: (Collection<ConnectionReader>) readers) {
			assert reader!= null;
			reader.stop();
		}
		// Clearing the values view empties the map itself.
		readers.clear();
	}
	
	/**
	 * Return all the connection themselves.
	 */
	@Override
	public final synchronized Collection getConnections() {
		// A copy, so a reader thread that drops its connection does not change it under the caller.
		return new ArrayList(readers.keySet());
	}



}
