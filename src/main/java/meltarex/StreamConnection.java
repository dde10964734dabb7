package meltarex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Connection over a pair of streams, exchanging frames through a {@link ToolInteraction}.
 */
public class StreamConnection implements Connection {

	private final ToolFrameChannel channel;

	/**
	 * Creates a connection from the streams of a board.
	 * @param in the stream to read from.
	 * @param out the stream to write to.
	 */
	public StreamConnection(InputStream in, OutputStream out) {
		this.channel = new ToolInteraction(in, out);
	}

	@Override
	public void writeCommand(String name) {
		// This takes the channel's write lock, which only flush releases (through endFrame). A
		// writeCommand with no later flush leaves every other writer waiting.
		channel.lockAndWriteString(name);
	}

	@Override
	public void writeArgument(String arg) {
		channel.writeString(arg);
	}

	@Override
	public void writeBoolean(boolean arg) {
		channel.writeBoolean(arg);
	}

	@Override
	public void writeStream(InputStream in) {
		channel.writeStream(in);
	}

	@Override
	public void flush() {
		channel.endFrame();
	}

	@Override
	public String readCommand() {
		// At the end of the stream this throws an EOFException even though none is declared.
		return channel.readStringOrEof();
	}

	@Override
	public String readError() throws IOException {
		return channel.readString();
	}

	@Override
	public void acknowledge() throws IOException {
		// If readArguments has already consumed the end marker, this call consumes nothing.
		channel.skipFrame();
	}

	@Override
	public List readArguments() throws IOException {
		return channel.readParameters();
	}

	@Override
	public void close() {
		channel.close();
	}

}
