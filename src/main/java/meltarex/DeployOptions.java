package meltarex;

import java.io.IOException;

/**
 * Options for the upload task.
 */
public abstract class DeployOptions extends com.fenreren.product.ProductOptions {

	/** Binary file to send. */
	private String filePath;
	
	/** Name of the application. */
	private String applicationName;
	
	private boolean storage;
	
	/** Timeout in milliseconds */
	private long timeoutMillis = Long.getLong("deploy.timeout", 60000);

	/**
	 * @see com.fenreren.product.ProductOptions#parseOption
	 */
	@Override
	public boolean parseOption(String option, String value) {
		// Superclass options are tried first, so they win over the names below.
		if (super.parseOption(option, value)) {
			return true;
		} else if (option.equals("-file")) {
			this.filePath = value;
			return true;
		} else if (option.equals("-name")) {
			this.applicationName = value;
			return true;
		} else if (option.equals("-timeout")) {
			// A non-numeric value makes Long.parseLong throw NumberFormatException.
			this.setTimeout(value);
			return true;
		} else if (option.equals("-storage")) {
			// Only "true", in any case, gives true; any other value gives false.
			this.storage = Boolean.valueOf(value).booleanValue();
			return true;
		} else {
			// Unknown options are left for the caller to report.
			return false;
		}
	}
	
	/**
	 * @param filePath the filePath to set
	 */
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the filePath
	 */
	public final String getFilePath() {
		return filePath;
	}

	/**
	 * @param applicationName the applicationName to set
	 */
	public final void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * @return the applicationName
	 */
	public final String getApplicationName() {
		return applicationName;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public final void setTimeout(String timeout) {
		this.timeoutMillis = Long.parseLong(timeout);
	}
	
	/**
	 * @return the timeout
	 */
	public final long getTimeout() {
		return timeoutMillis;
	}

	/**
	 * @return the storage
	 */
	public final boolean isStorage() {
		return storage;
	}

	/**
	 * @param storage the storage to set
	 */
	public final void setStorage(boolean storage) {
		this.storage = storage;
	}

	/**
	 * @return the application name and the file path, separated by a space
	 */
	public final String getDescription() {
		return applicationName + " " + filePath;
	}

	/** Open a connection to the board. */
	public abstract Connection openConnection() throws IOException;

}
