package meltarex;

/**
 * Message definitions.
 */
public final class Messages {

	public static String[] messages;

	static {
		// Indexed by code: DeployTask uses 1, 2 and 5, withMessage uses 3. Unset slots stay
		// null.
		messages = new String[100];
		messages[1] 	= "Cannot open a connection to the board: [\\0].";
		messages[2] 	= "Cannot open file: [\\0].";
		messages[3]    = "Board error: [\\0].";
		messages[5] 	= "The application name is not set.";
	}

}
