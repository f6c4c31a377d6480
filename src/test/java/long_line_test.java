import org.junit.Test;

import static org.junit.Assert.assertTrue;

// A server line longer than the client's 1024-byte line buffer; in a class of its own,
// since without the mend the output window's lock would stay held for the tests after it
public class long_line_test {

	@Test
	public void a_server_line_of_over_1024_characters_is_shown_and_so_are_the_lines_after_it() throws Exception {
		client_harness h = new client_harness();
		h.start_connected();
		int rows = h.client.row;
		// 1100 characters is more than the client's 1024-byte line buffer.
		h.send("x".repeat(1100) + "\r\nafter\r\n");
		// One row for the long line and one for "after". A line left stuck would never add the
		// second row.
		client_harness.wait_for(() -> h.client.row == rows + 2);
		assertTrue(h.screen().endsWith("x".repeat(1100) + "\nafter\n"));
	}
}
