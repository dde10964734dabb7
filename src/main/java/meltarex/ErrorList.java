package meltarex;

import java.io.PrintStream;

/**
 * List of the errors reported by a product.
 */
public final class ErrorList {

	/**
	 * Entries for the errors.
	 */
	public ProductError entries[] = new ProductError[10];

	/**
	 * Entries for the sources.
	 */
	public char[][] sources = new char[10][];

	/**
	 * Entries for the names.
	 */
	public String[] names = new String[10];

	/**
	 * Index of the last entry, -1 when empty.
	 */
	public int count = -1;

	/**
	 * Count for the warnings.
	 */
	private int warningCount;

	/**
	 * count for the errors
	 */
	private int errorCount;


	/**
	 * Cache for the last source.
	 */
	private char[] lastSource;

	/**
	 * Last name in the cache.
	 */
	private String lastName;

	private ObjectMap cache = new ObjectMap();

	/**
	 * Creates a new instance of <code>ErrorList</code>.
	 */
	public ErrorList () {
		super();
		this.warningCount = 0; 
		this.errorCount = 0;
	}



	/**
	 * Adds an error.
	 * @param source source that caused the error.<code>null</code>if not available.
	 * @param sourceName name of the source.
	 * @param e the error.
	 */
	
	public final void add(char[] source, String sourceName, ProductError e) {
		try {
			// count is pre-incremented, so it always holds the index of the last entry, starting
			// from -1.
			this.entries[++this.count] = e;
		} catch (ArrayIndexOutOfBoundsException ex) {
			// When the array is full, count already equals the old length, so all existing entries
			// are copied and 100 slots are added; 10 entries grow to 110.
			System.arraycopy(
					this.entries, 
					0, 
					this.entries = new ProductError[this.count + 100], 
					0, 
					this.count);
			System.arraycopy(
					this.sources, 
					0, 
					this.sources = new char[this.entries.length][], 
					0, 
					this.count);
			System.arraycopy(
					this.names, 
					0, 
					this.names = new String[this.entries.length], 
					0, 
					this.count);
			this.entries[this.count] = e;
		}
		// The sources and names arrays are grown with entries, so they always share its length.
		this.sources[this.count] = source;
		this.names[this.count] = sourceName;
		// An entry counts either as a warning or as an error, never as both.
		if (e.isWarning()) this.warningCount++;
		else this.errorCount++;
	}

	/**
	 * Adds an error for the last source.
	 * @param e the error.
	 */
	public final void add(ProductError e) {
		add(this.lastSource, this.lastName, e);
	}

	/**
	 * Prints one situation.
	 * @param out the output stream.
	 * @param c  the error.
	 * @param index the index of the error.
	 * @param source the source that caused the error.
	 * @param sourceName the name of the source.
	 */
	public final void printEntry(
			PrintStream out, 
			ProductError c, 
			int index, 
			char[] source, 
			String sourceName) {
		out.println(index + " : " + c.prefix() + " :");
		out.println(c.formatMessage());
		out.println(excerpt(-1, -1, source, sourceName));
	}

