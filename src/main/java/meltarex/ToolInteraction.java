package meltarex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ToolInteraction implements ToolFrameChannel {

    /*
     * Constants used to represent types of arguments in data packets.
     */
    private static final byte STRING_TAG = 'S';
    private static final byte BOOLEAN_TAG = 'Z';
    private static final byte INT_TAG = 'I';
    private static final byte LONG_TAG = 'J';
    private static final byte FLOAT_TAG = 'F';
    private static final byte DOUBLE_TAG = 'D';
    private static final byte ARRAY_TAG = 'A';
    private static final byte TABLE_TAG = 'T';

    /*
     * Constants used to mark the end of a data packet. 
     */
    private static final byte FRAME_END = 'E';

    /*
     * Stream from which data can be read.
     */
    private final DataInputStream input;

    /*
     * Stream to which data can be written.
     */
    private final DataOutputStream output;

    /*
     * Flags tracking the state of the object.
     */
    private boolean closed;
    private boolean busy;
    private boolean frameEnded; // Set by readParameters when the end of a frame has been read

    /**
     * Creates a new <code>Interaction</code> object in some inactive state.
     *
     * @param _input stream to read from.
     * @param _output stream to write to.
     */
    public ToolInteraction(InputStream _input, OutputStream _output) {
        input = new DataInputStream(_input);
        output = new DataOutputStream(_output);
    }

    /*
     * Returns the Logger to be used for this subsystem.
     */
    private static Logger getLogger() {
        Logger logger = Logger.getLogger(ToolInteraction.class.getName());
        assert logger != null;
        return logger;
    }

    /*
     * Logs an IOException thrown while communicating over the streams.
     */
    private void logError(IOException ex) {
        getLogger().log(Level.SEVERE, ex.getMessage(), ex);
    }

    /*
     * Waits until no other thread is writing a frame, then writes the first
     * parameter of a new frame.
     */
    @Override
    public final void lockAndWriteString(String arg) {
        synchronized (this) {
            // Wait until the interface is free; an interrupt is kept for the caller to see.
            boolean interrupted = false;
            while (busy) {
                try {
                    wait();
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

            // Indicate that the interface is in use by another thread and then
            // enter the critical region....                
            busy = true;
        }
        // ..... Critical Region: Interface is open for writing by
        // this thread only. ....
        // ...write out the first parameter (assumed to be a String)....
        writeString(arg);
    }

    /*
     * Writes out a String parameter.
     */
    @Override
    public final void writeString(String arg) {
        try {
            output.writeByte(STRING_TAG);
            output.writeUTF(arg);
        } catch (IOException e) {
            // Write failures are only logged, and only while the interface is open; callers are
            // not told of them.
            if (!closed) {
                logError(e);
            }
        }
    }

    /*
     * Writes out a boolean parameter.
     */
    @Override
    public final void writeBoolean(boolean arg) {
        try {
            output.writeByte(BOOLEAN_TAG);
            output.writeBoolean(arg);
        } catch (IOException e) {
            if (!closed) {
                logError(e);
            }
        }
    }

    /*
     * Writes out a byte array parameter taken from a stream.
     */
    @Override
    public final void writeStream(InputStream arg) {
        try {
            output.writeByte(ARRAY_TAG);
            // The length sent is whatever available() reports, so the stream must be able to
            // report its whole remaining content at once.
            int size = arg.available();
            output.writeInt(size);

            byte[] buf = new byte[64];
            // Each read is capped at what is left of size, so the number of bytes written always
            // matches the length already sent.
            for (int count = 0; count != size;) {
                int len = arg.read(buf, 0, Math.min(buf.length, size - count));
                output.write(buf, 0, len);
                count += len;
            }
        } catch (IOException e) {
            if (!closed) {
                logError(e);
            }
        }
    }

    /*
     * Ends the frame being written and frees the interface for other threads.
     */
    @Override
    public final void endFrame() {
        try {
            // The end marker is written and flushed before the interface is freed, so the whole
            // frame reaches the stream before another thread can write.
            output.writeByte(FRAME_END);
            output.flush();
        } catch (IOException e) {
            if (!closed) {
                logError(e);
            }
        }
        // busy is cleared even when writing the end marker fails, so waiting writers are always
        // released.
        synchronized (this) {
            busy = false;
            this.notifyAll();
        }
    }

    /*
     * Reads in a String parameter.
     */
    @Override
    public final String readString() throws IOException {
        try {
            expectStringTag(STRING_TAG);
            return input.readUTF();
        } catch (IOException ex) {
            if (!closed) {
                logError(ex);
                throw ex;
            }
            // After close() a failed read returns an empty string rather than throwing.
            return "";                  // Interface was closed
        }
    }

    /*
     * Like readString, but throws an EOFException instead of returning an
     * empty String if the interface has been closed.
     */
    @Override
    public final String readStringOrEof() {
        try {
            try {
                expectStringTag(STRING_TAG);
                return input.readUTF();
            } catch (EOFException ex) {
                // End of stream is rethrown unlogged as the normal end of the conversation.
                throw ex;                   // Signal normal close
            } catch (IOException ex) {
                if (!closed) {
                    logError(ex);
                    throw ex;
                }
                // Other failures after close() are turned into EOFException so callers see one
                // kind of end.
                throw new EOFException();   // Interface closed unexpectedly
            }
        } catch (IOException ex) {
            // The method declares no checked exceptions, so rethrow unchecked.
            throw sneakyThrow(ex);
        }
    }

    /*
     * Reads in a byte array parameter.  
     */
    private byte[] readByteArray() throws IOException {
        int length;
        // A negative length is read as an empty array rather than an error.
        if ((length = input.readInt()) < 0) {
            return new byte[0];
        } else {
            try {
                // The chunk is capped at chunkSize so a large length from the stream does not
                // allocate that much up front; e.g. a length of 10 with a larger chunkSize reads
                // one 10-byte chunk.
                byte[] chunk = new byte[Math.min(length, ChunkedInputStream.chunkSize)];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(chunk.length);
                int remaining = length;
                while (remaining > 0) {
                    int n = Math.min(remaining, chunk.length);
                    input.readFully(chunk, 0, n);
                    bytes.write(chunk, 0, n);
                    remaining -= n;
                }
                return bytes.toByteArray();
            } catch (OutOfMemoryError ouch) {
                ouch.printStackTrace();
                return new byte[0];
            }
        }
    }

    /*
     * Reads a sequence of tagged parameters from the interface. A checked
     * IOException is thrown if the end of the parameter list cannot be found.
     */
    @Override
    public final List readParameters() throws IOException {
        List<Object> result = new ArrayList<Object>();
        try {
            while (true) {
                Object param;
                switch (input.readByte()) {
                    case STRING_TAG:
                        param = input.readUTF();
                        break;
                    case BOOLEAN_TAG:
                        param = Boolean.valueOf(input.readBoolean());
                        break;
                    case INT_TAG:
                        param = Integer.valueOf(input.readInt());
                        break;
                    case LONG_TAG:
                        param = Long.valueOf(input.readLong());
                        break;
                    case FLOAT_TAG:
                        param = Float.valueOf(input.readFloat());
                        break;
                    case DOUBLE_TAG:
                        param = Double.valueOf(input.readDouble());
                        break;
                    case ARRAY_TAG:
                        param = readByteArray();
                        break;
                    case FRAME_END:
                        // Records that this frame's end marker has been consumed so a following
                        // skipFrame does not skip the next frame.
                        frameEnded = true;
                        return result;
                    default:
                        // An unknown tag is fatal here, unlike skipFrame, which logs it once and
                        // keeps scanning for the end marker.
                        throw new InternalError("Invalid parameter type.");
                }
                result.add(param);
            }
        } catch (IOException e) {
            if (!closed) {
                logError(e);
                throw e;
            } else {
                // Once close() has run, a read failure is reported as end of stream and is not
                // logged.
                throw new EOFException();
            }
        }
    }

    /*
     * Skips over a frame on this interface, disposing of any parameters. A
     * checked IOException is thrown if a frame cannot be skipped (i.e., the
     * end of a parameter cannot be found).
     */
    @Override
    public final void skipFrame() throws IOException {
        // When readParameters has already consumed this frame's end marker, nothing remains to
        // skip; the flag is cleared so the next call skips a real frame.
        if (frameEnded) {
            frameEnded = false;
            return;
        }
        // Skip each parameter.
        boolean loggedBadUTFError = false;
        while (true) {
            try {
                byte tag = input.readByte();
                switch (tag) {
                    case TABLE_TAG:
                        int mapSize = input.readInt();
                        while (true) {
                            // A table is a run of int-length chunks ending with a zero length; the
                            // zero is tested before skipping so that it ends the loop instead of
                            // reading another length.
                            boolean endOfTable = mapSize == 0;
                            // skipNBytes consumes this table chunk's whole count, or throws
                            // EOFException if the stream ends first; a zero count marks the
                            // table's end.
                            input.skipNBytes(mapSize);
                            if (endOfTable) {
                                break;
                            }
                            mapSize = input.readInt();
                        }
                        break;
                    case ARRAY_TAG:
                        InputStream array = new ChunkedInputStream(input, input.readInt());
                        byte[] buffer = new byte[ChunkedInputStream.chunkSize];
                        while (array.read(buffer) != -1) {
                        }
                        break;
                    case STRING_TAG:
                        try {
                            input.readUTF();
                        } catch (UTFDataFormatException | Error e) {
                            if (!loggedBadUTFError) {
                                getLogger().severe("Invalid UTF string.");
                                loggedBadUTFError = true;
                            }
                        }
                        break;
                    case BOOLEAN_TAG:
                        input.readBoolean();
                        break;
                    case INT_TAG:
                        input.readInt();
                        break;
                    case LONG_TAG:
                        input.readLong();
                        break;
                    case FLOAT_TAG:
                        input.readFloat();
                        break;
                    case DOUBLE_TAG:
                        input.readDouble();
                        break;
                    case FRAME_END:
                        if (loggedBadUTFError) {
                            getLogger().warning("Invalid frame skipped");
                        }
                        return;
                    default:
                        // Unknown tag bytes are discarded one at a time until an end marker turns
                        // up; only the first is logged.
                        if (!loggedBadUTFError) {
                            getLogger().severe(new StringBuilder("Invalid parameter type (0x")
                                    .append(Integer.toHexString(tag & 0xff)).append(").")
                                    .toString());
                            loggedBadUTFError = true;
                        }
                }
            } catch (IOException e) {
                if (!closed) {
                    logError(e);
                    throw e;
                } else {
                    // A failure after close() ends the skip quietly instead of throwing.
                    return;
                }
            }
        }
    }

    /*
     * Closes the interface and its associated stream. Unexpectedly closing the
     * interface is not treated as an error.
     */
    @Override
    public void close() {
        // The flag is set before the streams close so failures caused by the close are treated as
        // expected and not logged.
        closed = true;
        try {
            output.close();
        } catch (IOException e) {
            // Ignored
        }
        try {
            input.close();
        } catch (IOException e) {
            // Ignored
        }
    }

    /*
     * Reads one byte from the data stream and compares it to an expected tag.
     */
    private void expectStringTag(byte expected) throws IOException {
        byte tag = input.readByte();
        if (tag != expected) {
            // A wrong tag raises an unchecked exception, which the IOException handlers in the
            // callers do not catch.
            throw new IllegalArgumentException(
                    new StringBuilder()
                    .append("Invalid parameter type: 0x")
                    .append(Integer.toHexString(tag))
                    .append(" expected 0x")
                    .append(Integer.toHexString(STRING_TAG))
                    .toString());
        }
    }

    /*
     * Throws the given exception without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so a checked exception escapes without being declared; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
