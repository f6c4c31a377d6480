/*
 * Tests trigger and triggers without any window. A trigger hits while it is armed and its pattern
 * is found anywhere in the line, and its action is split into trimmed, newline-ended commands. The
 * table answers only under the master arm, which drops once the user has been idle past a time
 * clamped to 1 to 15 minutes. trigger_file keeps each trigger's armed flag.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

// Trigger matching, the master arm and its idle disarm, and trigger_file
public class triggers_test {

	@Test
	public void a_trigger_hits_where_its_pattern_is_found_while_armed() {
		// The comma splits the action, and the spaces around each command are trimmed.
		trigger t = new trigger("orc", "orc (arrives|enters)", " kill orc ,get all");
		assertEquals("kill orc\nget all\n", t.expanded_action);
		assertTrue(t.hit("An orc enters the room"));
		// orc must be followed by arrives or enters, so "An orc leaves" misses.
		assertFalse(t.hit("An orc leaves"));
		t.disarm();
		assertFalse(t.hit("An orc enters the room"));
		// A pattern that will not compile leaves arm with no effect, and the trigger never hits.
		trigger bad = new trigger("bad", "orc(", "x");
		bad.arm();
		assertFalse(bad.is_armed());
		assertFalse(bad.hit("orc("));
	}

	@Test
	public void the_master_arm_gates_the_table_and_drops_after_the_idle_time() {
		triggers ts = new triggers();
		ts.add("a", "gem", "get gem");
		ts.add("b", "red", "look");
		// Without the master arm, hit returns null even when a trigger matches.
		assertNull(ts.hit("a red gem"));
		ts.toggle_master_arm();
		assertTrue(ts.is_armed());
		// hit returns the first matching trigger in table order: a for "a red gem", and b when
		// only red matches.
		assertSame(ts.get("a"), ts.hit("a red gem"));
		assertSame(ts.get("b"), ts.hit("a red sword"));
		assertNull(ts.hit("nothing"));

		ts.set_trigger_idle_time(2);
		// The idle time is in minutes. Activity 5 seconds short of 2 minutes ago still hits. Ten
		// seconds older puts it past the limit, so hit returns null and drops the master arm.
		ts.user_activity_timestamp = System.currentTimeMillis() - 2 * 60 * 1000 + 5000;
		assertSame(ts.get("a"), ts.hit("gem"));
		ts.user_activity_timestamp -= 10000;
		assertNull(ts.hit("gem"));
		assertFalse(ts.is_armed());
	}

	@Test
	public void idle_time_is_clamped_to_1_to_15_minutes() {
		triggers ts = new triggers();
		ts.set_trigger_idle_time(0);
		// 0 is raised to 1 minute and 20 is lowered to 15, both stored in milliseconds.
		assertEquals(60 * 1000, ts.trigger_idle_time);
		ts.set_trigger_idle_time(20);
		assertEquals(15 * 60 * 1000, ts.trigger_idle_time);
	}

	@Test
	public void trigger_file_keeps_the_armed_field_and_skips_malformed_lines() throws Exception {
		// The indented line and the line with too few fields are skipped.
		client_harness.write("trigger_file", "orc:N:An orc:kill orc\ngem:Y:gem:get gem\n bad:Y:x:y\ntwo:Y:colons\n");
		triggers ts = new triggers();
		ts.fload();
		assertEquals(2, ts.trigger_array.size());
		assertFalse(ts.get("orc").is_armed());
		assertTrue(ts.get("gem").is_armed());
		// ORC replaces orc whatever the case, and keeps its place and its N flag.
		ts.add("ORC", "An orc", "flee");
		assertEquals(2, ts.trigger_array.size());
		ts.fsave();
		assertEquals("ORC:N:An orc:flee\ngem:Y:gem:get gem\n", client_harness.read("trigger_file"));
		// A pattern that contains colons comes back whole after fsave and fload, and its action
		// stays separate.
		ts.add("hp", "(?:HP|SP): 1\\d$", "rest");
		ts.fsave();
		ts.fload();
		assertEquals("(?:HP|SP): 1\\d$", ts.get("hp").body);
		assertEquals("rest", ts.get("hp").action);
	}
}
