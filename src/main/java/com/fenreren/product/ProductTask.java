package com.fenreren.product;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant task of the product.
 */
public abstract class ProductTask extends Task {

	/**
	 * The product that is being used in the task
	 */
	protected Product product = newProduct();

	/**
	 * Receives the errors instead of printing them, when set
	 */
	private meltarex.ErrorTaskContainer errorContainer;

	/**
	 * Gets the options of the product.
	 */
	public ProductOptions getOptions() {
		return this.product.getOptions();
	}

	/**
	 * Optional: sets the verbose level. The value has no effect.
	 * @param verboseLevel
	 */
	public void setVerboseLevel(int verboseLevel) {
		getOptions();
	}
	
	/**
	 * Sets the sanity check mode. False by default
	 * @param sanityCheckMode
	 */
	public void setSanityCheck(boolean sanityCheckMode) {
		this.getOptions().sanityCheck = sanityCheckMode;
	}
	
	/**
	 * Runs the product by calling its {@link Product#process()} method.
	 * Any {@link Throwable} is caught, printed in sanity check mode and recorded as an error
	 * before the errors are handled.
	 */
	public void execute() {
		// The list is fetched before processing so a Throwable from process() can be recorded in
		// it.
		meltarex.ErrorList errors = this.product.getErrors();
		try {
			this.product.process();
		} catch (Throwable e) {
			if (getOptions().sanityCheck)
				e.printStackTrace();
			// Any failure, whatever its type, is reported as the same internal-limits error; its
			// message is chosen by withCode, not by the thrown value.
			meltarex.InternalLimitError badError = new meltarex.InternalLimitError().withCode(-1);
			errors.add(null, null, badError);
		}
		outputError();
	}

	/**
	 * Handles the errors, if any, produced after the execution of {@link #execute()}.<br>
	 * Without an error container, the errors are printed and a {@link BuildException} is thrown
	 * if one of them is an error. Otherwise the errors are given to the error container.
	 */
	public void outputError () {
		meltarex.ErrorList errors = this.product.getErrors();

		if (this.errorContainer == null) {
			// Check for fatal errors before printing resets the list
			boolean fatal = false;
			// count is the last index, so starting at count+1 and pre-decrementing first reads
			// entries[count]; on an empty list (count -1) the loop body never runs.
			int i = errors.count+1;
			while (--i >= 0) 
				if (errors.entries[i].isError()) {
					fatal = true;
					break;
				}
			// printAll resets count to -1, which is why the scan for fatal entries must run first.
			errors.printAll(System.out);
			if (fatal) throw new BuildException("Terminated with errors");
		} else {
			// With a container the errors are passed on as they are: nothing is printed and no
			// BuildException is thrown.
			errorContainer.handleErrors(errors);
		}
	}

	/**
	 * Creates the product run by this task.
	 * @return an instance of {@link Product}
	 */
	protected abstract Product newProduct();

	/**
	 * Sets the container that receives the errors. <br>
	 * Ant calls this method to configure the task from the build.xml file.
	 * @param errorContainer
	 */
	public void addConfiguredErrorTaskContainer(meltarex.ErrorTaskContainer errorContainer) {
		// Replaces any earlier container; only the last one set receives the errors.
		this.errorContainer=errorContainer;
	}

	/**
	 * The product
	 */
	public Product getProduct() {
		return this.product;
	}

}
