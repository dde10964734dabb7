/*
 * Adds -host and -port values to the deploy options and opens a socket connection to that
 * endpoint.
 */
package com.bravetor.tool.kernel.localdeploy.socket;

import java.net.Socket;

import meltarex.Connection;
import meltarex.DeployOptions;

/**
 * Options of {@link SocketDeployment}: adds the board host and port.
 *
 */
public class SocketDeploymentOptions extends DeployOptions {

	private String host;
	private int port;

	@Override
	public final boolean parseOption(String id, String value) {
		if (super.parseOption(id, value))
			return true;
		if (id.equals("-host")) {
			setHost(value);
			return true;
		} else if (id.equals("-port")) {
			setPort(value);
			return true;
		}
		return false;
	}

	public final void setHost(String host) {
		this.host = host.trim();
	}

	public final void setPort(String port) {
		// Non-numeric text such as "80x" throws NumberFormatException after trimming.
		this.port = Integer.parseInt(port.trim());
	}

	@Override
	public final Connection openConnection() {
		try {
			// Failures such as an unknown host are rethrown unchanged, not wrapped.
			return new SocketConnection(new Socket(host, port));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(getDescription()) + " " + host + " " + port;
	}
	/**
	 * Rethrows the given throwable without declaring it. 
	 * @param throwable
	 * @return nothing
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
		// The unchecked cast is erased, so the original throwable propagates; the return type only
		// lets callers write throw.
		throw (T) throwable;
	}

}
