/*
 * Keeps an ordered in-memory list of triggers with a master arm that lapses after an idle period,
 * and persists the list to a text file named trigger_file. fload clears the list and parses lines
 * of the form name, armed flag, body and action separated by colons; fsave writes the list back in
 * that form. add, del and get look triggers up by name. hit returns the first matching trigger,
 * but only while the master arm is on and the idle window restarted by snap_time has not run out.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class triggers {

	/**
	 * Off until toggle_master_arm turns it on; hit turns it off again once the idle time has
	 * passed.
	 */
	boolean master_arm;
	
	public ArrayList<trigger> trigger_array;
	
	long user_activity_timestamp;
	/**
	 * Cursor used only by reset and next.
	 */
	private int index;
	
	//Default = 1 x 60 x 1000 = 1 minute
	long trigger_idle_time = 1 * 60 * 1000;
	
	// Constructor
	public triggers() {
		master_arm = false;
		trigger_array = new ArrayList<trigger>();
	}

	// Use this to ping the alive timer
	public void snap_time() {
		user_activity_timestamp = System.currentTimeMillis();
	}
	
	public boolean is_armed() {
		return master_arm;
	}
	
	/**
	 * Arming restarts the idle window so it does not start out already expired.
	 */
	public void toggle_master_arm() {
		if (master_arm == false) {
			snap_time();
			master_arm = true;
		} else {
			master_arm = false;
		}
	}
	
	// Input will be in minutes
	public void set_trigger_idle_time(int i) {
		
		trigger_idle_time = i * 60 * 1000;
		
		// Clamps the time to 1 to 15 minutes: an input of 0 gives 60000 ms and 20 gives 900000 ms.
		if (trigger_idle_time < (1 * 60 * 1000) ) trigger_idle_time = 1 * 60 * 1000;
		if (trigger_idle_time > (15 * 60 * 1000) ) trigger_idle_time  = 15 * 60 *1000;
	}
	
	
	public void reset() {
		index = 0;
	}
	
	/**
	 * Returns the next name and advances, or an empty string once every name has been returned;
	 * callers stop on that empty string.
	 */
	public String next() {
		String s = "";
		if (index < trigger_array.size()) {
			trigger ltrigger = trigger_array.get(index);
			index++;
			s = ltrigger.name;
		}
		return s;
	}
	
	// Load the table from a file
	
	public void fload() {

		myreader lmyreader;
		byte[] b;
		String name;
		String body;
		String action;
		
		int cnt = 0;
		
		int first_colon = 0;
		int second_colon = 0;
		int third_colon = 0;
		boolean armed;

		// Clear the existing trigger array 
		this.clear();
				
		snap_time();
				
		// Open the file for reading
		lmyreader = new myreader("trigger_file");
		
		while (!(lmyreader.eof())) {

			b = lmyreader.readln();

			// Empty lines and lines starting with a space are skipped, and a line needs at least
			// three colons to be parsed.
			if (b.length>0 && b[0] != ' ') {

				cnt = 0;
				for (int j=0; j<b.length;j++) {
					if (b[j] == ':') cnt++;
				}
								
				if (cnt>=3) {
					
					first_colon = 0;
					second_colon = 0;
					third_colon = 0;
					
					// Extra colons keep overwriting third_colon, so the last colon splits body
					// from action: a:Y:b:c:d gives body b:c and action d.
					for (int s=0; s < b.length; s++) {
						if (b[s] == ':') {
							if (first_colon == 0)
								first_colon = s;
							else if (second_colon == 0)
								second_colon = s;
							else
								third_colon = s;
						} 
					}
					
					name = (new String(b, 0, first_colon)).trim();
					
					// Only the byte after the first colon is checked; anything other than Y loads
					// the trigger disarmed.
					if (b[first_colon+1] == 'Y') {
						armed = true;
					} else {
						armed = false;
					}
					
					body = (new String(b, second_colon+1, third_colon - (second_colon+1))).trim();
					
					action = (new String(b, third_colon+1, b.length - (third_colon+1))).trim();
					
					// Goes through add, so a later line whose name matches an earlier one ignoring
					// case overwrites it.
					this.add(name, body, action);
					
					if (armed==true) {
						this.get(name).arm();
					} else {
						this.get(name).disarm();
					}
				}
			}

		}

	}

	public void fsave() {

		// The old backup is deleted and trigger_file renamed to it before writing, so the previous
		// save survives as trigger_file.backup.
		File file = new File("trigger_file.backup");
		File current_file = new File("trigger_file");
		FileOutputStream stream;
		int i;
		trigger ltrigger;

		// Delete the backup file
		file.delete();
		
		// Rename the existing file to the backup file
		current_file.renameTo(file);

		// Open a new file, and write the existing list to file
		try {
			stream = new FileOutputStream("trigger_file");
		}
		catch(IOException io_error) {
			System.out.print("File: trigger_file not present\n");
			return;
		}

		for (i=0; i<trigger_array.size(); i++) {
			ltrigger = trigger_array.get(i);
			
			try {
				stream.write(ltrigger.name.getBytes());
				stream.write(":".getBytes());
				if (ltrigger.is_armed()) {
					stream.write("Y".getBytes());
				} else {
					stream.write("N".getBytes());
				}
				stream.write(":".getBytes());
				stream.write(ltrigger.body.getBytes());
				stream.write(":".getBytes());
				stream.write(ltrigger.action.getBytes());
				stream.write("\n".getBytes());
			}
			catch(IOException io_error) {
				System.out.print("I/O error\n");
				return;
			}
		}

	}

	// Empty the table
		
	public void clear() {
		this.trigger_array.clear();
	}
	
	/**
	 * Names match ignoring case; on a match the trigger is overwritten, name spelling included,
	 * recomputed and false is returned. Otherwise a new trigger is appended and true is returned.
	 */
	public boolean add(String name, String body, String action) {
		int i;
		trigger ltrigger;
		boolean b = true;
		
		// See if the name is already present, if so, then update it
		for (i=0; i<trigger_array.size(); i++) {
			ltrigger = trigger_array.get(i);
			if (ltrigger.name.compareToIgnoreCase(name) == 0) {
				// populate the existing trigger
				ltrigger.name = name;
				ltrigger.body = body;
				ltrigger.action = action;
				b = false;
				ltrigger.recompute();
				return b;
			}
		}
		
		// It is a new one, so add it to the array
		ltrigger = new trigger(name, body, action);
		trigger_array.add(ltrigger);
		return b;
		
	}

	// Delete a trigger
	public boolean del(String s) {
		// Removes only the first trigger whose name matches ignoring case.
		for (int i=0; i<trigger_array.size(); i++) {
			trigger ltrigger = trigger_array.get(i);
			if (ltrigger.name.compareToIgnoreCase(s)==0) {
				trigger_array.remove(i);
				return true;
			}
		}
		return false;
	}
		
	// Fetch a trigger
	
	public trigger get(String s) {
		trigger ltrigger;
		int i;
				
		for (i=0;i<trigger_array.size();i++) {
			ltrigger = trigger_array.get(i);
			// Unlike add and del, this lookup is case-sensitive, and it returns null when nothing
			// matches.
			if (ltrigger.name.equals(s) ) {
				return ltrigger;
			}
		}
		return null;
	}
	
	public trigger hit(String s) {
		
		if (master_arm == false) return null;
		
		// With the default 60000 ms and snap_time at time t, any call after t plus 60000 disarms
		// the master and returns null until it is re-armed.
		if (System.currentTimeMillis() > (user_activity_timestamp + trigger_idle_time)) {
			master_arm = false;
			return null;
		}
		
		for (int i=0;i<trigger_array.size();i++) {
			trigger ltrigger = trigger_array.get(i);
			if (ltrigger.hit(s)) 
			{
				return ltrigger;
			}
		}
		return null;
	}
	
}
