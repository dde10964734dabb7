package meltarex;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A channel exchanging frames of tagged parameters with the board.
 */
public interface ToolFrameChannel {

	/** Wait until no other thread writes a frame, then write its first parameter. */
	public void lockAndWriteString(String arg);

	/** Write a String parameter. */
	public void writeString(String arg);

	/** Write a boolean parameter. */
	public void writeBoolean(boolean arg);

	/** Write the content of a stream as a byte array parameter. */
	public void writeStream(InputStream arg);

	/** End the frame being written and free the channel for other threads. */
	public void endFrame();

	/** Read a String parameter. */
	public String readString() throws IOException;

	/** Read a String parameter, throwing an EOFException at the end of the stream. */
	public String readStringOrEof();

	/** Read the parameters up to the end of the frame. */
	public List readParameters() throws IOException;

	/** Skip the rest of the frame. */
	public void skipFrame() throws IOException;

	/** Close the channel and its streams. */
	public void close();

}
