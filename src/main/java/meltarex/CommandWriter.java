package meltarex;

import java.io.InputStream;

/**
 * Sending responses back to the board, by reusing the same connection
 * object that received a command.
 */
public interface CommandWriter {

	/** Write a command. */
	public void writeCommand(String name);
	
	/** Write an argument. */
	public void writeArgument(String arg);
	
	/** Write a boolean argument. */
	public void writeBoolean(boolean arg);
	
	/** Send an input stream as an argument. */
	public void writeStream(InputStream in);
	
	/** Flush this messages and its arguments. */
	public void flush();

}
