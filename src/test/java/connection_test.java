import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

// Connect / disconnect, server output, MIP and the log, against a MUD played by the test
public class connection_test {
	static client_harness h = new client_harness();
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		port = h.listen();
		client_harness.files("name:bob\npassword:secret\nhostname:localhost\nport:" + port + "\nlog_enabled:y\n", null, null);
		client_harness.write("logfile", "the last session\n");
		h.start();
	}

	@After
	public void disconnect() throws Exception {
		if (h.connected()) h.click('I');
		Thread.sleep(200);	// the reader thread sees the closed socket
		global.option_table.set_hostname("localhost");
		global.option_table.set_port("" + port);
	}

	@Test
	public void connect_sends_name_and_password_and_disconnects_on_I_or_when_the_server_closes() throws Exception {
		h.click('I');
		h.accept();
		assertEquals("bob", h.received());
		assertEquals("secret", h.received());
		assertTrue(h.screen().contains("::\n::Connected!!\n::\n"));
		assertTrue(h.connected());
		h.click('I');
		assertFalse(h.connected());
		assertTrue(h.screen().endsWith("::Disconnected\n::\n"));

		h.connect();
		h.peer.close();
		client_harness.wait_for(() -> h.screen().endsWith("::Connected!!\n::\n\n::\n::Disconnected\n::\n"));
		assertFalse(h.connected());
	}

	@Test
	public void a_host_that_does_not_resolve_or_a_closed_port_is_reported() throws Exception {
		global.option_table.set_hostname("no-such-host.invalid");
		h.click('I');
		assertTrue(h.screen().endsWith("::DNS Resolution Error\n::\n"));
		global.option_table.set_hostname("localhost");
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		global.option_table.set_port("" + closed.getLocalPort());
		h.click('I');
		assertTrue(h.screen().endsWith("::Socket I/O Error\n::\n"));
		assertFalse(h.connected());
	}

	@Test
	public void server_output_is_shown_in_its_colours_beeps_and_scrolls_back() throws Exception {
		Toolkit tk = mock(Toolkit.class);
		h.client.tk = tk;
		h.connect();
		h.send("\u001b[1;31mred\u001b[0m grey \u001b[32mgreen\u001b[0m\r\n");
		client_harness.wait_for(() -> h.screen().contains("{10}red{8} grey {2}green{8}\n"));
		verify(tk, never()).beep();
		h.send("ding\u0007\r\n");
		client_harness.wait_for(() -> h.screen().contains("ding\n"));
		verify(tk).beep();

		for (int i = 0; i < 60; i++) h.send("line " + i + "\r\n");
		client_harness.wait_for(() -> h.screen().contains("line 59\n"));
		boneclient c = h.client;
		int bottom = c.row;
		assertEquals(bottom, c.paint_row);
		MouseWheelListener wheel = h.oframe.getMouseWheelListeners()[0];
		h.edt(() -> wheel.mouseWheelMoved(new MouseWheelEvent(h.oframe, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3)));
		assertEquals(bottom - 3, c.paint_row);
		h.key(KeyEvent.VK_PAGE_UP);
		int page = bottom - 3 - c.paint_row;
		assertTrue(page > 0);
		h.key(KeyEvent.VK_PAGE_DOWN);
		assertEquals(bottom - 3, c.paint_row);
		h.key(KeyEvent.VK_PAGE_DOWN);
		assertEquals(bottom, c.paint_row);
		h.edt(() -> wheel.mouseWheelMoved(new MouseWheelEvent(h.oframe, MouseWheelEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1000)));
		assertEquals(0, c.paint_row);
	}

	@Test
	public void a_mip_line_is_parsed_and_not_drawn() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			h.connect();
			h.send("before\r\n#K%12345014FFFA~120~B~45~\r\nafter # sign\r\n");
			client_harness.wait_for(() -> h.screen().contains("after # sign\n"));
		} finally {
			System.setOut(stdout);
		}
		assertEquals("Have a mip code: letter: A, value = 120\nHave a mip code: letter: B, value = 45\n", out.toString());
		assertFalse(h.screen().contains("#K%"));
		assertFalse(h.screen().contains("~"));
	}

	@Test
	public void server_output_is_logged_and_the_last_log_kept() throws Exception {
		assertEquals("the last session\n", client_harness.read("logfile.backup"));
		h.connect();
		h.send("logged line\r\n");
		client_harness.wait_for(() -> h.screen().contains("logged line\n"));
		assertTrue(client_harness.read("logfile").contains("logged line\r\n"));
	}
}
