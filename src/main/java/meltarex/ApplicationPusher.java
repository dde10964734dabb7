/*
 * Uploads an application's bytes to the board over the single pooled connection, then blocks until
 * the board answers with push_application_success or push_application_error; the inherited handler
 * turns the error reply into an IOException carrying the board's message.
 */
package meltarex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Send a file of bytes with the application name.
 */
public final class ApplicationPusher extends ResponseHandler {

	public ApplicationPusher(ConnectionManager pool, long timeoutMillis) {
		super(pool, timeoutMillis);
	}
	
	public final void pushApplication(String name, boolean storage, InputStream in) throws IOException, ResponseTimeoutException, InterruptedException {
		final CommandWriter connection = findConnection("push_application");
		connection.writeCommand("push_application");
		connection.writeArgument(name);
		connection.writeBoolean(storage);
		// The storage flag is written before the stream, so the board gets the command, the name,
		// the flag and then the bytes.
		connection.writeStream(in);
		// Flushing before the wait makes sure the whole command reaches the board before the reply
		// timeout starts.
		connection.flush();
		awaitResponse();
	}

	@Override
	protected final String getSuccessKey() {
		return "push_application_success";
	}

	@Override
	protected final String getErrorKey() {
		return "push_application_error";
	}

}
