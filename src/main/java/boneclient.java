/*
 * Runs a Swing text client for a line-based server. A connector opens a TCP socket and runs two
 * threads: a reader that passes each received chunk to soutput.add, and a writer that drains a
 * 65536-byte ring filled by keystrokes, aliases, triggers and the login lines. soutput.add feeds
 * every byte to two table-driven state machines at once. One strips carriage returns and color
 * escapes so whole lines can be matched against triggers. The other splits text into 30-byte
 * chunks per row and turns ANSI color codes into colored chunks, and lines starting "#K%" into MIP
 * payloads parsed by a third table. paint draws the rows ending at paint_row from a 1024-row
 * drawlist over a 16384-chunk ring, plus a 17-button bar whose clicks mousePressed decodes.
 */
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * The constructor does not show this frame; the window the user sees is oframe, and the inner
 * classes share this instance's fields as display, input, color and MIP state.
 */
public class boneclient extends javax.swing.JFrame {
    /**
     * Assigned on the event thread by the constructor's queued task; its option, trigger and alias
     * tables are read by nearly every inner class.
     */
    static global globals;

    /**
     * logfile_backup and logfile_new name the previous and the current session log; they are
     * rotated once at startup.
     */
    File logfile_backup;
    File logfile_new;
    FileOutputStream logfile_fos;
    /**
     * Set from the options, then forced false if the log file cannot be opened; the reader thread
     * checks it before writing each received chunk.
     */
    boolean logging_enabled;

    /**
     * Status messages go through sout.add like server text, so they pass the same state machines;
     * the surrounding newlines put each on its own rows.
     */
    String connect_text0 = "\n::\n::Resolve Hostname...\n::\n";
    String connect_text1 = "\n::\n::Connect to Server...\n::\n";
    String connect_text2 = "\n::\n::Connected!!\n::\n";
    String connect_text_fail0 = "\n::\n::DNS Resolution Error\n::\n";
    String connect_text_fail1 = "\n::\n::Socket I/O Error\n::\n";
    String disconnect_text0 = "\n::\n::Disconnected\n::\n";

    String triggers_armed_text = "\n::\n::Triggers Armed\n::\n";
    String triggers_disarmed_text = "\n::\n::Triggers Disarmed\n::\n";

    /**
     * One line per button, matching button_label and the cases in mousePressed; printed by the
     * rightmost button, index 16.
     */
    String help_text0 = "\n::------------ Bone Client Help ------------\n";
    String help_text1 = "  I - I/O Connect/Disconnect to/from Server \n";
    String help_text2 = "  x - Reset interline spacing\n";
    String help_text3 = "  - - Decrease interline spacing by one\n";
    String help_text4 = "  + - Increase interline spacing by one\n";
    String help_text5 = "  f - Decrease font size by one\n";
    String help_text6 = "  F - Increase font size by one\n";
    String help_text7 = "  O - Open options panel\n";
    String help_text8 = "  T - Open trigger panel\n";
    String help_text9 = "  r - Toggle master trigger arm\n";
    String help_text10 = "  A - Open alias panel\n";
    String help_text11 = "  ? - Print this output\n";
    String help_text12 = "::-------------------------------------------\n";

    /**
     * All construction is queued to the event dispatch thread with invokeLater, so globals, sout
     * and c are still null when this constructor returns; only echo_enabled is set at once.
     */
    public boneclient() {
        echo_enabled= true;

		EventQueue.invokeLater (new Runnable () {
			@Override
			public void run () {
                // Must come first, because building the output frame constructs soutput, which
                // reads the font size and height adjustment from globals.option_table.
                globals= new global();
                
                line_history= new history();

                /* Options frame */
                opframe= new options_frame();
                opframe.setTitle ("Options");
                opframe.setDefaultCloseOperation (javax.swing.WindowConstants.HIDE_ON_CLOSE);
                opframe.setVisible(false);
                
                /* Create output frame */
                oframe= new output_frame();
                // Building the output frame also builds sout, which the connector and every
                // listener use; closing this frame exits the program.
                oframe.setTitle ("Bone Client (1.00)");
                oframe.setDefaultCloseOperation (javax.swing.WindowConstants.EXIT_ON_CLOSE);
                oframe.setVisible(true);

                /* Create alias frame */
                aframe= new alias_frame();
                aframe.setTitle ("Aliases");
                aframe.setDefaultCloseOperation (javax.swing.WindowConstants.HIDE_ON_CLOSE);
                aframe.setVisible(false);

                /* Create trigger frame */
                tframe= new trigger_frame();
                tframe.setTitle ("Triggers");
                tframe.setDefaultCloseOperation (javax.swing.WindowConstants.HIDE_ON_CLOSE);
                tframe.setVisible(false);
                
               // The disarm timeout is stored as a string option; Integer.parseInt throws
               // NumberFormatException if it is not a decimal number, which would stop the rest of
               // this setup.
               globals.trigger_table.set_trigger_idle_time(Integer.parseInt(globals.option_table.get_trigger_disarm_timeout()));
    
                /* Create connector */
                c= new connector();
                // The connector starts its threads at once: the reader blocks until connect
                // releases its start semaphore, the writer until a byte is queued. Only address
                // and port are copied here; the hostname that connect resolves is set when the
                // connect button is pressed.
                c.set_ip_address(globals.option_table.get_ip_address());
                    c.set_port(globals.option_table.get_port());
                    if (globals.option_table.is_log_enabled()) {
                        logging_enabled= true;
                    } else {
                        logging_enabled= false;
                    }

                // Rotation: the old backup is deleted, the last session's logfile becomes
                // logfile.backup, and a fresh logfile is opened, so these two names hold the
                // current and previous sessions.
                logfile_backup= new File("logfile.backup");
                logfile_new= new File("logfile");
                logfile_backup.delete();
                logfile_new.renameTo(logfile_backup);
                try {
                    logfile_fos= new FileOutputStream("logfile");
                } catch (IOException e) {
                    // FileOutputStream reports a file it cannot open with FileNotFoundException,
                    // an IOException; logging is then switched off so the reader never writes to
                    // the unset stream.
                    System.out.print("File: logfile \n");
                    logging_enabled= false;
                }
                
            }
        });
    
            }

/**
 * Window that hosts sout and routes key, mouse and wheel events; the listeners act on the
 * enclosing boneclient's shared fields rather than on this frame.
 */
private class output_frame extends javax.swing.JFrame {
	output_frame_key_listener key;
	output_frame_mouse_listener mouse;
	output_frame_mouse_listener2 mouse2;
	output_frame_mouse_wheel_listener mousewheel;
        
    public output_frame() {
	int i;
	int j;

        image0 = new BufferedImage(50,50, BufferedImage.TYPE_3BYTE_BGR);

	for (i=0; i<50; i++) {
	    for (j=0; j<50; j++) {
		image0.setRGB(i, j, 0x00ffff00);
	    }
	}

		/* Add Key Stroke listener */
		key= new output_frame_key_listener();
		this.addKeyListener (key);

		/* Add Mouse Motion listener */
		mouse= new output_frame_mouse_listener();
		this.addMouseMotionListener (mouse);

		/* Add Mouse listener */
		mouse2= new output_frame_mouse_listener2();
		this.addMouseListener (mouse2);

		/* Add Mouse Wheel listener */
		mousewheel= new output_frame_mouse_wheel_listener();
		this.addMouseWheelListener (mousewheel);

		this.setSize (400,400);

		// create stream output
		sout= new soutput();

		this.add (sout);
	}
}

    /**
     * Owns the socket and two long-lived threads that are started once and reused across
     * connections. Outgoing bytes go through owrite into obuffer, a ring indexed by ohead (next
     * byte to send) and otail (next free slot) under lock, with sem_ocount counting queued bytes
     * so the writer can block in oread.
     */
    private class connector {
		Socket			mud_socket;
		InputStream		is;
		OutputStream		os;
		/**
		 * Binary semaphore guarding ohead and otail so producer and consumer see both indexes
		 * change together.
		 */
		Semaphore		lock;
		byte []			input;
		byte []			output;
		Thread			reader_thread;
		Thread			writer_thread;
		reader			r;
		writer			w;
		Semaphore		reader_start_sem;
		Semaphore		writer_start_sem;
		Semaphore		sem_icount;
		Semaphore		sem_ocount;		
		int			port;
		String			ip_address;
		String			hostname;
		/**
		 * ohead == otail means empty; owrite refuses a byte when otail+1 would meet ohead, so at
		 * most 65535 bytes can be queued.
		 */
		int			ohead;
		int 			otail;
		byte []			obuffer;
		/**
		 * Read by the reader and writer loops on their own threads and written by connect and
		 * disconnect.
		 */
		boolean			connected;

