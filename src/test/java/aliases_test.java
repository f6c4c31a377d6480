/*
 * Tests the alias table without any window. hit2 turns a name into newline-ended commands: commas
 * split them, a digit prefix repeats a command, and alias names inside a body expand in turn, up
 * to 25 levels deep. The last test loads alias_file with fload and saves it with fsave, and the
 * old file is kept as alias_file.backup.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Alias expansion and alias_file
public class aliases_test {

	@Test
	public void commas_split_commands_and_digit_prefixes_repeat_them() {
		aliases a = new aliases();
		a.add("go", "n, e ,s");
		assertEquals("n\ne\ns\n", a.hit2("go"));
		a.add("run", "3n,12e,0w,x");
		// 3n gives three n lines and 12e gives twelve e lines, but 0w is sent as written, so a
		// zero prefix is not a count.
		assertEquals("n\nn\nn\n" + "e\n".repeat(12) + "0w\nx\n", a.hit2("run"));
		// hit2 matches names by exact case, so Go finds nothing and returns the empty string.
		assertEquals("", a.hit2("Go"));
	}

	@Test
	public void nested_aliases_expand_and_follow_later_changes() {
		aliases a = new aliases();
		a.add("trip", "go,2home");
		a.add("go", "n,e");
		assertEquals("n\ne\nhome\nhome\n", a.hit2("trip"));
		a.add("back", "s, go");
		assertEquals("s\nn\ne\n", a.hit2("back"));
		a.add("go", "s");
		// trip is expanded when hit2 runs, not when it is added, so the new body of go shows up at
		// once.
		assertEquals("s\nhome\nhome\n", a.hit2("trip"));
		// del finds go even under the name GO. With go gone, trip's body sends go as a plain
		// command.
		assertTrue(a.del("GO"));
		assertEquals("go\nhome\nhome\n", a.hit2("trip"));
	}

	@Test
	public void nesting_deeper_than_25_is_a_recursive_error() {
		aliases a = new aliases();
		// a1 through a24 each name the next alias, so a1 reaches a25 at a depth of 25, which still
		// expands.
		for (int i = 1; i < 25; i++) a.add("a" + i, "a" + (i + 1));
		a.add("a25", "look");
		assertEquals("look\n", a.hit2("a1"));
		assertFalse(a.get_alias("a1").get_error());
		a.add("a25", "a26");
		a.add("a26", "look");
		// One more level through a26 passes the limit. a1 gives nothing and is flagged, while a2,
		// one level shorter, is not.
		assertEquals("", a.hit2("a1"));
		assertTrue(a.get_alias("a1").get_error());
		assertFalse(a.get_alias("a2").get_error());
		// An alias that names itself is flagged as soon as it is added.
		a.add("me", "smile,me");
		assertTrue(a.get_alias("me").get_error());
	}

	@Test
	public void alias_file_round_trip_skips_blank_and_indented_lines() throws Exception {
		// The blank line, the indented line and the line with no colon are all skipped. Only the
		// first colon splits a name from its body.
		client_harness.write("alias_file", "go: n,e \n\n  skipped:x\nno colon\nkk:kill:orc");
		aliases a = new aliases();
		a.fload();
		assertEquals(2, a.alias_array.size());
		assertEquals("n\ne\n", a.hit2("go"));
		// hit returns the stored body as it is, without expanding it.
		assertEquals("kill:orc", a.hit("kk"));
		a.fsave();
		// The body is saved without the spaces around n,e that the file had.
		assertEquals("go:n,e\nkk:kill:orc\n", client_harness.read("alias_file"));
		assertTrue(client_harness.read("alias_file.backup").startsWith("go: n,e \n"));
	}
}
