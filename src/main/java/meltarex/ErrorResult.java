package meltarex;

/**
 * Untyped error descriptor, reported back by tasks.
 */
public final class ErrorResult extends ProductError {

	@Override
	public final String[] getMessages() {
		return Messages.messages;
	}

	@Override
	public final boolean isError() {
		return true;
	}

	@Override
	public final boolean isWarning() {
		return false;
	}

	public final ProductError withMessage(String message) {
		// Message 3 with the text as its only parameter; returns this so it can be passed straight
		// to add.
		this.code = 3;
		this.args = new String[] { message };
		return this;
	}

}