        public connector() {
		sem_icount= new Semaphore(0);
		sem_ocount= new Semaphore(0);
		reader_start_sem= new Semaphore(0); 
		writer_start_sem= new Semaphore(0); 
		lock= new Semaphore(1); 
		// input receives at most 512 bytes per read; output holds the single byte the writer sends
		// each time.
		input= new byte[1024];
		output= new byte[1024];
		obuffer= new byte[65536];
		ohead= 0;	otail= 0;
		connected= false;

		r= new reader();
		reader_thread= new Thread (r);
		reader_thread.start();

		w= new writer();
		writer_thread= new Thread (w);
		writer_thread.start();
	}

	/* Public method will return whether a connection is established */
	public boolean is_connected() {
		return connected;
	}

	/**
	 * Runs on the calling thread, the event thread when the button is pressed, so the DNS lookup
	 * and the connect with its 5000 ms timeout hold up the UI until they finish. Each failure
	 * prints a status line to the output and leaves connected false.
	 */
	public void connect() {
			
		/* Don't reconnect an active connection */
		if (connected ==  true) {
			return;
		}

		InetAddress address;
		try {
			// Status lines are added before each blocking step, but the repaint they request
			// cannot run until the event thread is free.
			sout.add (connect_text0.getBytes(), connect_text0.length());
					
			// InetAddress.getByName throws UnknownHostException, an IOException, when the name
			// cannot be resolved.
			address= InetAddress.getByName (hostname);
		} catch (IOException e) {
			sout.add (connect_text_fail0.getBytes(), connect_text_fail0.length());
			return;
		}

		// The resolved numeric address is passed as a string, so InetSocketAddress parses it
		// without another lookup.
		InetSocketAddress endpoint= new InetSocketAddress (address.getHostAddress(), port);
		mud_socket= new Socket();
		
		sout.add (connect_text1.getBytes(), connect_text1.length());

		try {
			mud_socket.connect (endpoint, 5000);
		} catch (IOException e) {
			sout.add (connect_text_fail1.getBytes(), connect_text_fail1.length());
			return;
		}

		try {
			mud_socket.setKeepAlive (true);
			is= mud_socket.getInputStream();
			os= mud_socket.getOutputStream();
		} catch (IOException e) {
			System.out.print ("ERROR: input/output stream issues" + '\n');
			return;
		}

		// Both ring indexes are reset under the lock so oread and owrite never see a half-updated
		// pair.
		lock.acquireUninterruptibly();
		ohead=0;	otail= 0;
		lock.release();

		// connected must be true before the start permits are released, or the reader would find
		// it false, fall out of its inner loop and wait again.
		connected= true;
		sout.add (connect_text2.getBytes(), connect_text2.length());

		reader_start_sem.release();
		writer_start_sem.release();

		/* Automatically send name and password to establish identity */
		byte [] a;
		
		// Login: the configured name and then the password are queued, each followed by '\n'; an
		// empty option sends nothing, not even a blank line.
		a= globals.option_table.get_name().getBytes();
		if (a.length > 0) {
			for (int i=0; i<a.length; i++) {
				this.write (a[i]);
			}
			this.write ((byte)'\n');
		}

		a= globals.option_table.get_password().getBytes();
		if (a.length > 0) {
			for (int i=0; i<a.length; i++) {
				this.write (a[i]);
			}
			this.write ((byte)'\n');
		}
	}

	/**
	 * Called from the UI and also from the reader or writer after an I/O error. Closing the socket
	 * makes a read blocked in the reader throw, after which the reader's own call returns early
	 * once connected is false.
	 */
	public void disconnect() {
		/* Don't disconnect an inactive connection */
		if (connected == false) {
			return;
		}

		try {
			mud_socket.close();
		} catch (IOException e) {
			System.out.print ("ERROR: I/O error on closing socket" + '\n');
		}
		connected= false;

		sout.add (disconnect_text0.getBytes(), disconnect_text0.length());
		// The disconnect status must be repainted here because the reader thread may have stopped
		// adding text.
		sout.repaint();
	}

	public void set_port (String val) {
		// Radix 10; a non-numeric port option throws NumberFormatException.
		port= Integer.parseInt (val, 10);
	}

	public void set_ip_address (String str) {
		ip_address= str;
	}

	public void set_hostname (String str) {
		hostname= str;
	}

	/**
	 * owrite's return value is ignored, so a byte written while 65535 are already pending is lost
	 * without notice.
	 */
	public void write (byte c) {
		owrite (c);
	}

	/**
	 * Takes one start permit per connection, then reads until connected turns false, then waits
	 * for the next permit.
	 */
	private class reader  implements Runnable {

        	// thread that reads from the server input stream
        	public void run () {
			int input_count;

			while (true) {
				connector.this.reader_start_sem.acquireUninterruptibly();
	
				while(connector.this.connected) {
					try {
						input_count= connector.this.is.read (connector.this.input, 0, 512);
						// A read of -1 means the server closed the stream; disconnect clears
						// connected, so continue ends the inner loop.
						if (input_count < 0) {
							connector.this.disconnect();
							continue;
						}
						if (input_count == 0) {
							connector.this.disconnect();
							continue;
						}
						// Received bytes are logged before display and flushed each time, so the
						// file is current after every chunk.
						if (logging_enabled) {
							logfile_fos.write (connector.this.input, 0, input_count);
							logfile_fos.flush();
						}

						// sout.add takes soutput's lock, so this call is serialized with status
						// and echo text added from the event thread.
						sout.add (connector.this.input, input_count);
					} catch (IOException e) {
						connector.this.disconnect();
					}
				}
	
			}
        	}
    }

    /**
     * Sends one byte per write call. oread blocks until a byte is queued; if the connection is
     * down when it arrives, the byte has already left the ring and is dropped.
     */
    private class writer  implements Runnable {
        
        	// thread that sends buffered output to the server
        	public void run () {
			while(true) {
				connector.this.output[0]= oread();
	
				if (connected) {
					try {
						os.write (connector.this.output, 0, 1);
					} catch (IOException e) { System.out.print ("Error: writer IOException" + '\n'); connector.this.disconnect(); }
				}
			}
        	}    
    }

	/**
	 * Consumer side of the ring: the sem_ocount permit is taken before the lock, so the writer
	 * never holds the lock while waiting. The index wraps with & 0xffff, which works because the
	 * buffer is exactly 65536 bytes.
	 */
	private byte oread() {
		sem_ocount.acquireUninterruptibly();
		lock.acquireUninterruptibly();
		byte c= obuffer[ohead];
		ohead++;
		ohead &= 0xffff;
		lock.release();
		return c;	
	}

	/**
	 * Producer side. Example: ohead=5 and otail=4 gives (4+1)&0xffff == 5, so the ring is full and
	 * 0 is returned. Otherwise the byte is stored, a permit is released and otail advances,
	 * wrapping 65535 to 0; releasing before advancing is harmless because oread must also take the
	 * lock.
	 */
	private int owrite (byte c) {
		lock.acquireUninterruptibly();
		if (((otail+1) & 0xffff) == ohead) {
			lock.release();
			return 0;
		}

		obuffer[otail]= c;
		sem_ocount.release();
		otail++;
		otail &= 0xffff;
		lock.release();

		return 1;
	}
    }

/*
* Main stream output for the client handles output of the MUD inputlinue
* output of the active keystroke buffer as well as the status bars
*/
    private class soutput extends javax.swing.JComponent {

	/**
	 * Serializes add between the reader thread and the event thread.
	 */
	Semaphore lock;

