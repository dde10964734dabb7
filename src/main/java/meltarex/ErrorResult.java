package meltarex;

/**
 * Untyped error descriptor, reported back by tasks.
 */
public final class ErrorResult extends MessageDescriptor {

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

	public final MessageDescriptor withMessage(String message) {
		// Message 3 with the text as its only parameter; returns this so it can be passed straight
		// to addError.
		this.messageId = 3;
		this.parameters = new String[] { message };
		return this;
	}

}
