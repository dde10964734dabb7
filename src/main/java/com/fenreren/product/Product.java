package com.fenreren.product;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Abstract class representing the processing of a product.
 */
public abstract class Product {


	private String header;

	/**
	 * Product options.
	 */
	private ProductOptions options;
	{
		// This initializer runs before the constructor body, so createOptions is called on a
		// subclass whose own fields are not yet initialized.
		this.options = createOptions();
	}

	/**
	 * Errors reported by the product.
	 */
	protected meltarex.ErrorList errors;

	public Product() {
		this.errors = new meltarex.ErrorList();
		// allocates a small node tree; the result is not kept
		new Tree(1);
	}

	/** 
	 * Launches the product.
	 * @param args the command line arguments.
	 */
	public final void launch(String[] args) {
		boolean sanityCheck = false, exitCalled = false;
		// Sanity check is detected from the raw arguments before parsing, so it decides whether
		// exceptions from parsing are caught.
		for (int i = args.length; --i >= 0;)
			if (args[i].equals("-sanityCheck")  || args[i].equals("-istSpecialMode")) {
				sanityCheck = true;
				break;
			}
		if (sanityCheck)
			exitCalled = parseAndRun(args);
		else try {
			exitCalled = parseAndRun(args);
		} catch (Throwable e) {
			meltarex.ProductError error = new meltarex.InternalLimitError().withCode(-1);
			System.out.println(error.formatMessage());
			// Exits with -1 after any Throwable; a run with printed errors exits with 1 instead.
			System.exit(-1);
		}

		if (exitCalled)
			System.exit(1);
	}


	/**
	 * Creates the product options.
	 * @return the product options.
	 */
	protected abstract ProductOptions createOptions();

	/**
	 * Does the job.
	 */
	public abstract void process();


	private boolean parseAndRun(String[] args) {
		try {
			// A false result means help was requested; usage is shown and the run ends as with
			// errors.
			if (!this.options.parse(args)) {
				showUsage();
				return true;
			}
		} catch (meltarex.ProductError e) {
			// A ProductError thrown while parsing is recorded instead of propagating, and then
			// leads to usage being shown.
			this.errors.add(null, null, e);
		}

		if ( (this.errors!=null) &&
				this.errors.printAll(System.out) ) {
			//errors have occurred during parsing
			showUsage();
			return true;
		}

		process();
		boolean exit = false;
		if (this.errors!=null) {
			// printAll returns true when at least one entry is an error, so warnings alone do not
			// stop the run.
			exit = this.errors.printAll(System.out);
		}
		return exit;
	}

	private void showUsage() {
		System.out.print(loadHeader());
		System.out.println(" - " + copyrightLine());
		ProductOptions.printUsage(System.out);
	}

	private String loadHeader() {
		// The header is built once and then cached for later calls.
		if (this.header != null) return this.header;

		InputStream stream= this.getClass().getResourceAsStream("product.properties");
		String productPrintableName = null,productVersion= null;
		if (stream != null) {
			Properties props = new Properties();
			try (stream) {
				props.load(stream);
			} catch (IOException e) {
				//  Ignore  
			}
			productPrintableName= props.getProperty("product.printable.name");
			productVersion= props.getProperty("product.version");	
		}
		// Missing resource, failed load or missing key all fall back to placeholder text.
		if (productPrintableName == null) productPrintableName = "Unknown product";
		if (productVersion == null) productVersion = "Unknown version";	
		return this.header = productPrintableName + " - " + productVersion;
	}
	private String copyrightLine(){
		return "(c) Example Vendor - 2004-2014";
	}

	// Getters

	/**
	 * Gets the errors of the product.
	 * @return the errors of the product.
	 */
	public final  meltarex.ErrorList getErrors() {
		return this.errors;
	}

	/**
	 * Gets the product options.
	 * @return the product options.
	 */
	public final ProductOptions getOptions() {
		return this.options;
	}
}
