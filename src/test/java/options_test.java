/*
 * Tests options on its own. The first test saves every setting to option_file with fsave and reads
 * it back into a new options, then loads a file with empty, indented and extra-colon lines. The
 * second checks the clamps on font size and on the height adjustment kept for each font size.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// option_file and the clamps on the display settings
public class options_test {

	@Test
	public void option_file_round_trip() throws Exception {
		// With all null arguments, files deletes option_file and writes nothing, so options starts
		// from its defaults.
		client_harness.files(null, null, null);
		options o = new options();
		o.set_name("bob");
		o.set_password("secret");
		o.set_hostname("localhost");
		o.set_port("4000");
		o.set_trigger_disarm_timeout("7");
		o.set_font_size(14);
		o.set_height_adjustment(14, -3);
		o.log_enabled();
		o.fsave();
		options p = new options();
		assertEquals("bob", p.get_name());
		assertEquals("secret", p.get_password());
		assertEquals("localhost", p.get_hostname());
		assertEquals("4000", p.get_port());
		assertEquals("7", p.get_trigger_disarm_timeout());
		assertEquals(14, p.get_font_size());
		assertEquals(-3, p.get_height_adjustment(14));
		assertTrue(p.is_log_enabled());

		// An empty hostname or port falls back to 3k.org or 23. The indented font_size line is
		// ignored, so 14 stays. Only the first colon splits a line, so the name is a:b.
		client_harness.write("option_file", "hostname:\nport:\n font_size:4\nname:a:b\n");
		p.fload();
		assertEquals("3k.org", p.get_hostname());
		assertEquals("23", p.get_port());
		assertEquals(14, p.get_font_size());
		assertEquals("a:b", p.get_name());
	}

	@Test
	public void font_size_and_spacing_are_clamped() {
		options o = new options();
		// 13 is stored as 12, −2 as 0 and 40 as 16.
		o.set_font_size(13);
		assertEquals(12, o.get_font_size());
		o.set_font_size(-2);
		assertEquals(0, o.get_font_size());
		o.set_font_size(40);
		assertEquals(16, o.get_font_size());
		// The adjustment for each size is held between −7 and 7, and inc and dec stop at those
		// ends. Size 18 still reads 0 after inc.
		o.set_height_adjustment(3, 12);
		assertEquals(7, o.get_height_adjustment(3));
		o.inc_height_adjustment(3);
		assertEquals(7, o.get_height_adjustment(3));
		o.set_height_adjustment(3, -12);
		assertEquals(-7, o.get_height_adjustment(3));
		o.dec_height_adjustment(3);
		assertEquals(-7, o.get_height_adjustment(3));
		o.inc_height_adjustment(18);
		assertEquals(0, o.get_height_adjustment(18));
	}
}
