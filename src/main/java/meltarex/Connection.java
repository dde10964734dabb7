package meltarex;

import java.io.IOException;
import java.util.List;

/**
 * A communication channel to the board, allowing the basic operations
 * to send commands and receive responses.
 */
public interface Connection extends CommandWriter {

	/**
	 * Block until a command is received from the board and return it.
	 */
	public String readCommand();
	
	/** Read an error message from the current command that was just sent. */
	public String readError() throws IOException;
	
	/** Acknowledge the receipt of the current command. */
	public void acknowledge() throws IOException;
	
	/**
	 * Read the arguments of the current command, in a list.
	 * Stream arguments are returned as byte arrays.
	 */
	public List readArguments() throws IOException;
	
	/** Close the connection. */
	public void close();
	
}