        /**
         * Builds all lookup tables once; it reads globals.option_table, so globals must exist
         * before the output frame is built.
         */
        public soutput() {
		mip_data= new byte [1024];
		lock= new Semaphore (1);

		/*
		 * Create logical array that determines if a character is a 
		 * legal client input character. Some have special treatment
		 * otherwise, characters are added linearly
		 */
		legal_input= new boolean [256];
		for (int i=0; i<256; i++) {
			legal_input[i]= false;
		}

		/* Printable ascii characters are legal stream input 
		 * 32 (space) to 126 (tilde) perhaps 127 (delete) could
		 * be included 
		 */
	
		for (int i=32; i<127; i++) {
			// Only 32..126 pass, so keyTyped ignores control characters such as Enter and
			// Backspace, which keyPressed handles by key code instead.
			legal_input[i]= true;
		}

		/* Button labels */	
		button_label= new byte [17];

		// Entry i labels button i from the left; blank entries are buttons with no label.
		button_label[0]= ' ';
		button_label[1]= 'I';
		button_label[2]= ' ';
		button_label[3]= ' ';
		button_label[4]= ' ';
		button_label[5]= ' ';
		button_label[6]= ' ';
		button_label[7]= 'x';
		button_label[8]= '-';
		button_label[9]= '+';
		button_label[10]= 'f';
		button_label[11]= 'F';
		button_label[12]= 'O';
		button_label[13]= 'T';
		button_label[14]= 'r';
		button_label[15]= 'A';
		button_label[16]= '?';

		/* Initialize input line buffer */
		input_line= new byte [1024];
		// Same size as input_line; keyTyped caps input at 1023 bytes so the echo copy always has
		// room for its trailing '\n'.
		echo_input_line= new byte [1024];

		/* Initialize Fonts for stream output */
		courier= new Font ("Courier", Font.PLAIN, 18);
		courier_bold= new Font ("Courier", Font.BOLD, 18);

                    // Courier from 10 to 18 points, plain at even indexes and bold at the odd
                    // index after it; the f and F buttons step by 2, keeping the weight.
                    fonts= new Font [18];
                    fonts[0]= new Font ("Courier", Font.PLAIN, 10);
                    fonts[1]= new Font ("Courier", Font.BOLD, 10);
                    fonts[2]= new Font ("Courier", Font.PLAIN, 11);
                    fonts[3]= new Font ("Courier", Font.BOLD, 11);
                    fonts[4]= new Font ("Courier", Font.PLAIN, 12);
                    fonts[5]= new Font ("Courier", Font.BOLD, 12);
                    fonts[6]= new Font ("Courier", Font.PLAIN, 13);
                    fonts[7]= new Font ("Courier", Font.BOLD, 13);
                    fonts[8]= new Font ("Courier", Font.PLAIN, 14);
                    fonts[9]= new Font ("Courier", Font.BOLD, 14);
                    fonts[10]= new Font ("Courier", Font.PLAIN, 15);
                    fonts[11]= new Font ("Courier", Font.BOLD, 15);
                    fonts[12]= new Font ("Courier", Font.PLAIN, 16);
                    fonts[13]= new Font ("Courier", Font.BOLD, 16);
                    fonts[14]= new Font ("Courier", Font.PLAIN, 17);
                    fonts[15]= new Font ("Courier", Font.BOLD, 17);
                    fonts[16]= new Font ("Courier", Font.PLAIN, 18);
                    fonts[17]= new Font ("Courier", Font.BOLD, 18);


                    current_font=16;
                    current_font=0;
                    current_font= 8;
                    // Only this last assignment takes effect; the stored option indexes fonts, fm,
                    // widths and heights, so it must lie in 0..17.
                    current_font= globals.option_table.get_font_size();

            fm= new FontMetrics[18];
            fm[0]= getFontMetrics (fonts[0]);
            fm[1]= getFontMetrics (fonts[1]);
            fm[2]= getFontMetrics (fonts[2]);
            fm[3]= getFontMetrics (fonts[3]);
            fm[4]= getFontMetrics (fonts[4]);
            fm[5]= getFontMetrics (fonts[5]);
            fm[6]= getFontMetrics (fonts[6]);
            fm[7]= getFontMetrics (fonts[7]);
            fm[8]= getFontMetrics (fonts[8]);
            fm[9]= getFontMetrics (fonts[9]);
            fm[10]= getFontMetrics (fonts[10]);
            fm[11]= getFontMetrics (fonts[11]);
            fm[12]= getFontMetrics (fonts[12]);
            fm[13]= getFontMetrics (fonts[13]);
            fm[14]= getFontMetrics (fonts[14]);
            fm[15]= getFontMetrics (fonts[15]);
            fm[16]= getFontMetrics (fonts[16]);
            fm[17]= getFontMetrics (fonts[17]);

            widths=new int [18];
            // Width of a space; with a monospaced font every character advances by this much,
            // which paint relies on to place chunks by column.
            for (int j=0; j<18; j++) { widths[j]= fm[j].charWidth(' '); }
            current_font_width= widths[current_font];

            heights=new int [18];
            for (int j=0; j<18; j++) { heights[j]= fm[j].getHeight(); }
            // Line height is the font's height plus a per-font adjustment from the options, which
            // the x, - and + buttons change.
            current_font_height= heights[current_font] + globals.option_table.get_height_adjustment(current_font);
        
        /* Initialize row and column values; these are used in composing output */
		row= 0;
		column= 0;
		cstart= column;

		/* Finite State Machine for constructing lines that will be displayed */
		sm= new byte [64][256];

        // Display state machine, indexed by state and input byte. Unset entries are 0, so an
        // unexpected byte returns to plain text and is itself shown. States: 0 text, 1 just after
        // '\n', 2 after ESC, 3 after ESC '[', 16-21 collect digits into d0..d3, 22-27 end a color
        // sequence at 'm', 28 a bell, 32-45 a MIP header and its payload.
        for (int j=0; j<64; j++) {
            for (int k=0; k<256; k++) {
                sm[j][k]= 0;
            }
        }

        // Printable part of the current line for trigger matching; it grows on demand in add.
        stripped_line= new byte [1024];
        stripped_line_offset= 0;

		sm[0][(byte)'\n']= 1;
		sm[0][(byte)0x1b]= 2;
		sm[0][(byte)'\07']= 28;	// dispatch beep

		sm[1][(byte)'\n']= 1;
		sm[1][(byte)0x1b]= 2;
		// '#' starts a MIP header only directly after a newline; anywhere else it is ordinary
		// text.
		sm[1][(byte)'#']= 32;	// MIP line

		sm[2][(byte)'[']= 3;

		// First parameter digit, stored in d0.
		sm[3][(byte)'0']= 16;
		sm[3][(byte)'1']= 16;
		sm[3][(byte)'2']= 16;
		sm[3][(byte)'3']= 16;
		sm[3][(byte)'4']= 16;
		sm[3][(byte)'5']= 16;
		sm[3][(byte)'6']= 16;
		sm[3][(byte)'7']= 16;
		sm[3][(byte)'8']= 16;
		sm[3][(byte)'9']= 16;
		
		// Traces: ESC [ 0 m goes 2, 3, 16, 22; ESC [ 3 1 m goes 16, 17, 23; ESC [ 1 ; 3 1 m goes
		// 16, 4, 18, 19, 25; ESC [ 3 1 ; 1 m goes 16, 17, 5, 20, 26.
		sm[16][(byte)'m']= 22;
		sm[16][(byte)';']= 4;

		sm[16][(byte)'0']= 17;
		sm[16][(byte)'1']= 17;
		sm[16][(byte)'2']= 17;
		sm[16][(byte)'3']= 17;
		sm[16][(byte)'4']= 17;
		sm[16][(byte)'5']= 17;
		sm[16][(byte)'6']= 17;
		sm[16][(byte)'7']= 17;
		sm[16][(byte)'8']= 17;
		sm[16][(byte)'9']= 17;

		sm[17][(byte)'m']= 23;
		sm[17][(byte)';']= 5;

		// Second parameter after a one-digit first parameter; its digits go to d2 and d3 via
		// states 18 and 19.
		sm[4][(byte)'0']= 18;
		sm[4][(byte)'1']= 18;
		sm[4][(byte)'2']= 18;
		sm[4][(byte)'3']= 18;
		sm[4][(byte)'4']= 18;
		sm[4][(byte)'5']= 18;
		sm[4][(byte)'6']= 18;
		sm[4][(byte)'7']= 18;
		sm[4][(byte)'8']= 18;
		sm[4][(byte)'9']= 18;

		sm[18][(byte)'m']= 24;

		sm[18][(byte)'0']= 19;
		sm[18][(byte)'1']= 19;
		sm[18][(byte)'2']= 19;
		sm[18][(byte)'3']= 19;
		sm[18][(byte)'4']= 19;
		sm[18][(byte)'5']= 19;
		sm[18][(byte)'6']= 19;
		sm[18][(byte)'7']= 19;
		sm[18][(byte)'8']= 19;
		sm[18][(byte)'9']= 19;

		sm[19][(byte)'m']= 25;

		// Second parameter after a two-digit first parameter; its digits go to d2 and d3 via
		// states 20 and 21.
		sm[5][(byte)'0']= 20;
		sm[5][(byte)'1']= 20;
		sm[5][(byte)'2']= 20;
		sm[5][(byte)'3']= 20;
		sm[5][(byte)'4']= 20;
		sm[5][(byte)'5']= 20;
		sm[5][(byte)'6']= 20;
		sm[5][(byte)'7']= 20;
		sm[5][(byte)'8']= 20;
		sm[5][(byte)'9']= 20;

		sm[20][(byte)'m']= 26;

		sm[20][(byte)'0']= 21;
		sm[20][(byte)'1']= 21;
		sm[20][(byte)'2']= 21;
		sm[20][(byte)'3']= 21;
		sm[20][(byte) '4']= 21;
		sm[20][(byte) '5']= 21;
		sm[20][(byte) '6']= 21;
		sm[20][(byte) '7']= 21;
		sm[20][(byte)'8']= 21;
		sm[20][(byte) '9']= 21;

		sm[21][(byte)'m']= 27;

		// After the closing 'm', another ESC starts a new sequence at once; any other byte falls
		// back to state 0 and is shown.
		sm[22][(byte) 0x1b]= 2;
		sm[23][(byte) 0x1b]= 2;
		sm[24][(byte) 0x1b]= 2;
		sm[25][(byte) 0x1b]= 2;
		sm[26][(byte) 0x1b]= 2;
		sm[27][(byte) 0x1b]= 2;

		sm[28][(byte)'\n']= 1;
		sm[28][(byte)0x1b]= 2;

		// MIP header: "#K%", then eight digits in states 35 to 42, of which add uses only the last
		// three as a length, then three letters in states 43 to 45.
		sm[32][(byte) 'K']= 33;
		sm[33][(byte) '%']= 34;
		sm[34][(byte) '0']= 35;
		sm[34][(byte) '1']= 35;
		sm[34][(byte) '2']= 35;
		sm[34][(byte) '3']= 35;
		sm[34][(byte) '4']= 35;
		sm[34][(byte) '5']= 35;
		sm[34][(byte) '6']= 35;
		sm[34][(byte) '7']= 35;
		sm[34][(byte) '8']= 35;
		sm[34][(byte) '9']= 35;

		sm[35][(byte) '0']= 36;
		sm[35][(byte) '1']= 36;
		sm[35][(byte) '2']= 36;
		sm[35][(byte) '3']= 36;
		sm[35][(byte) '4']= 36;
		sm[35][(byte) '5']= 36;
		sm[35][(byte) '6']= 36;
		sm[35][(byte) '7']= 36;
		sm[35][(byte) '8']= 36;
		sm[35][(byte) '9']= 36;

		sm[36][(byte) '0']= 37;
		sm[36][(byte) '1']= 37;
		sm[36][(byte) '2']= 37;
		sm[36][(byte) '3']= 37;
		sm[36][(byte) '4']= 37;
		sm[36][(byte) '5']= 37;
		sm[36][(byte) '6']= 37;
		sm[36][(byte) '7']= 37;
		sm[36][(byte) '8']= 37;
		sm[36][(byte) '9']= 37;

		sm[37][(byte) '0']= 38;
		sm[37][(byte) '1']= 38;
		sm[37][(byte) '2']= 38;
		sm[37][(byte) '3']= 38;
		sm[37][(byte) '4']= 38;
		sm[37][(byte) '5']= 38;
		sm[37][(byte) '6']= 38;
		sm[37][(byte) '7']= 38;
		sm[37][(byte) '8']= 38;
		sm[37][(byte) '9']= 38;

		sm[38][(byte) '0']= 39;
		sm[38][(byte) '1']= 39;
		sm[38][(byte) '2']= 39;
		sm[38][(byte) '3']= 39;
		sm[38][(byte) '4']= 39;
		sm[38][(byte) '5']= 39;
		sm[38][(byte) '6']= 39;
		sm[38][(byte) '7']= 39;
		sm[38][(byte) '8']= 39;
		sm[38][(byte) '9']= 39;

		sm[39][(byte) '0']= 40;
		sm[39][(byte) '1']= 40;
		sm[39][(byte) '2']= 40;
		sm[39][(byte) '3']= 40;
		sm[39][(byte) '4']= 40;
		sm[39][(byte) '5']= 40;
		sm[39][(byte) '6']= 40;
		sm[39][(byte) '7']= 40;
		sm[39][(byte) '8']= 40;
		sm[39][(byte) '9']= 40;

		sm[40][(byte) '0']= 41;
		sm[40][(byte) '1']= 41;
		sm[40][(byte) '2']= 41;
		sm[40][(byte) '3']= 41;
		sm[40][(byte) '4']= 41;
		sm[40][(byte) '5']= 41;
		sm[40][(byte) '6']= 41;
		sm[40][(byte) '7']= 41;
		sm[40][(byte) '8']= 41;
		sm[40][(byte) '9']= 41;

		sm[41][(byte) '0']= 42;
		sm[41][(byte) '1']= 42;
		sm[41][(byte) '2']= 42;
		sm[41][(byte) '3']= 42;
		sm[41][(byte) '4']= 42;
		sm[41][(byte) '5']= 42;
		sm[41][(byte) '6']= 42;
		sm[41][(byte) '7']= 42;
		sm[41][(byte) '8']= 42;
		sm[41][(byte) '9']= 42;

		// Only A-F are accepted here, not 0-9, so the three letters can only form a code from
		// 0xAAA to 0xFFF.
		sm[42][(byte) 'A']= 43;
		sm[42][(byte) 'B']= 43;
		sm[42][(byte) 'C']= 43;
		sm[42][(byte) 'D']= 43;
		sm[42][(byte) 'E']= 43;
		sm[42][(byte) 'F']= 43;

		sm[43][(byte) 'A']= 44;
		sm[43][(byte) 'B']= 44;
		sm[43][(byte) 'C']= 44;
		sm[43][(byte) 'D']= 44;
		sm[43][(byte) 'E']= 44;
		sm[43][(byte) 'F']= 44;

		sm[44][(byte) 'A']= 45;
		sm[44][(byte) 'B']= 45;
		sm[44][(byte) 'C']= 45;
		sm[44][(byte) 'D']= 45;
		sm[44][(byte) 'E']= 45;
		sm[44][(byte) 'F']= 45;
		
		// State 45 absorbs every byte; add leaves it only by setting character_state back to 0
		// once count payload bytes are stored.
		for (int j=0; j<256; j++) {
			sm[45][j]= 45;
		}
		
		/* current state variable used for state machine */
		character_state= 0;

		/* End - Finite State Machine for lines that will be displayed */

		/* Construct the mip code state machine */
		msm= new byte [16][256];
        
		// MIP payload grammar. Every entry defaults to 6, which has no exit, so one bad byte makes
		// process_mip ignore the rest of the payload. A letter A-H or L takes '~' and an optional
		// decimal number ended by '~' or NUL; I, J, K or M takes '~' and free text ended the same
		// way.
		for (int j=0; j<16; j++) {
			for (int k=0; k<256; k++) {
				msm[j][k]= 6;
			}
		}

		/* state 0 - expect code letter */
		msm[0][(byte)'A']= 1; msm[0][(byte)'B']= 1;
		msm[0][(byte)'C']= 1; msm[0][(byte)'D']= 1;
		msm[0][(byte)'E']= 1; msm[0][(byte)'F']= 1;
		msm[0][(byte)'G']= 1; msm[0][(byte)'H']= 1;
		msm[0][(byte)'I']= 4; msm[0][(byte)'J']= 4;
		msm[0][(byte)'K']= 4; msm[0][(byte)'L']= 1;
		msm[0][(byte)'M']= 4;

		/* state 1 - letter read, expect '~' */
		msm[1][(byte)'~']= 2;

		msm[2][(byte)'0']= 3; msm[2][(byte)'1']= 3;
		msm[2][(byte)'2']= 3; msm[2][(byte)'3']= 3;
		msm[2][(byte)'4']= 3; msm[2][(byte)'5']= 3;
		msm[2][(byte)'6']= 3; msm[2][(byte)'7']= 3;
		msm[2][(byte)'8']= 3; msm[2][(byte)'9']= 3;

		msm[2][(byte)'~']=0; msm[2][(byte)'\0']= 0;

		msm[3][(byte)'0']= 3; msm[3][(byte)'1']= 3;
		msm[3][(byte)'2']= 3; msm[3][(byte)'3']= 3;
		msm[3][(byte)'4']= 3; msm[3][(byte)'5']= 3;
		msm[3][(byte)'6']= 3; msm[3][(byte)'7']= 3;
		msm[3][(byte)'8']= 3; msm[3][(byte)'9']= 3;

		msm[3][(byte)'~']= 0; msm[3][(byte)'\0']= 0;

		msm[4][(byte)'~']= 5;
		for (int j=0; j<256; j++) {
			msm[5][j]= 5;
		}
		msm[5][(byte) '~']= 0; msm[5][(byte)'\0']= 0;

		/* Construct a one line filter */
		ssm= new byte [7][256];

		// Line filter for triggers: 0 keeps a byte, 1 is '\r', 2 is '\n' and ends the line, 3-5
		// are inside ESC '[' digits and ';', 6 is the closing 'm'. Only bytes landing in state 0
		// reach stripped_line; e.g. ESC [ 1 ; 3 1 m H i \r \n yields "Hi" at the '\n'.
		for (int j=0; j<7; j++) {
			for (int k=0; k<256; k++) {
				ssm[j][k]= 0;
			}
		}

		/* state 0 - catch \n */
		ssm[0][(byte)'\n']= 2;	ssm[0][(byte)'\r']= 1; ssm[0][(byte)0x1b]= 3;
		/* state 1 */
		ssm[1][(byte)'\n']= 2;	ssm[1][(byte)'\r']= 1; ssm[1][(byte)0x1b]= 3;
		/* state 2 */
		ssm[2][(byte)'\n']= 2;	ssm[2][(byte)'\r']= 1; ssm[2][(byte)0x1b]= 3;
		/* state 3 */
		ssm[3][(byte)'[']=4;
		ssm[4][(byte)'0']=4; ssm[4][(byte)'1']=4; ssm[4][(byte)'2']=4;
		ssm[4][(byte)'3']=4; ssm[4][(byte)'4']=4; ssm[4][(byte)'5']=4;
		ssm[4][(byte)'6']=4; ssm[4][(byte)'7']=4; ssm[4][(byte)'8']=4;
		ssm[4][(byte)'9']=4; ssm[4][(byte)';']=5;

		ssm[4][(byte)'m']=6;
		ssm[5][(byte)'0']=5; ssm[5][(byte)'1']=5; ssm[5][(byte)'2']=5;
		ssm[5][(byte)'3']=5; ssm[5][(byte)'4']=5; ssm[5][(byte)'5']=5;
		ssm[5][(byte)'6']=5; ssm[5][(byte)'7']=5; ssm[5][(byte)'8']=5;
		ssm[5][(byte)'9']=5; ssm[5][(byte)'m']=6;
	
		/* state 6 */
		ssm[6][(byte)'\n']= 2;	ssm[6][(byte)'\r']= 1; ssm[6][(byte)0x1b]= 3;

		line_state= 0;

		/* Define colors and construct a simple color state machine */
		colors= new Color [18];

		// Indexes 0-7 are the dimmer colors for codes 30-37, 8 the default grey, 9 dark grey for
		// bold black, 10-15 and 17 the bright ones, and 16 white for a plain bold code; csm
		// supplies the index.
		colors[0]= Color.BLACK;
		colors[1]= new Color (150, 0, 0);
		colors[2]= new Color (0, 150, 0);
		colors[3]= new Color (150, 150, 0);
		colors[4]= new Color (0, 0, 150);
                colors[5]= new Color (150, 0, 150);
                colors[6]= new Color (0, 150, 150);
		colors[7]= new Color (150, 150, 150);
		colors[8]= new Color (150, 150, 150);

		colors[9]= new Color (80, 80, 80);

		colors[10]= Color.RED;
		colors[11]= Color.GREEN;
		colors[12]= Color.YELLOW;
		colors[13]= Color.BLUE;
		colors[14]= Color.MAGENTA;
		colors[15]= Color.CYAN;
		colors[16]= Color.WHITE;
		colors[17]= Color.WHITE;

		dim_colors= new Color [9];
		dim_colors[0]= Color.BLACK.darker();
		dim_colors[1]= Color.RED.darker();
		dim_colors[2]= Color.GREEN.darker();
		dim_colors[3]= Color.YELLOW.darker();
		dim_colors[4]= Color.BLUE.darker();
                dim_colors[5]= Color.MAGENTA.darker();
                dim_colors[6]= Color.CYAN.darker();
		dim_colors[7]= Color.WHITE.darker();
		dim_colors[8]= Color.WHITE.darker();

		// Both are indexes into colors: a black background and grey text.
		background_color= 0;
		default_text_color= 8;

		// Maps a color code to a colors index: first index 0 for normal and 1 for bold, then the
		// code's two digits. Example: ESC [ 3 1 m picks csm[0][3][1] = 1, the darker red; codes
		// not listed, such as 40-47, map to 0, black.
		csm= new int [2][10][10];

		for (int j=0; j<2; j++) {
			for (int k=0; k<10; k++) {
				for (int m=0; m<10; m++) {
					csm[j][k][m]= 0;
				}
			}
		}

		csm[0][0][0]= 0x08; csm[0][3][0]= 0x00;
		csm[0][3][1]= 0x01; csm[0][3][2]= 0x02; csm[0][3][3]= 0x03;
		csm[0][3][4]= 0x04; csm[0][3][5]= 0x05; csm[0][3][6]= 0x06;
		csm[0][3][7]= 0x07;

		csm[1][0][0]= 0x10; csm[1][3][0]= 0x09;
		csm[1][3][1]= 0x0a; csm[1][3][2]= 0x0b; csm[1][3][3]= 0x0c;
		csm[1][3][4]= 0x0d; csm[1][3][5]= 0x0e; csm[1][3][6]= 0x0f;
		csm[1][3][7]= 0x11;

		// Construct a simple blank line
		blankline= new byte [512];
		for (int j=0; j<512; j++) {
			blankline[j]= ' ';
		}

		// drawlist[r] holds the ditems index of the first chunk on row r & 0x3ff. ditems is a ring
		// of 16384 chunks reused in order by dindex; each row's chunks are consecutive and tagged
		// with the row, which is how paint finds where a row ends.
		drawlist= new int [1024];
		ditems= new ditem [16384];

		for (int j=0; j<16384; j++) {
			ditems[j]= new ditem();
			// -1 never equals a masked row, so a slot not yet used ends a paint scan.
			ditems[j].row= -1;
		}

		dindex=0;
    }

