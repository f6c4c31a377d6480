import java.io.File;

import org.junit.Test;

// The log, when logfile cannot be created
public class log_test {

	@Test
	public void server_output_is_still_shown_when_the_logfile_cannot_be_created() throws Exception {
		client_harness h = new client_harness();
		client_harness.files("name:bob\npassword:secret\nhostname:localhost\nport:" + h.listen() + "\nlog_enabled:y\n", null, null);
		File in_backup = new File("logfile.backup/kept");
		in_backup.mkdirs();	// neither deleted nor replaced by the old log
		// A directory named logfile keeps the log from being created. The test passes if server
		// output is still shown.
		new File("logfile").mkdir();
		try {
			h.start();
			h.connect();
			h.send("not logged\r\n");
			client_harness.wait_for(() -> h.screen().contains("not logged\n"));
		} finally {
			// The inner directory goes first, since a directory is deleted only when empty.
			in_backup.delete();
			new File("logfile.backup").delete();
			new File("logfile").delete();
		}
	}
}
