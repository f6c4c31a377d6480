import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import javax.swing.JList;

import static org.junit.Assert.assertTrue;

// Starts the client as its main() does, in the test's working directory, and drives
// its windows with the events a user's clicks and keys make.
public class client_harness {
	boneclient client;
	Frame oframe;
	ServerSocket server;
	Socket peer;
	BufferedReader peer_in;
	OutputStream peer_out;

	// The files the client reads at start; call before the client's classes are loaded
	static void files(String option_file, String alias_file, String trigger_file) throws Exception {
		// Files and backups left by an earlier test are deleted, so a null argument below leaves
		// that file absent.
		for (String f : new String[] {"option_file", "alias_file", "trigger_file", "logfile"}) {
			new File(f).delete();
			new File(f + ".backup").delete();
		}
		write("option_file", option_file);
		write("alias_file", alias_file);
		write("trigger_file", trigger_file);
	}

	static void write(String file, String text) throws Exception {
		// A null text writes nothing, so the client starts without that file.
		if (text != null) Files.write(new File(file).toPath(), text.getBytes());
	}

	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()));
	}

	// A MUD played by the test, on this machine; its port goes into option_file
	int listen() throws Exception {
		// Port 0 takes any free port. Only this machine's loopback address is bound.
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// A client that never connects fails the test after 10 seconds instead of hanging it.
		server.setSoTimeout(10000);
		return server.getLocalPort();
	}

	void start() throws Exception {
		client = new boneclient();
		wait_for(() -> client.c != null && client.dx[16] > 0);	// painted once
		// The output window is found by its title, so a changed title leaves oframe null.
		for (Frame f : Frame.getFrames())
			if ("Bone Client (1.00)".equals(f.getTitle())) oframe = f;
	}

	// Start with a MUD played by the test as the server, and connect to it
	void start_connected() throws Exception {
		files("name:bob\npassword:secret\nhostname:localhost\nport:" + listen() + "\n", null, null);
		start();
		connect();
	}

	void accept() throws Exception {
		peer = server.accept();
		peer.setSoTimeout(10000);
		peer_in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		peer_out = peer.getOutputStream();
	}

	// Connect with the I button, and read the name and password that the client sends
	void connect() throws Exception {
		// The client's first two lines to the server are the name and then the password. Reading
		// them here leaves peer_in at the first command.
		click('I');
		accept();
		wait_for(() -> screen().contains("::Connected!!"));
		peer_in.readLine();
		peer_in.readLine();
	}

	boolean connected() {
		return (boolean) field(client.c, "connected");
	}

	void send(String text) throws Exception {
		peer_out.write(text.getBytes());
		peer_out.flush();
	}

	String received() throws Exception {
		return peer_in.readLine();
	}

	void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	// Press a button of the button bar, where soutput.paint placed it
	void click(char label) throws Exception {
		// Button i spans dx[i] to dx[i + 1]. The press goes to its middle, one pixel below ly.
		int i = new String(client.button_label).lastIndexOf(label);
		edt(() -> {
			MouseEvent e = new MouseEvent(oframe, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					(client.dx[i] + client.dx[i + 1]) / 2, client.ly + 1, 1, false, MouseEvent.BUTTON1);
			// The listeners are called on the event thread through invokeAndWait, so the click has
			// been handled when this returns.
			for (MouseListener l : oframe.getMouseListeners()) l.mousePressed(e);
		});
	}

	void type(String text) throws Exception {
		for (char ch : text.toCharArray()) {
			// AWT requires a KEY_TYPED event to carry the character and an undefined key code.
			KeyEvent e = new KeyEvent(oframe, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch);
			edt(() -> { for (KeyListener l : oframe.getKeyListeners()) l.keyTyped(e); });
		}
	}

	void key(int code) throws Exception {
		// Keys without a character, such as Enter or the arrows, come as KEY_PRESSED with
		// CHAR_UNDEFINED.
		KeyEvent e = new KeyEvent(oframe, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
		edt(() -> { for (KeyListener l : oframe.getKeyListeners()) l.keyPressed(e); });
	}

	String input_line() {
		return new String(client.input_line, 0, client.input_line_length);
	}

	// A mouse press on a row of a window's list, as a user selects it
	void select(JList list, int index) throws Exception {
		edt(() -> {
			// The press lands 2 pixels inside the row's cell, so the list selects that row.
			java.awt.Rectangle b = list.getCellBounds(index, index);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					b.x + 2, b.y + 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	// The text of the output window's rows, as soutput.paint draws them; {n} marks a change to colour n
	String screen() {
		Semaphore lock = (Semaphore) field(field(client, "sout"), "lock");
		// Holding the lock keeps rows from changing while they are read.
		lock.acquireUninterruptibly();	// as soutput.add holds it
		try {
			Object[] ditems = (Object[]) field(client, "ditems");
			StringBuilder s = new StringBuilder();
			// Only the last 1001 rows are read. drawlist has 1024 slots (r & 0x3ff) and ditems
			// 16384 (j & 0x3fff), both used as rings.
			for (int r = Math.max(0, client.row - 1000); r <= client.row; r++) {
				for (int j = client.drawlist[r & 0x3ff]; ; j++) {
					Object d = ditems[j & 0x3fff];
					// A row's items run from drawlist[r] until the first item that belongs to
					// another row.
					if ((int) field(d, "row") != (r & 0x3ff)) break;
					if ((int) field(d, "special") != 0) s.append("{" + field(d, "color") + "}");
					s.append(new String((byte[]) field(d, "text"), 0, (int) field(d, "length")));
				}
			}
			// Lines are compared with "\n" only, so the server's "\r" is dropped.
			return s.toString().replace("\r", "");
		} finally {
			lock.release();
		}
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			// The fields read this way are private to the client's classes.
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// The exception is rethrown unchecked so that field can be called inside lambdas.
			throw new RuntimeException(e);
		}
	}

	static void wait_for(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds, then fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
