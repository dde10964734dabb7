/*
 * Exposes at most a fixed count of bytes from an underlying stream as a stream of their own. It
 * reports end of data once that count is used up or the source ends, and it never closes the
 * source. Closing drains the unread rest of the count, so the source is left just past the chunk.
 */
package meltarex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reader for chunked transfers (chunked input streams).
 */

public class ChunkedInputStream extends InputStream {
	
	/**
	 * Size of the buffer that close uses to drain leftover bytes; it comes from a system property
	 * and defaults to 2048.
	 */
	static final int chunkSize = Integer.getInteger("ej.rcommand.chunks.size", 2048);
	
	private final InputStream source;
	private int remaining; 
	private boolean finished;
	
	/**
	 * A count of zero or less gives a stream that is already at its end and has no source.
	 */
	public ChunkedInputStream(InputStream in, int count) {
		if (count <= 0) {
			this.finished = true;
			this.source = null;
		} else {
			this.finished = false;
			this.source = in;
			this.remaining = count;
		}
	}
	
	public ChunkedInputStream() {
		this.finished = true;
		this.source = null;
	}
	
	/**
	 * Returns the bytes still owed by the chunk, which may be more than the source can deliver
	 * without blocking.
	 */
	public int available() {
		if (finished) {
			return 0;
		} else {
			return remaining;
		}
	}
	
	public void close() throws IOException {
		if (!finished) {
			final byte[] buffer = new byte[chunkSize]; 
			while (read(buffer) != -1) {
			}
			finished = true;
		}
	}
	
	public synchronized void mark(int readlimit) {
	}
	
	public boolean markSupported() {
		return false;
	}
	
	public int read() throws IOException {
		if (finished) return -1;
		assert source != null;
		int b = source.read();
		if (--remaining == 0 || b == -1) {
			finished = true;
		}
		return b;
	}
	
	public int read(byte[] b, int off, int len) throws IOException {
		if (finished) return -1;
		assert source != null;
		// Reads are capped at remaining: asking for 4096 bytes with 100 left reads at most 100, so
		// the source is never read past the chunk.
		int count = source.read(b, off, Math.min(remaining, len)); 
		remaining -= count;
		if (remaining == 0 || count == -1) {
			finished = true;
		}
		return count;
	}
	
	public synchronized void reset() {
	}
	
	public long skip(long n) throws IOException {
		if (finished) return 0;
		assert source != null;
		// Skipping is capped the same way, so it never moves past the chunk's end.
		long count = source.skip(Math.min(remaining, n)); 
		remaining -= count;
		if (remaining == 0) {
			finished = true;
		}
		return count;
	}
}
