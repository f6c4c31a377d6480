/*
 * Drives the Triggers window of one connected client, opened once with the T button. It checks
 * trigger_file after each edit, the commands an armed client sends for a matching server line, and
 * the window's test panel. After each test the master arm is turned off if it is on, and both the
 * trigger table and the window's list are emptied, so every test starts with no triggers.
 */
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The Triggers window and the master arm, against a MUD played by the test
public class trigger_window_test {
	static client_harness h = new client_harness();
	static trigger_frame t;

	@BeforeClass
	public static void start() throws Exception {
		h.start_connected();
		t = h.client.tframe;
		h.click('T');
	}

	@After
	public void clear_table() throws Exception {
		// r toggles the master arm, so it is pressed only when the arm is on. Pressing it
		// otherwise would arm the client for the next test.
		if (global.trigger_table.is_armed()) h.click('r');
		global.trigger_table.clear();
		// The list model is a Swing model, so it is cleared on the event thread.
		h.edt(() -> t.listModel.clear());
	}

	void add(String name, String body, String action, boolean armed) throws Exception {
		h.edt(() -> {
			// Clearing first resets the fields. One click on armed_rbutton then adds the trigger
			// disarmed, as the next test's trigger_file shows with N.
			t.clear_button.doClick();
			t.name_text_field.setText(name);
			t.body_text_field.setText(body);
			t.action_text_field.setText(action);
			if (!armed) t.armed_rbutton.doClick();
			t.add_button.doClick();
		});
	}

	@Test
	public void triggers_window_edits_the_table_and_an_armed_client_answers_a_matching_line() throws Exception {
		assertTrue(t.isVisible());
		// The body is a regular expression: the dot matches any letter and $ ties the match to the
		// end of the line. The comma splits the action into two commands.
		add("bell", "b.ll rings$", "say ding, smile", true);
		add("orc", "An orc", "kill orc", true);
		// Each trigger is saved as name, Y or N for armed, pattern and action, separated by
		// colons.
		assertEquals("bell:Y:b.ll rings$:say ding, smile\norc:Y:An orc:kill orc\n", client_harness.read("trigger_file"));

		h.click('r');
		assertTrue(h.screen().endsWith("::\n::Triggers Armed\n::\n"));
		// The colour codes around bell do not stop the match, so b.ll rings$ still matches "The
		// bell rings".
		h.send("The \u001b[33mbell\u001b[0m rings\r\n");
		assertEquals("say ding", h.received());
		assertEquals("smile", h.received());
		// The line after the two commands is empty, and orc does not fire.
		assertEquals("", h.received());
		h.click('r');
		assertTrue(h.screen().endsWith("::\n::Triggers Disarmed\n::\n"));

		h.select(t.list, 0);
		h.edt(() -> t.del_button.doClick());
		// Deleting bell in row 0 leaves orc in the fields, and trigger_file is rewritten at once.
		assertEquals("orc", t.name_text_field.getText());
		assertEquals("orc:Y:An orc:kill orc\n", client_harness.read("trigger_file"));
		h.edt(() -> t.clear_button.doClick());
		assertEquals("", t.name_text_field.getText() + t.body_text_field.getText() + t.action_text_field.getText());

		client_harness.write("trigger_file", "gem:Y:a gem:get gem\n");
		h.edt(() -> t.fload_button.doClick());
		// fload replaces both the table and the list with the file's one trigger.
		assertEquals(1, t.listModel.size());
		assertEquals("gem", t.listModel.get(0));

		// a trigger added again under other letter case, then its neighbour deleted by button and itself by the Delete key
		add("GEM", "a gem", "get all", true);
		add("orc", "An orc", "kill orc", true);
		// Adding GEM replaces gem in row 0 under the new letter case, and orc follows in row 1.
		assertEquals("GEM", t.listModel.get(0));
		h.select(t.list, 1);
		h.edt(() -> t.del_button.doClick());
		assertEquals("GEM", t.name_text_field.getText());
		// The list's key listener removes the selected trigger on Delete, as del_button does.
		h.edt(() -> t.key.keyPressed(new KeyEvent(t.list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(0, t.listModel.size());
		assertEquals("", client_harness.read("trigger_file"));
	}

	@Test
	public void a_trigger_added_disarmed_is_saved_as_N_does_not_fire_and_reloads_disarmed() throws Exception {
		add("orc", "An orc arrives", "kill orc", false);
		add("gem", "a gem", "get gem", true);
		assertEquals("orc:N:An orc arrives:kill orc\ngem:Y:a gem:get gem\n", client_harness.read("trigger_file"));
		assertTrue(t.armed_rbutton.isSelected());

		h.click('r');
		h.send("An orc arrives\r\nThere is a gem here\r\n");
		// Even with the master arm on, the disarmed orc trigger sends nothing, and only gem
		// answers.
		assertEquals("get gem", h.received());
		assertEquals("", h.received());

		// Reloading keeps each trigger's armed flag, which the button shows when that row is
		// selected.
		h.edt(() -> t.fload_button.doClick());
		h.select(t.list, 0);
		assertEquals("orc", t.name_text_field.getText());
		assertFalse(t.armed_rbutton.isSelected());
		h.select(t.list, 1);
		assertTrue(t.armed_rbutton.isSelected());
	}

	@Test
	public void test_panel_shows_what_the_first_matching_trigger_would_send() throws Exception {
		// The test panel is laid out in the shown window, with an input field wider than 100
		// pixels.
		assertTrue(t.test_button.isShowing());
		assertTrue(t.input_text_field.getWidth() > 100);
		add("orc", "An orc", "kill orc", true);
		add("gem", "gem", "get gem, look gem", true);
		h.edt(() -> {
			t.input_text_field.setText("A red gem");
			// Both triggers are armed, but only gem matches "A red gem". Its commands appear in
			// the panel one per line.
			t.test_button.doClick();
		});
		assertEquals("get gem\nlook gem\n", t.output_text_area.getText());
		h.edt(() -> {
			t.input_text_field.setText("A goblin");
			t.test_button.doClick();
		});
		// No trigger matches "A goblin", so the output area is left empty.
		assertEquals("", t.output_text_area.getText());
	}
}
