/*
 * Asks the board to start the named application and blocks until start_application_success or
 * start_application_error arrives; the error reply raises an IOException with the board's message,
 * and no reply within the timeout raises ResponseTimeoutException.
 */
package meltarex;

import java.io.IOException;

/**
 * Send the start application command with the application name.
 */
public final class ApplicationStarter extends ResponseHandler {

	public ApplicationStarter(ConnectionManager pool, long timeoutMillis) {
		super(pool, timeoutMillis);
	}
	
	
	public final void startApplication(String name) throws IOException, ResponseTimeoutException, InterruptedException {
		final CommandWriter connection = findConnection("start_application");
		connection.writeCommand("start_application");
		connection.writeArgument(name);
		// The command must be flushed before awaitResponse, or the board might never see it and
		// the wait would only time out.
		connection.flush();
		awaitResponse();
	}

	@Override
	protected final String getSuccessKey() {
		return "start_application_success";
	}

	@Override
	protected final String getErrorKey() {
		return "start_application_error";
	}

}