    /**
     * Layout: the button bar across the top, visible_rows text rows ending with paint_row, a thin
     * separator, and the input line below it.
     */
    @Override
    public void paint (Graphics g) {
    int		i, j, k, r, col;
    ditem	d;

	// Two line heights are subtracted for the button bar; e.g. a 400-pixel component with 20-pixel
	// lines gives 400/20 - 2 = 18 rows.
	int visible_rows= (this.getHeight()/current_font_height) - 2;

	g.setColor (colors[background_color]);
	g.fillRect (0, 0, this.getWidth(), this.getHeight());
	g.setColor (Color.gray);
	g.fillRect (0, 0, this.getWidth(), current_font_height*2);

	g.setColor (Color.gray);
	g.fillRect (0, 0, current_font_width*1, this.getHeight());
	g.fillRect (0, 0, current_font_width*1, this.getHeight());
	g.fillRect (this.getWidth() - (current_font_width*1), 0, current_font_width*1, this.getHeight());
	g.fillRect (0, 2 + ((visible_rows+1)*current_font_height), this.getWidth(), current_font_height*2);
	g.fillRect (0, 2 + ((visible_rows-1)*current_font_height), this.getWidth(), current_font_height/2);

	g.setColor (colors[default_text_color]);
	g.setFont (fonts[current_font]);

	for (i=0; i<visible_rows; i++) {
	
		// Rows are counted back from paint_row so the last text row shown is paint_row; e.g.
		// paint_row=50 with 18 rows shows 33 to 50. The mask maps the row into the 1024-entry
		// drawlist, as add does when storing rows.
		r=(paint_row-(visible_rows-1))+i;
		r &= 0x03ff;

		// The scan below stops at the first chunk tagged with another row; cleaned chunks hold
		// 100000 and unused ones -1, neither of which a masked row can equal.
		k=drawlist[r]; col=0;

		/* Draw every ditem that belongs to this row */
		for (j=0; ditems[((k+j)&0x3fff)].row == r; j++) {
			d=ditems[((k+j)&0x3fff)];

			// Only color chunks change the pen, and it is not reset per row, so plain chunks take
			// the last color drawn before them.
			if (d.special != 0) {
				g.setColor (colors[d.color]);
			}

			// x is a two-character left margin plus the running column; chunks of one row are
			// drawn side by side.
			g.drawBytes (d.text, 0, d.length, current_font_width*2 + (col*current_font_width), i*current_font_height);
			col+=d.length;
		}
	}

	g.setColor (Color.gray);
	int w = getWidth();
	int w0= 0;
	ly= 25;
	hy= 24+(current_font_height*2);

	// dx[i] is the left edge of button i and dx[17] the right edge of the last; mousePressed
	// hit-tests against these and ly..hy, so they follow the size at the last paint.
	dx[17]= w;
	for (i=0; i<17; i++) {
		// Each button gets the remaining width over the remaining count, e.g. width 400 gives
		// 400/17 = 23, then 377/16 = 23; the last takes all that remains, so the widths sum to the
		// full width.
		j= w/(17-i);

		// Even buttons are grey and odd ones blue, except button 1, green when connected and red
		// otherwise, and button 14, green when triggers are armed and red otherwise.
		if ((i&0x01) == 0) {
			if (i==14) {
				if (globals.trigger_table.is_armed()) {
					g.setColor (Color.green);
				} else {
					g.setColor (Color.red);
				}
			} else {
				g.setColor (Color.gray);
			}
		} else {
			if (i == 1) {
				if (c.is_connected()) {
					g.setColor (Color.green);	
				} else {
					g.setColor (Color.red);	
				}
			} else {
				g.setColor (Color.blue);
			}
		}

		dx[i]= w0;
		g.fillRect (w0, 0, j, current_font_height*2);
		g.setColor (Color.white);
		g.setFont (fonts[current_font]);
		// Draws the label byte centered within the button's width.
		g.drawBytes (button_label, i, 1, w0+((j/2)-(current_font_width/2)), current_font_height+(current_font_height/2));			

		w0=w0+j;
		w=w-j;		
	}

	g.setColor (colors[default_text_color]);
	g.setFont (fonts[current_font]);

	// The line being typed is drawn at row visible_rows+1, below the separator.
	g.drawBytes (input_line, 0, input_line_length, current_font_width*2, current_font_height*(visible_rows+1));			
    }