	/**
	 * Excerpt on the source that caused the error.
	 * @param start the starting position of the error.
	 * @param end the ending position of the error, raised to start if smaller.
	 * @param source the source 
	 * @param sourceName the name of the source.
	 * @return the excerpt on the source.
	 */
    private String excerpt( int start, int end, char[] source, String sourceName)
    {
        int startLine = 0;
        // An end before start is raised to start, so the excerpt marks at least one character.
        if (end < start) end = start;
        if (source == null) {
        	if (sourceName == null) return "";
        	return "(in " + sourceName + ")";
        }
        // printEntry always passes -1, so with a source present no excerpt is printed.
        if (start < 0) return "";
        
        try {
	        int[] lineStarts = this.lineStarts(source);
	        int size = lineStarts.length;
	        if (size == 0) startLine = 0;
	        else {
	        	int startPosition = OptionDescriptor.binarySearch(lineStarts, 0, size - 1, start);
	        	// The search result is turned into the 0-based line count before start; the next
	        	// line subtracts one so that -1 means the first line.
	        	startLine = (startPosition == -2) ? 0 : ((startPosition == -1) ? (size) : (startPosition + 1));
	        }
	        startLine = startLine - 1;
	        char[] line;
	        int markStart;
	        int markEnd;
	        if (startLine == -1) {
	        	markStart = start;
	        	if (size == 0) {
	        		line = source;
	        		markEnd = end;
	        	} else {
	        		int lineEnd = lineStarts[0];
	        		System.arraycopy(source, 0, line = new char[lineEnd], 0, lineEnd);
	        		markEnd = end >= lineEnd ? lineEnd - 1 : end;
	        	}
	        } else {
	        	// Line starts hold the index of each line break, so a line begins one character
	        	// after it.
	        	int linestart = lineStarts[startLine] + 1;
	        	markStart = start - linestart;
	        	if (startLine == size - 1) {
	        		markEnd = end - linestart;
	        		int lineLength = source.length - lineStarts[size - 1] - 1;
	        		System.arraycopy(source, lineStarts[size - 1] + 1, line = new char[lineLength], 0, lineLength);
	        	} else {
	        		int lineEnd = lineStarts[startLine + 1];
	        		markEnd = (end >= lineEnd ? lineEnd - 1 : end) - linestart;
	        		System.arraycopy(source, linestart, line = new char[lineEnd - linestart], 0, lineEnd - linestart);
	        	}
	        }
	        int length = line.length;
	        // A trailing carriage return is dropped, and a mark on it is pulled back by one.
	        if (length > 0 && line[length - 1] == '\r') {
	        	int l = line.length;
	        	System.arraycopy(line, 0, line = new char[line.length - 1], 0, line.length);
	        	if (markEnd == l - 1) markEnd--;
	        }
	        char marks[] = new char[markEnd + 1];
	        for (int i = markEnd + 1;--i >= markStart;)
	            marks[i] = line[i] == '\t' ? '\t' : '^';
	        for (int i = markStart;--i >= 0;)
	            marks[i] = line[i] == '\t' ? '\t' : ' ';
 			// startLine + 2 turns the index back into a 1-based line number.
 			return "(line " + (startLine + 2) + " of " + sourceName + ")\n" + new String(line) + "\n" + new String(marks);
        } catch (ArrayIndexOutOfBoundsException ex) {
        	// Offsets outside the source give a placeholder instead of an excerpt.
        	return "(line " + (startLine + 2) + " of " + sourceName + ")\n" + "..........";
        }
    }

    private int[] lineStarts(char[] source){
    	Object cached;
    	if ((cached = this.cache.lookup(source)) != null)
    		return (int[]) cached;
    	int len = source.length;
    	// The initial guess is one break per ten characters; a source of 25 characters starts with
    	// 2 slots and grows by 500 when that runs out.
    	int starts[] = new int[(len) / 10];
    	int end = -2;
    	int startIndex = -1;
    	for (int i = startIndex;++i < len;) {
            char c;
            if ((c = source[i]) == '\n') {
                // A newline right after a carriage return overwrites the same slot, so CRLF counts
                // as a single break.
                if (end == i -1) {
                    starts[startIndex] = i;
                } else
                    try {
                        starts[++startIndex] = i;
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        System.arraycopy(starts, 0, starts = new int[startIndex + 500], 0, startIndex);
                        starts[startIndex] = i;
                    }
            } else if (c == '\r') {
            	end = i;
                try {
                    starts[++startIndex] = i;
                } catch (ArrayIndexOutOfBoundsException ex) {
                    System.arraycopy(starts, 0, starts = new int[startIndex + 500], 0, startIndex);
                    starts[startIndex] = i;
                }
            }
        }
        // The array is trimmed to the breaks found before it is cached for this source.
        System.arraycopy(starts, 0, starts = new int[startIndex + 1], 0, startIndex + 1);
        this.cache.store(source, starts);
        return starts;
    }

	/**
	 * Prints all errors.
	 * @param out the out stream.
	 * @return <code>true</code> if there are fatal errors.
	 */
	public final boolean printAll(PrintStream out) {
		boolean fatal;
		int index = 0;
		// An empty list prints nothing and reports no fatal error.
		if (this.count == -1) return false;
		{
			int c = 0;
			fatal = false;
			for (;c <= this.count;) {
				ProductError e = this.entries[c]; 
				this.printEntry(out, e, ++index, this.sources[c], this.names[c]);
				fatal |= this.entries[c++].isError();
			}
		}
		// Printing empties the list, so every entry is printed only once; the warning and error
		// counts are not reset.
		this.count = -1;//reinit
		return fatal;
	}
	
}
