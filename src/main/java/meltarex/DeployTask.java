/*
 * Deploys an application. It checks that a name is set, opens one connection from the options and
 * hands it to a new manager, whose reader thread delivers replies to the pusher and the starter.
 * It then pushes the file and starts the application, recording any failure as an ErrorResult.
 * Once created, the manager is closed on every path.
 */
package meltarex;

import com.fenreren.product.Product;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A task that uploads an application to a board.
 */
public abstract class DeployTask extends Product {

	/** Perform the upload. */
	@Override
	public final void process() {
		final DeployOptions options = (DeployOptions) getOptions();
		
		// A missing name reports code 5 before any connection is opened.
		if(options.getApplicationName() == null){
			ErrorResult error = new ErrorResult();
			error.code = 5;
			error.args = new String[0];
			errors.add(error);
			return;
		}
		ConnectionManager manager = null;
		try {
			manager = new DefaultConnectionManager();

			Connection connection;
			try {
				connection = options.openConnection();
			} catch (IOException e) {
				ErrorResult error = new ErrorResult();
				error.code = 1;
				error.args = new String[] { e.getMessage() };
				errors.add(error);
				return;
			}
			
			// Creating the pusher registers its reply listener before the connection's reader
			// thread starts.
			final ApplicationPusher pusher = new ApplicationPusher(manager, options.getTimeout());
			manager.addConnection(connection);
			
			// The file is closed after the push, even when the board reports an error.
			try (InputStream in = new FileInputStream(options.getFilePath())) {
				pusher.pushApplication(options.getApplicationName(), options.isStorage(), in);
			}
			
			final ApplicationStarter starter = new ApplicationStarter(manager, options.getTimeout());
			starter.startApplication(options.getApplicationName());
				
		} catch (FileNotFoundException e) {
			ErrorResult error = new ErrorResult();
			error.code = 2;
			error.args = new String[] { e.getMessage() };
			errors.add(error);
		} catch (IOException e) {
			errors.add(new ErrorResult().withMessage(e.getMessage()));
		} catch (ResponseTimeoutException e) {
			errors.add(new ErrorResult().withMessage("Board response timeout--" + options.getTimeout() + "ms"));
		} catch (InterruptedException e) {
			// Restores the interrupt flag; no error is recorded in this case.
			Thread.currentThread().interrupt();
		} finally {
			// Stops the reader threads and closes the connection, also after the early return when
			// no connection could be opened.
			if (manager != null) manager.closeAll();
		}
	}
	
	
}
