/*
 * Runs one connected client, started once for the class, through the input line and the Aliases
 * window, and reads each line the client sends from the test's end of the socket. The first test
 * covers editing keys, the echo, sending and the history. The second adds and deletes aliases
 * through the window's buttons and list, and checks alias_file and the commands each alias sends
 * after every change.
 */
import java.awt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Commands and aliases typed on the input line, sent to a MUD played by the test
public class commands_test {
	static client_harness h = new client_harness();

	@BeforeClass
	public static void start() throws Exception {
		h.start_connected();
	}

	@Test
	public void typed_lines_are_echoed_sent_and_kept_in_the_history() throws Exception {
		// The é is not added to the input line, as the next assertion shows.
		h.type("say hi\u00e9x");
		assertEquals("say hix", h.input_line());
		h.key(KeyEvent.VK_BACK_SPACE);
		h.key(KeyEvent.VK_ENTER);
		assertEquals("say hi", h.received());
		// Each sent line is also echoed at the end of the output window.
		assertTrue(h.screen().endsWith("say hi\n"));
		assertEquals("", h.input_line());
		h.type("look");
		h.key(KeyEvent.VK_ENTER);
		assertEquals("look", h.received());

		h.key(KeyEvent.VK_UP);
		assertEquals("look", h.input_line());
		h.key(KeyEvent.VK_UP);
		assertEquals("say hi", h.input_line());
		h.key(KeyEvent.VK_DOWN);
		assertEquals("look", h.input_line());
		h.key(KeyEvent.VK_ESCAPE);
		assertEquals("", h.input_line());
		// Enter on an empty input line still sends an empty line.
		h.key(KeyEvent.VK_ENTER);
		assertEquals("", h.received());
	}

	@Test
	public void aliases_window_adds_deletes_clears_reloads_and_expands() throws Exception {
		alias_frame a = h.client.aframe;
		h.click('A');
		assertTrue(a.isVisible());
		h.edt(() -> {
			a.name_text_field.setText("go");
			// The newline in the body area is stored as a comma, as alias_file shows.
			a.body_text_area.setText("2n\ne");
			a.add_button.doClick();
			a.name_text_field.setText("loop");
			a.body_text_area.setText("loop");
			a.add_button.doClick();
		});
		// Adding loop, whose body names itself, selects the recursive-error button.
		assertTrue(a.recursive_error_rbutton.isSelected());
		assertEquals("go:2n,e\nloop:loop\n", client_harness.read("alias_file"));

		h.type("go");
		h.key(KeyEvent.VK_ENTER);
		assertEquals("n", h.received());
		assertEquals("n", h.received());
		assertEquals("e", h.received());
		h.type("loop");
		h.key(KeyEvent.VK_ENTER);
		// A recursive alias is sent as its name alone, without expanding it.
		assertEquals("loop", h.received());

		// Selecting go in row 0 loads its body and clears the error button, since go is not
		// recursive.
		h.select(a.list, 0);
		assertEquals("2n,e", a.body_text_area.getText());
		assertFalse(a.recursive_error_rbutton.isSelected());
		h.edt(() -> a.del_button.doClick());
		// After the delete, the fields show loop, which has moved up into the deleted row.
		assertEquals("loop", a.name_text_field.getText());
		assertEquals("loop:loop\n", client_harness.read("alias_file"));
		h.edt(() -> a.clear_button.doClick());
		assertEquals("", a.name_text_field.getText() + a.body_text_area.getText());

		client_harness.write("alias_file", "kk:kill kobold\n");
		// fload replaces the whole list with the file's one alias.
		h.edt(() -> a.fload_button.doClick());
		assertEquals(1, a.listModel.size());
		assertEquals("kk", a.listModel.get(0));
		h.type("kk");
		h.key(KeyEvent.VK_ENTER);
		assertEquals("kill kobold", h.received());

		// an alias added again under other letter case, then its neighbour deleted by button and itself by the Delete key
		h.edt(() -> {
			// Adding KK replaces kk in row 0 under the new letter case, rather than adding a
			// second entry.
			a.name_text_field.setText("KK");
			a.body_text_area.setText("kill kobold");
			a.add_button.doClick();
			a.name_text_field.setText("hi");
			a.body_text_area.setText("say hi");
			a.add_button.doClick();
		});
		assertEquals("KK", a.listModel.get(0));
		h.select(a.list, 1);
		h.edt(() -> a.del_button.doClick());
		// Deleting hi in row 1 leaves KK in the fields.
		assertEquals("KK", a.name_text_field.getText());
		// The list's key listener removes the selected alias on Delete, as the delete button does.
		h.edt(() -> a.key.keyPressed(new KeyEvent(a.list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(0, a.listModel.size());
		assertEquals("", client_harness.read("alias_file"));
	}
}
