package meltarex;

/**
 * Listener for a set of commands.
 */
public interface CommandListener {

	/** Get the set of commands names handled. */
	public String[] getCommandNames();
	
	/**
	 * Signal to the listener that a command is received.
	 * @param connection	the object corresponding to that connection
	 */
	public void handleCommand(Connection connection, CommandWriter writer, String command);
	
}
