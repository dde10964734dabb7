package meltarex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Send a command and wait for its response.
 */
public abstract class ResponseHandler implements CommandListener {

	private final ConnectionManager manager;
	private final long timeoutMillis;
	
	private boolean responded;
	private String errorMessage;

	public ResponseHandler(ConnectionManager manager, long timeoutMillis) {
		this.manager = manager;
		this.timeoutMillis = timeoutMillis;
		// Registration claims the success and error keys for this handler; a second handler with
		// the same keys is rejected by DefaultConnectionManager.
		this.manager.registerListener(this);
	}
	
	/**
	 * Grab the unique connection available, or raise an exception if there
	 * are none or more than one.
	 */
	protected final CommandWriter findConnection(String command) throws IOException {
		Collection connections = manager.getConnections();
		if (connections.size() == 0) 
			throw new IOException("No connection found");
		if (connections.size() > 1)
			throw new IOException("Multiple connections found");
		return (CommandWriter) connections.toArray(new CommandWriter[1])[0];
	}
	
	@Override
	public final String[] getCommandNames() {
		ArrayList commands = new ArrayList(2);
		commands.add(getSuccessKey());
		commands.add(getErrorKey());
		return (String[]) commands.toArray(new String[commands.size()]);
	}
	
	protected abstract String getSuccessKey();
	protected abstract String getErrorKey();
	
	/**
	 * Block until we receive something like an error or success message.
	 */
	protected final synchronized void awaitResponse() throws IOException, ResponseTimeoutException, InterruptedException {
		// Both methods synchronize on this handler, so the flag and message set by the reader
		// thread are visible here and notify wakes this waiter.
		// A reply already signalled keeps its message; only a wait for a new reply clears it.
		if (!responded) {
			errorMessage = null;
			wait(timeoutMillis);
		}
		if (!responded)
			throw new ResponseTimeoutException("Timeout: no response after " + timeoutMillis + "ms");
		// Cleared so the next command waits for its own reply.
		responded = false;
		if (errorMessage != null) 
			throw new IOException(errorMessage);
	}

	private synchronized void signalResponse(String errorMessage) {
		responded = true;
		this.errorMessage = errorMessage;
		notify();
	}
	
	@Override
	public final void handleCommand(Connection connection, CommandWriter writer, String command) {
		if (command.equals(getSuccessKey())) {
			signalResponse(null);
		} else if (command.equals(getErrorKey())) {
			String message;
			try {
				message = connection.readError();
			} catch (IOException e) {
				// A fixed message stands in so the caller still gets an IOException instead of a
				// silent success.
				message = "Unknow board error";
			}
			signalResponse(message);
		}
	}

}
