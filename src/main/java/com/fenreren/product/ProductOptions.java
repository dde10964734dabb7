package com.fenreren.product;

import java.io.PrintStream;

/**
 * Options of a product.
 */
public abstract class ProductOptions {

	/**
	 * True if the product is in sanity check mode. 
	 * <br> In sanity check mode:
	 * <br> - errors and warnings produced by the product are not caught
	 * <br> - debug aids  are set <br>
	 * <br> 
	 * <br> These behaviors are for debug purposes only.
	 */
	public boolean sanityCheck;


	/**
	 * Parses the product options provided on the command line.
	 * @param args the arguments at the command line.
	 * @return <code>true</code> if no usage is needed
	 */
	public final boolean parse(String args[]) {
		int argsLength = args.length;
		int i = 0;
		// Each argument is read once; an unknown option may consume the following argument as its
		// value.
		while (i < argsLength) {
			String option = args[i++];
			// A help option anywhere stops parsing at once, and later arguments are not read.
			if (isHelpOption(option))
				return false;
			boolean unknown = false;
			// verbose options are accepted and ignored
			if (option.equals("-verbose")) {}
			else if (option.equals("-verbosee")) {}
			else if (option.equals("-verboseee")) {}
			else if (option.equals("-verboseeee")) {}
			else if (option.equals("-verboseeeee")) {}
			else if (option.equals("-verboseeeeee")) {}
			else if (option.equals("-verboseeeeeee")) {}
			else if (option.equals("-verboseeeeeeee")) {}
			else if (option.equals("-verboseeeeeeeee")) {}
			else if (option.equals("-sanityCheck")) {this.sanityCheck = true;}
			else if (isHelpOption(option)) {System.out.print("-verbose[e....e]\n\textra messages are printed out to the console (add extra e to get more messages)\n");}
			else unknown = true;
			if (unknown) {
				// The value is consumed only when parseOption accepts the pair; otherwise the next
				// argument is parsed as an option in its own right.
				if (i < argsLength && parseOption(option, args[i]))
					i++;
			}

		}
		// Unknown options that no subclass accepts are ignored rather than reported.
		return true;
	}

	/**
	 * Parses a <code>--option value</code>
	 * @param id option id.
	 * @param value option value.
	 * @return <code>true</code>if it was an option.
	 */
	public boolean parseOption(String id, String value) {
		return false;
	}


	/**
	 * Print the usage of the product on an output stream.
	 * @param out the out stream on which of the usage can be printed.
	 */
	public static void printUsage(PrintStream out) {
		out.print("-verbose[e....e]\n\textra messages are printed out to the console (add extra e to get more messages)\n");
	}


	private static boolean isHelpOption(String arg) {
		return arg.equals("-h")||arg.equals("-help");
	}

}