	/**
	 * Parses a completed payload in mip_data only when the three header letters were FFF; other
	 * codes are dropped. A NUL is appended so a number running to the end still reaches state 0.
	 * Example: payload A~42 gives letter A and value 42, printed to standard output.
	 */
	private void process_mip() {
		int i;

		if (literal != 0x0fff) {
			return;
		}

		mip_data[count]= '\0';
		count++;

		byte mip_state= 0;
		int mip_value= 0;
		byte mip_letter= 0;

		for (i=0; i<count; i++) {
			byte last_mip_state= mip_state;
			// Payload bytes are all positive because add drops bytes at or below zero, and the
			// appended NUL is 0, so the index is always in range.
			mip_state= msm[mip_state][mip_data[i]];

			if (mip_state == 1) {
				mip_letter= mip_data[i];
			} else if ((last_mip_state == 2) && (mip_state == 3)) {
				mip_value= ((mip_data[i]-'0'));
			} else if ((last_mip_state == 3) && (mip_state == 3)) {
				mip_value= 10*mip_value+((mip_data[i]-'0'));
			} else if ((last_mip_state == 3) && (mip_state == 0)) {
				System.out.print (String.format ("Have a mip code: letter: %c, value = %d\n", mip_letter, mip_value));
			}
		}
	}

