package com.bravetor.tool.kernel.localdeploy.socket;

import java.io.IOException;
import java.net.Socket;

import meltarex.StreamConnection;

/**
 * Connection over a socket.<p>
 * In addition to the {@link meltarex.StreamConnection}'s features, closes the underlying socket.
 */
public final class SocketConnection extends StreamConnection {

	private final Socket socket;
	private boolean closed;

	/**
	 * Creates a connection from a {@link Socket}.
	 * @param socket the socket to use.
	 * @throws IOException on IO error.
	 */
	public SocketConnection(Socket socket) throws IOException {
		super(socket.getInputStream(), socket.getOutputStream());
		this.socket = socket;
	}

	@Override
	public final void close() {
		// The flag makes close idempotent; the socket is closed at most once, after the stream
		// connection.
		if (!this.closed) {
			this.closed = true;
			super.close();
			try {
				this.socket.close();
			} catch (IOException e) {
				// A failure to close the socket is printed and not propagated.
				e.printStackTrace();
			}
		}
	}
}
