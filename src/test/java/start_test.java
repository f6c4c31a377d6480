/*
 * Starts one client for the class from option, alias and trigger files written before its classes
 * load. It checks the window and its button bar, what the three files put into the windows, the
 * Help output and the display buttons. Methods run in name order, so the display test, which
 * expects font 10 with spacing 2, runs before font_size_stops, which leaves the font at 16.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Start, Help and Display: the client as `java -jar target/boneclient.jar` starts it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class start_test {
	static client_harness h = new client_harness();

	@BeforeClass
	public static void start() throws Exception {
		// font_size:10 picks the starting font and height_adjustment10:2 gives it two extra pixels
		// of row height. The trigger line is orc, armed, with its pattern and action.
		client_harness.files("name:bob\nfont_size:10\nheight_adjustment10:2\n",
				"go:n,e\n", "orc:Y:An orc arrives:kill orc\n");
		h.start();
	}

	@Test
	public void start_opens_the_window_and_reads_the_files() throws Exception {
		assertTrue(h.oframe.isVisible());
		assertEquals(" I     x-+fFOTrA?", new String(h.client.button_label));
		assertEquals(0, h.client.input_line_length);
		assertEquals("bob", h.client.opframe.name_text_field.getText());
		assertEquals("go", h.client.aframe.listModel.get(0));
		assertEquals("orc", h.client.tframe.listModel.get(0));
		// The trigger window's fields show the action of the first trigger loaded.
		assertEquals("kill orc", h.client.tframe.action_text_field.getText());
	}

	@Test
	public void help_prints_its_text() throws Exception {
		h.click('?');
		// The test waits for the last help line, then checks the first.
		client_harness.wait_for(() -> h.screen().contains("  ? - Print this output\n::------"));
		assertTrue(h.screen().contains("::------------ Bone Client Help ------------\n  I - I/O Connect"));
	}

	@Test
	public void display_buttons_change_the_font_and_spacing_and_save_them() throws Exception {
		boneclient c = h.client;
		assertEquals(10, c.current_font);
		// current_font_height is the font's base height plus the adjustment saved for that font
		// size.
		assertEquals(c.heights[10] + 2, c.current_font_height);
		// F moves from size 10 to 12 and saves the new size to option_file at once.
		h.click('F');
		assertEquals(12, c.current_font);
		assertEquals(c.widths[12], c.current_font_width);
		assertTrue(client_harness.read("option_file").contains("font_size:12\n"));
		h.click('+');
		assertEquals(c.heights[12] + 1, c.current_font_height);
		assertTrue(client_harness.read("option_file").contains("height_adjustment12:1\n"));
		// Each size keeps its own adjustment. Size 12 starts at 0, + makes it 1, and two − clicks
		// make it −1.
		h.click('-');
		h.click('-');
		assertEquals(c.heights[12] - 1, c.current_font_height);
		// Back at size 10, its saved adjustment of 2 applies again.
		h.click('f');
		assertEquals(10, c.current_font);
		assertEquals(c.heights[10] + 2, c.current_font_height);
		// x sets the current font's adjustment back to 0.
		h.click('x');
		assertEquals(c.heights[10], c.current_font_height);
		String saved = client_harness.read("option_file");
		assertTrue(saved.contains("font_size:10\n"));
		assertFalse(saved.contains("height_adjustment12:-1"));
	}

	@Test
	public void font_size_stops_at_the_smallest_and_largest_font() throws Exception {
		// Twelve clicks each way are more than enough to reach the ends, and the size stops at 0
		// and at 16.
		for (int i = 0; i < 12; i++) h.click('f');
		assertEquals(0, h.client.current_font);
		for (int i = 0; i < 12; i++) h.click('F');
		assertEquals(16, h.client.current_font);
	}
}