	/**
	 * Appends size bytes of server or status text. Parser state lives in fields, so escape
	 * sequences, MIP headers and lines split across calls continue correctly. Each call starts a
	 * fresh chunk for the current row, so one row can span several calls; repaint at the end is
	 * queued for the event thread.
	 */
	public 	void add (byte data[], int size) {
		int i;
		ditem d;
		int dindex_start;

		lock.acquireUninterruptibly();

		dindex_start= dindex;

		d= ditems[dindex++]; dindex&=0x3fff;
		d.clean();
		d.row= row&0x03ff;

		// Scan line for line special states
		for (i=0; i<size; i++) {
			/* Skip zero and non-ASCII bytes */
			if (data[i] <= 0) {
				// Bytes 128-255 are negative as Java bytes and would index the tables below out of
				// range, so they and NUL are dropped from both display and triggers.
				continue;
			}

			line_state= ssm[line_state][data[i]];
			if (line_state == 0) {
				// The buffer doubles when full, so a long line without '\n' keeps fitting.
				if (stripped_line_offset == stripped_line.length) {
					stripped_line= Arrays.copyOf (stripped_line, 2*stripped_line_offset);
				}
				stripped_line[stripped_line_offset]= data[i];
				stripped_line_offset++;
			} else if (line_state == 2) {
				// Lines are matched only at '\n', so a prompt without a newline is never checked
				// against triggers.
				String myname= new String(stripped_line, 0, stripped_line_offset);

				trigger t;
				// A hit queues the trigger's expanded action plus '\n' through the ring; this runs
				// while holding soutput's lock, on whichever thread called add.
				if ((t= globals.trigger_table.hit (myname)) != null) {
					byte [] a;
					a= t.expanded_action.getBytes();
					for (int k=0; k<a.length; k++) {
						c.write (a[k]);
					}							
					c.write ((byte)'\n');
				}

				stripped_line_offset= 0;
			}

			// The previous state is needed to tell the third header letter, which arrives from
			// state 44, from payload bytes in state 45.
			int last_character_state= character_state;
			character_state= sm[character_state][data[i]];
			if (character_state == 0) {
				/* Plain old message */
				d.add (data[i]);
			} else if (character_state == 1) {
				/* Newline */
				d.add (data[i]);

				/* Force paint thread to follow output stream */
				if (row == paint_row) {
					// When the view is at the newest row it scrolls along; if the user has
					// scrolled back, paint_row stays put.
					paint_row++;
				}
	
				/* Advance row and place new ditem on draw list */
				row++; rrow++;
				// The next chunk to be taken from the ring is recorded as the first chunk of the
				// new row.
				drawlist[row&0x03ff]= dindex;

				/* Select new ditem in round robin fashion */
				d=ditems[dindex++]; dindex&=0x3fff;
				/* Initialize new ditem */
				d.clean();
				d.row= row&0x03ff;

				// The next 32 slots are cleaned so chunks left from an earlier lap of the ring,
				// whose stored row may equal the new row, do not extend it in paint.
				for (int k=0; k<32; k++) {
					ditems [(dindex+k)&0x3fff].clean();
				}
			} else if ((character_state&0x10) == 0x10) {
				if (character_state == 16) {
					d0= (data[i] - '0');
				} else if (character_state == 17) {
					d1= (data[i] - '0');
				} else if (character_state == 18) {
					d2= (data[i] - '0');
				} else if (character_state == 19) {
					d3= (data[i] - '0');
				} else if (character_state == 20) {
					d2= (data[i] - '0');
				} else if (character_state == 21) {
					d3= (data[i] - '0');
				} else if (character_state == 22) {
					// ESC [ 0 m starts a chunk in default grey, colors[8], and ESC [ 1 m one in
					// bold white, colors[16]; d0 of 2 or more leaves the current chunk as it is.
					if (d0 == 0) {
						d=ditems[dindex++]; dindex&=0x3fff;

						/* Initialize ditem */
						d.clean();
						d.special= 22;
						d.color= csm[0][0][0];
						d.row= row&0x03ff;
					} else if (d0 == 1) {
						d=ditems[dindex++]; dindex&=0x3fff;

						/* Initialize ditem */
						d.clean();
						d.special= 22;
						d.color= csm[1][0][0];
						d.row= row&0x03ff;
					} else if (d0 == 2) {
						/* command 1;2 is not supported */
					}
				} else if (character_state == 23) {
					// Example: ESC [ 3 2 m leaves d0=3, d1=2 and picks csm[0][3][2] = 2, the
					// darker green.
					d=ditems[dindex++]; dindex&=0x3fff;

					/* With state 23, two digits are entered for foreground color */
					/* Initialize ditem */
					d.clean();
					d.special= 22;
					d.color= csm[0][d0][d1];
					d.row= row&0x03ff;
				} else if (character_state == 24) {
					System.out.print ("-------------------- 24 not handled -----" + '\n');
				} else if (character_state == 25) {
					// d0 of 1 selects the bold table, e.g. ESC [ 1 ; 3 1 m gives csm[1][3][1] =
					// 0x0a, Color.RED; any other first parameter, e.g. ESC [ 0 ; 3 4 m, uses the
					// normal one and gives 4, dark blue.
					d=ditems[dindex++]; dindex&=0x3fff;

					/* With state 25, attribute plus two color digits were entered */
					/* Initialize ditem */
					d.clean();
					d.special= 26;
					if (d0 == 1) {
						d.color= csm[1][d2][d3];
					} else {
						d.color= csm[0][d2][d3];
					}
					d.row= row&0x03ff;
				} else if (character_state == 26) {
					// Reached by a two-digit code, ';' and one digit; the second parameter is
					// stored in d2 but not used, and the bold table is always chosen, e.g. ESC [ 3
					// 1 ; 1 m gives Color.RED.
					d=ditems[dindex++]; dindex&=0x3fff;

					/* Initialize ditem */
					d.clean();
					d.special= 26;
					d.color= csm[1][d0][d1];
					d.row= row&0x03ff;
				} else if (character_state == 27) {
					System.out.print ("-------------------- 27 not handled -----" + '\n');
				} else if (character_state == 28) {
					// A bell byte is not drawn; it sounds the default toolkit's beep.
					tk.beep();
				}
			} else if ((character_state&0x20) == 0x20) {
				// The length digits arrive in states 40, 41 and 42; digits ending in 024 give
				// count = 0*100 + 2*10 + 4 - 3 = 21, the payload bytes stored after the three
				// letters.
				if (character_state == 40) {
					doffset= 0;
                    count2= (data[i]-'0');
				} else if (character_state == 41) {
					count1= (data[i]-'0');
				} else if (character_state == 42) {
					count0= (data[i]-'0');
                    count= (count2*100)+(count1*10)+(count0)-3;
				} else if (character_state == 43) {
					 literal2= data[i]-'A'+10;
				} else if (character_state == 44) {
					 literal1= data[i]-'A'+10;
				} else if ((last_character_state == 44) && (character_state == 45)) {
					 literal0= data[i]-'A'+10;
					 literal= (0x100*literal2)+(0x10*literal1)+(0x1*literal0);
				} else if (character_state == 45) {
					mip_data[doffset++]= data[i];
					// After count bytes the payload is parsed and display returns to text;
					// stripped_line is cleared as well, so MIP text, which is never shown, does
					// not reach a trigger.
					if (doffset == count) {
						process_mip();
						character_state=0;
						stripped_line_offset= 0;
					}		
				}
			}

			// A chunk holds 30 bytes; when it fills, the next ring slot continues the same row.
			if (d.full()) {
				d= ditems[dindex++]; dindex&=0x3fff;
				/* Initialize new ditem */
				d.clean();
				d.row= row&0x03ff;
			}
		}

		for (i=dindex_start; i!=dindex; i++, i&=0x3fff) {

		}


		lock.release();

		// Called after releasing the lock; the repaint request is merged and served later on the
		// event thread.
		repaint();
	};

}

