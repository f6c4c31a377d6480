/*
 * Drives the history ring directly. get copies the current line into the buffer and returns its
 * length, and back, forward and escape move through the lines. It also checks how myreader splits
 * a file into lines and that it reports eof for a missing file.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The input history ring, and myreader's lines
public class history_test {
	byte[] buffer = new byte[1024];

	String current(history h) {
		return new String(buffer, 0, h.get(buffer));
	}

	@Test
	public void history_walks_back_and_forward_and_stops_at_both_ends() {
		history h = new history();
		h.back();
		// back on an empty history leaves the current line empty.
		assertEquals("", current(h));
		h.add("one".getBytes(), 3);
		h.add("two".getBytes(), 3);
		h.back();
		assertEquals("two", current(h));
		h.back();
		assertEquals("one", current(h));
		h.back();
		// Going back past the oldest line gives an empty line, and forward from there returns to
		// one and then to two.
		assertEquals("", current(h));
		h.forward();
		h.forward();
		assertEquals("two", current(h));
		h.forward();
		h.forward();
		// Going forward past the newest line also gives an empty line.
		assertEquals("", current(h));
		h.back();
		h.escape();
		assertEquals("", current(h));
	}

	@Test
	public void history_keeps_the_last_127_lines() {
		history h = new history();
		for (int i = 0; i < 200; i++) h.add(("l" + i).getBytes(), ("l" + i).length());
		// Only 127 of the 200 lines are kept. 130 steps back stop at l73, the oldest one kept,
		// since 199 − 126 = 73.
		for (int i = 0; i < 130; i++) h.back();
		assertEquals("l73", current(h));
	}

	@Test
	public void myreader_returns_the_last_line_without_a_newline() throws Exception {
		client_harness.write("reader_file", "first\n\nlast");
		myreader r = new myreader("reader_file");
		assertEquals("first", new String(r.readln()));
		assertEquals("", new String(r.readln()));
		assertEquals("last", new String(r.readln()));
		// eof is true after the last line, and for a file that does not exist.
		assertTrue(r.eof());
		assertTrue(new myreader("no_such_file").eof());
	}
}
