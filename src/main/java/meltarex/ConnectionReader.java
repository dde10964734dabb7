/*
 * Runs one loop per board connection on its own thread. Each pass blocks for the next command,
 * passes it to the listener the manager has registered for that name, then acknowledges it. A
 * command with no listener has its arguments read, acknowledged and logged, so the stream stays in
 * step. An I/O failure ends the loop and, unless stop was called, removes the connection from the
 * manager.
 */
package meltarex;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reader thread for a particular board.
 */
final class ConnectionReader implements Runnable {
	
	private final Connection connection;
	private final Tag tag;
	/**
	 * Volatile because stop is called from a different thread from the one running the loop.
	 */
	private volatile boolean running;
	private DefaultConnectionManager registry;
	
	public ConnectionReader(DefaultConnectionManager manager, Connection connection, Tag tag) {
		this.registry = manager;
		this.connection = connection;
		this.tag = tag;
		this.running = true;
	}
	
	// Thread start-callback.
	public final void run() {
		while (running) {
			try {
				String command;
				try {
					command = connection.readCommand();
				} catch (IllegalArgumentException e) {
					Logger.getLogger(DefaultConnectionManager.class.getName()).log(Level.SEVERE, e.getMessage(), e);
					// An unparsable command becomes an I/O failure, which ends this reader.
					throw new IOException(e);
				}
				Logger.getLogger(DefaultConnectionManager.class.getName()).finer("Command received: " + command);
			
				final CommandListener listener = registry.findListener(command);
				if (listener != null)  {
					listener.handleCommand(connection, connection, command);
					connection.acknowledge();
				}
				else if (running) {
					final List arguments = connection.readArguments();
					connection.acknowledge();
					Logger.getLogger(DefaultConnectionManager.class.getName()).severe("Command not managed: " + command + formatArguments(arguments));
				}
			} catch (IllegalArgumentException e) {
				// A listener or argument error is logged and still acknowledged, so the loop
				// carries on with the next command.
				Logger.getLogger(DefaultConnectionManager.class.getName()).log(Level.SEVERE, e.getMessage(), e);
				try {
					connection.acknowledge();
				} catch (IOException ack) {
				}
			} catch (IOException e) {
				// When stop caused the failure, the manager has already dealt with this reader, so
				// removal is skipped.
				if (running) {
					registry.removeConnection(connection);
				}
				break;
			}
		}
	}
	
	public final void stop() {
		running = false;
		connection.close();
	}
	
	
	private static String formatArguments(final List arguments) {
		StringBuilder builder = new StringBuilder("(");
		for (final Object arg: arguments) {
			if (arg.getClass().isArray()) {
				// Any array is treated as a byte array, so a string and a stream argument format
				// as ("a", byte[3]).
				byte[] bytearray = (byte[]) arg;
				builder.append("byte[" + bytearray.length + "], ");
			} else if (arg instanceof String) {
				builder.append("\"" + arg + "\", ");
			} else {
				builder.append(arg.toString()).append(", ");
			}
		}
		if (builder.length() > 2) {
			builder.delete(builder.length() - 2, builder.length()); // remove trailing ", "
		}
		builder.append(')');
		return builder.toString();
	}
}