    /**
     * Positive rotation moves toward newer rows, stopping at row; negative moves back, stopping at
     * 0 and at 900 rows behind row.
     */
    private class output_frame_mouse_wheel_listener  implements MouseWheelListener {

	public void mouseWheelMoved (MouseWheelEvent e) {
		int n= e.getWheelRotation();
		if (n > 0) {
			paint_row+=n;
			if (paint_row>row) {
				paint_row=row;
			}
		} else if (n < 0) {
			paint_row+=n;
			if (paint_row < 0) {
				paint_row= 0;
			} else if (paint_row < (row - 900)) {
				paint_row = row - 900;
			}
		}

		sout.repaint();
	}
    }

    private class output_frame_mouse_listener2 implements MouseListener {
	
	public void mouseClicked (MouseEvent input) {
	}

	public void mouseEntered (MouseEvent input) {

	}

	public void mouseExited (MouseEvent input) {

	}

	/**
	 * Clicks between ly and hy are matched to a button with the edges paint stored in dx, so the
	 * hit test follows the last drawn layout.
	 */
	public void mousePressed (MouseEvent input) {
		int x= input.getX();
		int y= input.getY();

		if ((y >= ly) && (y <= hy)) {
			for (int i=0; i<17; i++) {
				if ((x >= dx[i]) && (x < dx[i+1])) {	
					// Address, hostname and port are reloaded from the options on each connect, so
					// option edits take effect the next time.
					if (i == 1) {
						if (c.is_connected()) {
							c.disconnect();
						} else {
							c.set_ip_address (globals.option_table.get_ip_address());
							c.set_hostname (globals.option_table.get_hostname());
							c.set_port (globals.option_table.get_port());
							c.connect();
						}
					} else if (i == 7) {	/* x */
						// Height changes recompute current_font_height at once and save the
						// options with fsave; the new spacing shows on the repaint.
						globals.option_table.reset_height_adjustments();
						current_font_height= heights[current_font] + globals.option_table.get_height_adjustment(current_font);
				
						/* Save font settings to file */
						globals.option_table.fsave();

						sout.repaint();
					} else if (i == 8) {	/* - */
						globals.option_table.dec_height_adjustment(current_font);
						current_font_height= heights[current_font] + globals.option_table.get_height_adjustment(current_font);

						/* Save font settings to file */
						globals.option_table.fsave();
										
						sout.repaint();
					} else if (i == 9) {	/* + */
						globals.option_table.inc_height_adjustment(current_font);
						current_font_height= heights[current_font] + globals.option_table.get_height_adjustment(current_font);

						/* Save font settings to file */
						globals.option_table.fsave();
				
						sout.repaint();
					} else if (i == 10) {	/* f */

						/* Decrease font select */
						if (current_font > 0) {
							// Steps by 2 to the next smaller size of the same weight, e.g. index 8
							// (14-point plain) becomes 6 (13-point plain).
							current_font-= 2;	
							current_font_height= heights[current_font] + globals.option_table.get_height_adjustment(current_font);
							current_font_width= widths[current_font];

							/* Save font settings to file */
							globals.option_table.set_font_size (current_font);
							globals.option_table.fsave();
						}
						sout.repaint();															
					} else if (i == 11) {	/* F */
						/* Increase font select */
						if (current_font < (fonts.length-2)) {
							// fonts.length-2 is 16, so the largest index reachable here is 16 or
							// 17.
							current_font+= 2;	
							current_font_height= heights[current_font] + globals.option_table.get_height_adjustment(current_font);
							current_font_width= widths[current_font];

							/* Save font settings to file */
							globals.option_table.set_font_size (current_font);
							globals.option_table.fsave();
						}
						sout.repaint();
					} else if (i == 12) {
						/* Open Options frame */
						opframe.setVisible (true);
					} else if (i == 13) {
						/* Open Trigger frame */
						tframe.setVisible (true);
					} else if (i == 14) {
						/* Toggle Master Trigger Status */
						globals.trigger_table.toggle_master_arm();
						// Armed state is reported in the output after the toggle, and paint
						// recolors button 14 on the repaint add requests.
						if (globals.trigger_table.is_armed()) {
							sout.add (triggers_armed_text.getBytes(), triggers_armed_text.length());
						} else {
							sout.add (triggers_disarmed_text.getBytes(), triggers_disarmed_text.length());
						}
					} else if (i == 15) {
						/* Open Alias frame */
						aframe.setVisible (true);
					} else if (i == 16) {
						/* Print Help in output stream */
						sout.add (help_text0.getBytes(), help_text0.length());
						// Each help line is a separate add call, so each takes the lock and starts
						// its own chunk.
						sout.add (help_text1.getBytes(), help_text1.length());
						sout.add (help_text2.getBytes(), help_text2.length());
						sout.add (help_text3.getBytes(), help_text3.length());
						sout.add (help_text4.getBytes(), help_text4.length());
						sout.add (help_text5.getBytes(), help_text5.length());
						sout.add (help_text6.getBytes(), help_text6.length());
						sout.add (help_text7.getBytes(), help_text7.length());
						sout.add (help_text8.getBytes(), help_text8.length());
						sout.add (help_text9.getBytes(), help_text9.length());
						sout.add (help_text10.getBytes(), help_text10.length());
						sout.add (help_text11.getBytes(), help_text11.length());
						sout.add (help_text12.getBytes(), help_text12.length());
					}
				}
			}
		}  
	}

