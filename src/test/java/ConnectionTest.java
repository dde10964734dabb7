import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
import meltarex.DefaultConnectionManager;
import meltarex.StreamConnection;

/**
 * The remote-command layer: commands read from a connection and handed to their listeners.
 */
public class ConnectionTest {

	/** Writes one parameter of each tag that readParameters reads. */
	private static void writeParameters(DataOutputStream out) throws IOException {
		out.writeByte('S'); out.writeUTF("text");
		out.writeByte('Z'); out.writeBoolean(true);
		out.writeByte('I'); out.writeInt(7);
		out.writeByte('J'); out.writeLong(8);
		out.writeByte('F'); out.writeFloat(1.5f);
		out.writeByte('D'); out.writeDouble(2.5);
		out.writeByte('A'); out.writeInt(3); out.write(new byte[] { 1, 2, 3 });
	}

	@Test
	public void unknownCommandIsSkippedAndReadingGoesOn() throws Exception {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frames);
		out.writeByte('S'); out.writeUTF("mystery");
		writeParameters(out);
		out.writeByte('E');
		// The listener reads nothing, so acknowledging skips each parameter, a table included.
		out.writeByte('S'); out.writeUTF("known");
		writeParameters(out);
		out.writeByte('T'); out.writeInt(2); out.write(new byte[2]); out.writeInt(0);
		out.writeByte('E');
		out.writeByte('S'); out.writeUTF("known");
		out.writeByte('E');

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
			manager.addConnection(new StreamConnection(new ByteArrayInputStream(frames.toByteArray()), new ByteArrayOutputStream()));
			assertTrue(known.await(5, TimeUnit.SECONDS));
		} finally {
			logger.removeHandler(handler);
			manager.closeAll();
		}
		assertEquals("[Command not managed: mystery(\"text\", true, 7, 8, 1.5, 2.5, byte[3])]", logged.toString());
	}

	@Test
	public void secondListenerForACommandIsRefused() {
		DefaultConnectionManager manager = new DefaultConnectionManager();
		new ApplicationPusher(manager, 1000);
		assertThrows(IllegalStateException.class, () -> new ApplicationPusher(manager, 1000));
	}
}
