package meltarex;

/**
 * Error given by the product.
 */
public abstract class ProductError extends RuntimeException {

	public int code;
	public String[] args;

	/**
	 * Returns the formatted message.
	 * @return the formatted message.
	 */
	public final String formatMessage() {
		return format(this.code, this.args, getMessages());
	}

	public abstract String[] getMessages();

	/**
	 * Returns <code>true</code> if the error is a error.
	 * @return <code>true</code>if the error is a error.
	 */
	public boolean isError() {
		return true;
	}

	/**
	 * Returns <code>true</code>if the error is a warning.
	 * @return <code>true</code>if the error is a warning.
	 */
	public boolean isWarning() {
		return false;
	}

	/**
	 * Returns a header identifying the error.
	 * @return a header identifying the error.
	 */
	public final String prefix() {
		String errorName = null;

			 
		String errorNamePrefix = errorName ==  null ? "" :  errorName + " ";
		return errorNamePrefix + (isWarning() ? "WARNING" : "ERROR");
	}


	private static String format(
			int messageId, 
			String[] args, 
			String[] messages) 
	{
		char[] message;
		int length;
		try {
			// A message id out of range gives "--error--" instead of an exception.
			message = messages[messageId].toCharArray();
			length = message.length;
		} catch (ArrayIndexOutOfBoundsException ex) {
			return "--error--" ;
		}	

		int i = 0;
		while (i < length) {
			if (message[i] == '\\') {
				int index;
				char[] subst;
				try {
					// Only a single digit follows the backslash; anything else looks up index
					// 999999 and gets "??".
					index = Integer.parseInt(new String(new char[] {message[i + 1]}));
				} catch (NumberFormatException ex) {
					index = 999999;
				}
				try {
					// A missing argument is replaced by "??"; a null args array would throw
					// NullPointerException, which is not caught.
					subst = args[index].toCharArray();
				} catch (ArrayIndexOutOfBoundsException ex) {
					subst = new char[] {'?', '?'};
				}
				char[] arg = subst;
				int argLength = arg.length;
				char[] result;
				// The two-character placeholder is replaced by the argument text; "(\0)" with "-1"
				// becomes "(-1)".
				System.arraycopy(message, 0, result = new char[length - 2 + argLength], 0, i);
				System.arraycopy(arg, 0, result, i, argLength);
				System.arraycopy(message, i + 2, result, i + argLength, result.length - i - argLength);
				message = result;
				// Scanning resumes after the inserted text, so backslashes inside arguments are
				// not expanded.
				i += argLength;
				length = length - 2 + argLength;
			} else
				i++;
		}
		return "[M"+ messageId + "] - " +new String(message);
	}

}
