package com.bravetor.tool.kernel.localdeploy.socket.ant;

import com.fenreren.product.Product;
import com.fenreren.product.ProductTask;
import com.bravetor.tool.kernel.localdeploy.socket.SocketDeployment;

/**
 * Ant task deploying an application through a socket.
 */
public class SocketDeploymentTask extends ProductTask {

	/*
	 * ANT methods
	 */

	@Override
	protected Product newProduct() {
		return new SocketDeployment();
	}

	/**
	 * Sets the deployment directory. The value is not used.
	 */
	public void setApplicationDir(String applicationDirectory) {
		// The directory value is ignored.
		getOptions();
	}

	/**
	 * Sets the deployment file.
	 * @param fileName
	 */
	public void setApplicationFile(String fileName) {
		getOptions().setFilePath(fileName);
	}

	/**
	 * Sets the name of the application.
	 * @param applicationName
	 */
	public void setApplicationName(String applicationName) {
		getOptions().setApplicationName(applicationName);
	}
	
	/**
	 * Sets the timeout to deploy to the board. (optional)
	 * @param timeout
	 */
	public void setTimeout(String timeout) {
		getOptions().setTimeout(timeout);
	}

	/**
	 * Sets the name of the host to deploy to.
	 * @param hostname
	 */
	public void setBoardHost(String hostname) {
		getOptions().setHost(hostname);
	}

	/**
	 * Sets the port to deploy to.
	 * @param port
	 */
	public void setBoardPort(String port) {
		getOptions().setPort(port);
	}
	
	/**
	 * Sets the storage flag, parsed as a boolean.
	 * @param fs
	 */
	public void setStorage(String fs) {
		// Any text other than "true", ignoring case, gives false.
		getOptions().setStorage(Boolean.valueOf(fs).booleanValue());
	}
	
	@Override
	public com.bravetor.tool.kernel.localdeploy.socket.SocketDeploymentOptions getOptions() {
		// The cast holds because newProduct always creates a SocketDeployment, whose options are
		// SocketDeploymentOptions.
		return (com.bravetor.tool.kernel.localdeploy.socket.SocketDeploymentOptions) super.getOptions();
	}

}
