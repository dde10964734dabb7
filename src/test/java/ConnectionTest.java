/*
 * Frames are built byte by byte with DataOutputStream, each parameter a one-byte tag followed by
 * its value and each frame closed by an 'E' byte, then read back through ToolInteraction,
 * StreamConnection and DefaultConnectionManager to check how commands are dispatched, logged and
 * skipped. Other tests build a Connection and a ConnectionManager with java.lang.reflect.Proxy so
 * that an error reply arrives while the frame is still being flushed. The rest check that
 * writeStream sizes its array from available() and that skipping a truncated table ends in
 * EOFException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

import meltarex.ApplicationPusher;
import meltarex.CommandListener;
import meltarex.CommandWriter;
import meltarex.Connection;
import meltarex.ConnectionManager;
import meltarex.DefaultConnectionManager;
import meltarex.StreamConnection;
import meltarex.ToolInteraction;

/**
 * The remote-command layer: commands read from a connection and handed to their listeners.
 */
public class ConnectionTest {

	/** Writes one parameter of each tag that readParameters reads. */
	private static void writeParameters(DataOutputStream out) throws IOException {
		// The order of these seven values fixes the expected log line in
		// unknownCommandIsSkippedAndReadingGoesOn, which renders them as "text", true, 7, 8, 1.5,
		// 2.5 and byte[3].
		out.writeByte('S'); out.writeUTF("text");
		out.writeByte('Z'); out.writeBoolean(true);
		out.writeByte('I'); out.writeInt(7);
		out.writeByte('J'); out.writeLong(8);
		out.writeByte('F'); out.writeFloat(1.5f);
		out.writeByte('D'); out.writeDouble(2.5);
		// A byte array parameter is an int count followed by that many bytes, so this one is
		// logged as byte[3].
		out.writeByte('A'); out.writeInt(3); out.write(new byte[] { 1, 2, 3 });
	}

	@Test
	public void unknownCommandIsSkippedAndReadingGoesOn() throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frames);
		// No listener registers "mystery", so this first frame is the one the manager logs as not
		// managed.
		out.writeByte('S'); out.writeUTF("mystery");
		writeParameters(out);
		out.writeByte('E');
		// The listener reads nothing, so acknowledging skips each parameter, a table included.
		out.writeByte('S'); out.writeUTF("known");
		writeParameters(out);
		// After the 'T' tag comes an int, then that many bytes; frameEndingInsideATableEndsTheSkip
		// relies on the same layout.
		out.writeByte('T'); out.writeInt(2); out.write(new byte[2]); out.writeInt(0);
		out.writeByte('E');
		// This third frame has no parameters, so the latch reaches zero only if the skip of the
		// second frame, table included, stopped at its 'E'.
		out.writeByte('S'); out.writeUTF("known");
		out.writeByte('E');

		// The handler is called from the manager's reading thread while the test thread reads the
		// list at the end.
		List<String> logged = new CopyOnWriteArrayList<String>();
		Logger logger = Logger.getLogger(DefaultConnectionManager.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) { logged.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		logger.addHandler(handler);
		CountDownLatch known = new CountDownLatch(2);
		DefaultConnectionManager manager = new DefaultConnectionManager();
		manager.registerListener(new CommandListener() {
			public String[] getCommandNames() { return new String[] { "known" }; }
			public void handleCommand(Connection connection, CommandWriter writer, String command) { known.countDown(); }
		});
		try {
			// Replies written to the ByteArrayOutputStream are discarded, since only the logging
			// and the listener calls are checked.
			manager.addConnection(new StreamConnection(new ByteArrayInputStream(frames.toByteArray()), new ByteArrayOutputStream()));
			assertTrue(known.await(5, TimeUnit.SECONDS));
		} finally {
			// Loggers are shared across the JVM, so the handler is removed even on failure to keep
			// later tests from adding to this list.
			logger.removeHandler(handler);
			manager.closeAll();
		}
		// Only the unknown command is logged; its strings are quoted and its byte arrays shown by
		// length.
		assertEquals("[Command not managed: mystery(\"text\", true, 7, 8, 1.5, 2.5, byte[3])]", logged.toString());
	}

	@Test
	public void secondListenerForACommandIsRefused() {
		DefaultConnectionManager manager = new DefaultConnectionManager();
		// The first pusher registers its command names on the manager, so a second registration of
		// the same names throws.
		new ApplicationPusher(manager, 1000);
		assertThrows(IllegalStateException.class, () -> new ApplicationPusher(manager, 1000));
	}

	@Test
	public void errorReplyHandledBeforeTheWaitIsNotLost() {
		ApplicationPusher[] pusher = new ApplicationPusher[1];
		// A board whose error reply is handled as soon as the frame is flushed, before the pusher waits.
		Connection board = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, method, args) -> {
			// The proxy stands for both the connection and the writer, and the error is handled
			// inside flush, before pushApplication could start waiting for it.
			if (method.getName().equals("flush"))
				pusher[0].handleCommand((Connection) proxy, (Connection) proxy, "push_application_error");
			// Methods returning void get null, and readError supplies the message that
			// pushApplication must rethrow.
			return method.getName().equals("readError") ? "refused" : null;
		});
		ConnectionManager manager = (ConnectionManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ConnectionManager.class },
				(proxy, method, args) -> method.getName().equals("getConnections") ? List.of(board) : null);
		pusher[0] = new ApplicationPusher(manager, 1000);
		IOException error = assertThrows(IOException.class, () -> pusher[0].pushApplication("demo", false, new ByteArrayInputStream(new byte[1])));
		assertEquals("refused", error.getMessage());
	}

	@Test
	public void streamLongerThanItsAvailableCountSendsThatCount() throws IOException {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		// The input is empty because only the frame written to sent is checked.
		ToolInteraction frames = new ToolInteraction(new ByteArrayInputStream(new byte[0]), sent);
		frames.lockAndWriteString("push_application");
		// The stream holds 100 bytes but reports 10 as available, and the board reads back a
		// 10-byte array.
		frames.writeStream(new ByteArrayInputStream(new byte[100]) {
			public synchronized int available() { return 10; }
		});
		frames.endFrame();
		// A second ToolInteraction reads the written frame: the command string first, then the
		// byte array as the first remaining parameter.
		ToolInteraction board = new ToolInteraction(new ByteArrayInputStream(sent.toByteArray()), new ByteArrayOutputStream());
		assertEquals("push_application", board.readString());
		assertEquals(10, ((byte[]) board.readParameters().get(0)).length);
	}

	@Test(timeout = 5000)
	public void frameEndingInsideATableEndsTheSkip() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		// The table announces 10 bytes but only 2 follow, so skipFrame meets the end of the stream
		// inside it; the timeout catches a skip that never ends.
		out.writeByte('T'); out.writeInt(10); out.write(new byte[2]);
		ToolInteraction board = new ToolInteraction(new ByteArrayInputStream(frame.toByteArray()), new ByteArrayOutputStream());
		assertThrows(EOFException.class, board::skipFrame);
	}
}
