/*
 * Checks the helpers without a board: ErrorResult message formatting, ErrorList growth and
 * printing, identity lookup in ObjectMap, the bounds of ChunkedInputStream and the results of
 * OptionDescriptor.binarySearch.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

import meltarex.ChunkedInputStream;
import meltarex.ErrorList;
import meltarex.ErrorResult;
import meltarex.ObjectMap;
import meltarex.OptionDescriptor;

/**
 * The helpers that deployment rests on: error messages and lists, the object map, the chunked stream and the binary search.
 */
public class HelpersTest {

	@Test
	public void messageSubstitutesArgumentsAndMarksMissingOnes() {
		ErrorResult error = new ErrorResult();
		error.code = 1;
		error.args = new String[] { "refused" };
		// Code 1 selects the M1 text, and each argument goes between the brackets; with no
		// argument left the message shows ?? there.
		assertEquals("[M1] - Cannot open a connection to the board: [refused].", error.formatMessage());
		error.args = new String[0];
		assertEquals("[M1] - Cannot open a connection to the board: [??].", error.formatMessage());
	}

	@Test
	public void errorListGrowsPastTenEntriesAndEmptiesWhenPrinted() {
		ErrorList errors = new ErrorList();
		// Eleven entries, one more than ten, make the list grow.
		for (int i = 0; i < 11; i++)
			errors.add(new ErrorResult().withMessage("error " + i));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(errors.printAll(new PrintStream(out)));
		// Entries are numbered from 1, so "error 10" is printed as entry 11.
		assertTrue(out.toString().contains("11 : ERROR :\n[M3] - Board error: [error 10]."));
		// Printing empties the list, so a second printAll finds nothing and returns false.
		assertFalse(errors.printAll(new PrintStream(new ByteArrayOutputStream())));
	}

	@Test
	public void objectMapFindsKeysByIdentityAcrossRehash() {
		ObjectMap map = new ObjectMap();
		Object other = new Object();
		map.store(other, "other");
		// Equal strings share a hash code, so they fill one bucket and force the table to grow.
		String[] keys = new String[30];
		for (int i = 0; i < keys.length; i++)
			map.store(keys[i] = new String("key"), Integer.valueOf(i));
		assertEquals("other", map.lookup(other));
		for (int i = 0; i < keys.length; i++)
			assertEquals(Integer.valueOf(i), map.lookup(keys[i]));
		// An equal string that was never stored is not found.
		assertNull(map.lookup(new String("key")));
	}

	@Test
	public void chunkedStreamReadsAtMostItsCountAndCloseSkipsTheRest() throws IOException {
		InputStream source = new ByteArrayInputStream(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		InputStream chunk = new ChunkedInputStream(source, 4);
		byte[] buffer = new byte[10];
		// The buffer has room for 10 bytes, but the chunk stops after its count of 4.
		assertEquals(4, chunk.read(buffer));
		assertEquals(-1, chunk.read());
		chunk = new ChunkedInputStream(source, 3);
		// The second chunk continues where the first stopped, at byte 4.
		assertEquals(4, chunk.read());
		// Closing skips the 2 bytes left of this chunk's 3, bytes 5 and 6, so the source goes on
		// at 7.
		chunk.close();
		assertEquals(7, source.read());
	}

	@Test
	public void binarySearchPlacesValueBetweenEntries() {
		// Over indices 0 to 2 of {1, 3, 5}: 0 gives -2, 6 gives -1, 3 gives its index 1, and 4,
		// between 3 and 5, also gives 1.
		int[] sorted = { 1, 3, 5 };
		assertEquals(-2, OptionDescriptor.binarySearch(sorted, 0, 2, 0));
		assertEquals(-1, OptionDescriptor.binarySearch(sorted, 0, 2, 6));
		assertEquals(1, OptionDescriptor.binarySearch(sorted, 0, 2, 3));
		assertEquals(1, OptionDescriptor.binarySearch(sorted, 0, 2, 4));
	}
}
