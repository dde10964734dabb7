/*
 * A single BoardStandIn server, started once on a free loopback port and run on a daemon thread,
 * answers every test, and its applications map shows what each deployment pushed. Deployments go
 * through launch, through parsed options and process with the errors printed to a buffer, through
 * a separate JVM for the help option, and through the Ant targets of example/build.xml with the
 * port given as a user property. Failures come from a missing name, a missing file, a closed port,
 * an empty application the server rejects and a socket that never answers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import com.bravetor.tool.kernel.localdeploy.socket.SocketDeployment;
import com.bravetor.tool.kernel.localdeploy.socket.SocketDeploymentBatch;

/**
 * Deployment from the command line and from Ant, against the board stand-in.
 */
public class DeploymentTest {

	private static BoardStandIn board;

	@BeforeClass
	public static void startBoard() throws IOException {
		// Port 0 lets the system choose a free port, which getPort then reports to each test.
		board = new BoardStandIn(0);
		Thread server = new Thread(() -> {
			try {
				board.serve();
			} catch (IOException e) {
				// The test JVM ends.
			}
		});
		// The accept loop never returns, so a daemon thread keeps it from holding the JVM open
		// after the tests.
		server.setDaemon(true);
		server.start();
	}

	private static File application(byte[] content) throws IOException {
		File file = File.createTempFile("application", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), content);
		return file;
	}

	private static int closedPort() throws IOException {
		// The socket is closed on return, so the port is free and a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}

	/** Runs the deployment as launch does, without ending the JVM, and returns what it prints. */
	private static String errorsOf(String... args) {
		SocketDeployment deployment = new SocketDeployment();
		// printAll returns true only when errors were recorded, so each call here must fail with
		// at least one error.
		assertTrue(deployment.getOptions().parse(args));
		deployment.process();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(deployment.getErrors().printAll(new PrintStream(out)));
		return out.toString();
	}

	@Test
	public void commandLinePushesAndStarts() throws IOException {
		byte[] content = "application bytes".getBytes();
		new SocketDeployment().launch(new String[] { "-host", "127.0.0.1", "-port", String.valueOf(board.getPort()),
				"-file", application(content).getPath(), "-name", "cli", "-storage", "true" });
		assertArrayEquals(content, board.applications.get("cli"));
	}

	@Test
	public void helpPrintsUsageAndExitsWithOne() throws Exception {
		// Help ends its JVM with status 1, so it runs in a child process with this JVM's java
		// binary and class path.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SocketDeploymentBatch.class.getName(), "-h")
				.redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(1, process.waitFor());
		// The text "Unknown version" would mean the version could not be found when the usage was
		// printed.
		assertTrue(out, out.startsWith("Socket Deployment - ") && !out.contains("Unknown version"));
		assertTrue(out, out.contains("(c) Example Vendor") && out.contains("-verbose"));
	}

	@Test
	public void failuresPrintTheirMessages() throws IOException {
		String host = "127.0.0.1", port = String.valueOf(board.getPort());
		String file = application(new byte[] { 1 }).getPath();
		// Without -name the deployment stops before the board is contacted.
		assertTrue(errorsOf("-host", host, "-port", port, "-file", file).contains("[M5] - The application name is not set."));
		assertTrue(errorsOf("-host", host, "-port", port, "-file", file + ".missing", "-name", "a")
				.contains("[M2] - Cannot open file: [" + file + ".missing"));
		assertTrue(errorsOf("-host", host, "-port", String.valueOf(closedPort()), "-file", file, "-name", "a")
				.contains("[M1] - Cannot open a connection to the board: ["));
		// The server answers an empty application with "empty application " and the name, shown
		// here as a board error.
		assertTrue(errorsOf("-host", host, "-port", port, "-file", application(new byte[0]).getPath(), "-name", "empty")
				.contains("[M3] - Board error: [empty application empty]."));
		// This socket accepts connections into its backlog but never reads or replies, so the 200
		// ms timeout fires.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(errorsOf("-host", host, "-port", String.valueOf(silent.getLocalPort()), "-file", file, "-name", "a",
					"-timeout", "200").contains("[M3] - Board error: [Board response timeout--200ms]."));
		}
	}

	private static Project example(int port) {
		Project project = new Project();
		project.init();
		// The port is set as a user property before the build file is configured, so the project
		// reads it as board.port.
		project.setUserProperty("board.port", String.valueOf(port));
		ProjectHelper.configureProject(project, new File("example/build.xml"));
		return project;
	}

	@Test
	public void antTaskDeploysAndFailsTheBuildOnErrors() throws IOException {
		example(board.getPort()).executeTarget("deploy");
		// The deploy target pushes build.xml itself under the name "example".
		assertArrayEquals(Files.readAllBytes(new File("example/build.xml").toPath()), board.applications.get("example"));
		BuildException failure = assertThrows(BuildException.class, () -> example(closedPort()).executeTarget("deploy"));
		assertEquals("Terminated with errors", failure.getMessage());
	}

	@Test
	public void errorContainerRunsItsTasksOnlyWhenTheDeploymentFails() throws IOException {
		Project deployed = example(board.getPort());
		deployed.executeTarget("deploy-or-report");
		// deploy-or-report leaves deployment.failed unset when the deployment succeeds and sets it
		// to "true" when it fails.
		assertNull(deployed.getProperty("deployment.failed"));
		Project failed = example(closedPort());
		failed.executeTarget("deploy-or-report");
		assertEquals("true", failed.getProperty("deployment.failed"));
	}
}
