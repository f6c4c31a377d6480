/*
 * Starts a client with no option_file and opens the Options window with the O button. It checks
 * that the fields show the defaults, that fsave writes the six settings typed in, and that fload
 * fills the fields back from a file written by the test.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The Options window: its six settings, fsave and fload
public class options_window_test {

	@Test
	public void options_window_saves_and_loads_its_six_settings() throws Exception {
		client_harness.files(null, null, null);
		client_harness h = new client_harness();
		h.start();
		options_frame o = h.client.opframe;
		h.click('O');
		assertTrue(o.isVisible());
		// With no option_file, the hostname field shows the default 3k.org.
		assertEquals("3k.org", o.hostname_text_field.getText());
		h.edt(() -> {
			o.name_text_field.setText("bob");
			o.password_text_field.setText("secret");
			o.trigger_disarm_timeout_text_field.setText("3");
			o.port_text_field.setText("4000");
			o.hostname_text_field.setText("localhost");
			// One click on log_button turns logging on, which is saved as log_enabled:y.
			o.log_button.doClick();
			o.fsave_button.doClick();
		});
		String saved = client_harness.read("option_file");
		// Each setting must appear as a whole line, but their order is not checked.
		for (String line : new String[] {"name:bob", "password:secret", "trigger_disarm_timeout:3", "port:4000",
				"hostname:localhost", "log_enabled:y"})
			assertTrue(saved, saved.contains(line + "\n"));

		client_harness.write("option_file", "name:alice\npassword:pw\ntrigger_disarm_timeout:9\nport:5000\nhostname:mud.example\nlog_enabled:n\n");
		h.edt(() -> o.fload_button.doClick());
		assertEquals("alice", o.name_text_field.getText());
		assertEquals("pw", new String(o.password_text_field.getPassword()));
		assertEquals("9", o.trigger_disarm_timeout_text_field.getText());
		assertEquals("5000", o.port_text_field.getText());
		assertEquals("mud.example", o.hostname_text_field.getText());
		// log_enabled:n leaves the logging toggle unselected.
		assertFalse(o.log_button.isSelected());
	}
}