    public void mouseReleased (MouseEvent input) {
    }

    }

    private class output_frame_mouse_listener  implements MouseMotionListener {

	public void mouseDragged (MouseEvent input) {
		
        }

	public void mouseMoved (MouseEvent input) {
	}

    }

/**
 * keyPressed handles editing and navigation by key code, while keyTyped only inserts printable
 * characters; both fire for one key, and Enter and Backspace insert nothing because legal_input
 * rejects their characters.
 */
private class output_frame_key_listener implements KeyListener {
    int i;
    int code;  
    String s;
    String expanded;
    byte [] b;

    public void keyPressed (KeyEvent e) {
	code= e.getKeyCode();

	if (code == KeyEvent.VK_ENTER) {
		globals.trigger_table.snap_time();
		if (input_line_length > 0) {
			// The typed line is stored before alias expansion, so history recalls what was typed.
			line_history.add (input_line, input_line_length);

			// The echo goes through add like server text, so it is also checked against triggers
			// once its '\n' arrives.
			if (echo_enabled) {
				for (i=0; i<input_line_length; i++) {
					echo_input_line[i]= input_line[i];
				}
				echo_input_line[input_line_length]= '\n';
				sout.add (echo_input_line, input_line_length+1);
			}

			s= new String (input_line, 0, input_line_length);

			// An empty result from hit2 sends the line as typed plus '\n'; any other result is
			// sent as returned, with no '\n' added here.
			expanded= globals.alias_table.hit2 (s);
			if (expanded.length() == 0) {
				for (i=0; i<input_line_length; i++) {
					c.write (input_line[i]);
				}
				c.write ((byte)'\n');
			} else {
				b=expanded.getBytes();
				for (i=0; i<b.length; i++) {
					c.write (b[i]);
				}
			}
		} else {
			// An empty Enter still sends a bare newline to the server and echoes one locally.
			c.write ((byte)'\n');
			echo_input_line[0]= '\n';
			sout.add (echo_input_line, 1);
		}
		
		line_history.escape();
		input_line_length= line_history.get (input_line);

		// Any Enter returns the view to the newest output.
		paint_row = row;
		sout.repaint();
	} else if (code == KeyEvent.VK_BACK_SPACE) {
		if (input_line_length > 0) {
			// Only the last character can be removed; there is no cursor within the line.
			input_line_length--;
		}

		sout.repaint();
	} else if (code == KeyEvent.VK_UP) {
		/* Access previous history item */
		line_history.back();

		/* Read line from history */
		input_line_length= line_history.get (input_line);
		sout.repaint();
	} else if (code == KeyEvent.VK_DOWN) {
		/* Access next history item */
		line_history.forward();

		/* Read line from history */			
		input_line_length= line_history.get (input_line);
		sout.repaint();
	} else if (code == KeyEvent.VK_PAGE_UP) {
		/* Scroll by one screen, keeping a few rows of overlap */
		int n= (sout.getHeight()/current_font_height) - 5;

		// n is the rows that fit minus 5, e.g. 400 pixels at 20 per line scrolls 15 rows; the
		// clamp below keeps paint_row within 900 rows of the newest.
		paint_row -= n;
		if (paint_row < 0) {
			paint_row= 0;
		} else if (paint_row < (row - 900)) {
				paint_row = row - 900;
		}

		sout.repaint();
	} else if (code == KeyEvent.VK_PAGE_DOWN) {
		/* Scroll by one screen, keeping a few rows of overlap */
		int n= (sout.getHeight()/current_font_height) - 5;

		paint_row += n;
		if (paint_row > row) {
			paint_row= row;
		}

		sout.repaint();
	} else if (code == KeyEvent.VK_ESCAPE) {
		line_history.escape();
		input_line_length= line_history.get (input_line);
		sout.repaint();
	}
    }

    public void keyReleased (KeyEvent e) {
   }

    public void keyTyped (KeyEvent e) {
	char input_char= e.getKeyChar();

	// char is unsigned, so the table length is the only bound needed; the 1023 cap leaves room for
	// the '\n' that Enter appends in echo_input_line.
	if ((input_char < legal_input.length) && (legal_input[input_char] == true) && (input_line_length < 1023)) {
		input_line[input_line_length]= (byte) input_char;
		input_line_length++;

		sout.repaint();
	}
	return;
    }
}

    /**
     * A run of up to 30 bytes on one row; a nonzero special makes paint switch to colors[color]
     * before drawing it.
     */
    private class ditem {
	int	length;
	int	special;
	int 	color;
	int 	font;
	int 	row; 
	byte 	text[];

	public ditem() {
		text= new byte [30];
		length= 0;
		special= 0;
		row= 0;
	}

	/**
	 * Resets the chunk for reuse without clearing text; row 100000 lies outside the masked range
	 * 0..1023, so a cleaned chunk ends paint's scan until add assigns a row.
	 */
	public void clean() {
		length= 0;
		special= 0;
		color= 0;
		row= 1000*100;
	}

	public boolean full() {
		if (length == 30) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Bytes past 30 are dropped here; add checks full after every byte and moves to a new chunk,
	 * so it never reaches that case.
	 */
	public void add (byte data) {
		if (length < 30) {
			text[length]= data;
			length++;
		}
	}
    }

    /**
     * Returns at once; the windows are built by the task the constructor queued on the event
     * thread.
     */
    public static void main(String[] args) {
	new boneclient();
    }

/**
 * MIP header state shared by add and process_mip: count2..count0 are the length digits, count the
 * payload length, literal2..literal0 the letter values and literal their combined code.
 */
int literal, literal0, literal1, literal2, count, count0, count1, count2; 

    soutput			        sout;
    byte [] 		button_label;
    byte []			echo_input_line;
    byte []			input_line;
    int 			input_line_length;
	boolean 		echo_enabled;
	history			line_history;
    Font			courier;
    Font			courier_bold;
    Font 			[] fonts;
    FontMetrics			fm[];
    BufferedImage		image0;	
    ImageObserver               observer0;

    int widths[];
    int heights[];

    /**
     * Left edges of the 17 buttons plus the right edge of the last, filled by paint.
     */
    int dx[]= new int [18];
    int ly;
    int hy;
    int current_font;
    int current_font_width;
    int current_font_height;
	/**
	 * Parameter digits of the color sequence being parsed: d0 and d1 from the first parameter, d2
	 * and d3 from the second.
	 */
	int d0, d1, d2, d3;

	/* state machine to process lines that contain special characters */
	int character_state;
	/* sm - state machine matrix */
	byte sm[][];
	/* msm - mip code state machine matrix */
    	byte msm[][];
	/**
	 * row is the newest row number and paint_row the last row shown, both kept unmasked; doffset
	 * is the next free slot in mip_data.
	 */
	int row, rrow, paint_row, column, cstart, doffset;
	int drawlist[];
	ditem ditems[];
	int dindex;
	byte 			 blankline[];

	/* printable characters read from client input stream */
	byte 			stripped_line [];
	int			stripped_line_offset;

	// ssm - single line state machine matrix 
        byte ssm[][];
	// current state of the single line state machine
	int line_state;

    Color colors[];
    Color bright_colors[];
    Color dim_colors[];

    int background_color;
    int default_text_color;

    int csm[][][];

	/*
	 * legal input is array used to determine if character is allowed
	 * to be given to the client 
	 */
	boolean legal_input []; 

	/*
	 * Mip data and associated state machine
	 */
	byte []	mip_data;

	/* Client connection */
	connector 	c;

	/* define frames */
	output_frame		oframe;
	options_frame		opframe;
	alias_frame		aframe;
	trigger_frame		tframe;

	/**
	 * Used only to sound the beep for a bell byte in the output.
	 */
	Toolkit 		tk= Toolkit.getDefaultToolkit();

}
