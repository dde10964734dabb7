/*
 * Board stand-in: not the board, only a plain TCP server on the loopback address that answers the
 * deployment commands through the tool's own frames (meltarex.ToolInteraction). It keeps each pushed
 * application in memory by name and prints one line for each command it handles.
 * Run with: java -cp target/classes stubs/BoardStandIn.java PORT
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import meltarex.ToolInteraction;

public class BoardStandIn {

	/** The pushed applications, by name. */
	public final Map<String, byte[]> applications = new ConcurrentHashMap<String, byte[]>();

	private final ServerSocket server;

	public BoardStandIn(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		BoardStandIn board = new BoardStandIn(Integer.parseInt(args[0]));
		System.out.println("Board stand-in listening on " + board.server.getInetAddress().getHostAddress() + ":" + board.getPort());
		board.serve();
	}

	/** Accepts connections until the server socket is closed, each one served by its own thread. */
	public void serve() throws IOException {
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> handle(socket)).start();
		}
	}

	private void handle(Socket socket) {
		try (socket) {
			ToolInteraction frames = new ToolInteraction(socket.getInputStream(), socket.getOutputStream());
			while (true) {
				String command = frames.readStringOrEof();
				List arguments = frames.readParameters();
				String name = (String) arguments.get(0);
				String error;
				if (command.equals("push_application")) {
					byte[] application = (byte[]) arguments.get(2);
					System.out.println("push_application " + name + " storage=" + arguments.get(1) + " " + application.length + " bytes");
					if (application.length == 0) {
						error = "empty application " + name;
					} else {
						applications.put(name, application);
						error = null;
					}
				} else if (command.equals("start_application")) {
					error = applications.containsKey(name) ? null : "no application " + name;
					System.out.println("start_application " + name + (error == null ? ": started" : ": " + error));
				} else {
					System.out.println(command + ": unknown command");
					continue;
				}
				frames.lockAndWriteString(command + (error == null ? "_success" : "_error"));
				if (error != null)
					frames.writeString(error);
				frames.endFrame();
			}
		} catch (IOException e) {
			// The tool closed the connection.
		}
	}
}
