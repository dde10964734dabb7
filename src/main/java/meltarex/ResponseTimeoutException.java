package meltarex;

/**
 * An exception waiting for a board response.
 */
public final class ResponseTimeoutException extends Exception {

	public ResponseTimeoutException() {
	}

	/**
	 * Thrown by awaitResponse when no reply arrives within the timeout.
	 */
	public ResponseTimeoutException(String message) {
		super(message);
	}

}
