package meltarex;

/**
 * Error for internal limits and unsupported features.
 */
public final class InternalLimitError extends ProductError {

	private static String[] messages;
	
	static {
        messages = new String[2];
        messages[0] = "Internal limits reached (\\0).";
        messages[1] = "Unsupported feature (\\0).";
	}
	
	/**
	 * Selects the internal limits message with the argument "-1". The given value is not used.
	 * @param limit
	 */
	
	public final InternalLimitError withCode(int limit) {
		// The limit argument is not read; the message is always the first one with the argument
		// "-1".
		this.code = 0;
		this.args = new String[] {"-1"};
		return this;
	}

	@Override
	public final String[] getMessages() {
		return messages;
	}

}
