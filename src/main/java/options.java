/*
 * Holds a set of settings (name, password, hostname, address, port, font size, a timeout string, a
 * logging flag and eighteen height adjustments) and stores them in a text file named option_file
 * in the working directory, one key:value pair per line. The constructor fills in defaults and
 * then calls fload, so each key found in the file overrides its default and absent keys keep it.
 * Setters clamp the font size and the height adjustments into fixed ranges, and fload routes file
 * values through those setters, so file values are clamped too. fsave writes these fields in the
 * format fload parses, after moving the previous file aside as option_file.backup.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One instance carries all settings; setters change memory only, so a change reaches the file only
 * when fsave is called, and a later fload reads it back.
 */
public class options {
	String name;
	String password;
	String hostname;
	String ip_address;
	/**
	 * Kept as text and stored verbatim; nothing here checks that it is numeric.
	 */
	String port;
	/**
	 * Stays even and within 0..16 whenever it is set through set_font_size; the constructor
	 * default is already in that range.
	 */
	int font_size;
        int x,y,h,w;
        /**
         * Kept as text and never parsed here; an empty value is accepted from both the file and
         * the setter.
         */
        String trigger_disarm_timeout;
        boolean log_enabled;
        /**
         * Indexed 0..17, each entry kept within -7..7 by the setters; the size 18 is repeated in
         * every loop and bounds check and in the eighteen key names in fload and fsave, so
         * resizing means changing all of them.
         */
        int [] height_adjustments = new int[18];
	
	/**
	 * Defaults must be assigned before fload runs; in the other order the defaults would overwrite
	 * values just read from the file.
	 */
	public options(){
	    // New int arrays already start at zero in Java; this loop only makes the starting state
	    // explicit.
	    for (int i=0;i<18;i++) {
	        this.height_adjustments[i]=0;
	    }
	    this.log_enabled=false;
	    this.name = "";
	    this.font_size = 10;
	    this.password = "";
	    this.hostname = "3k.org";
	    this.ip_address = "203.0.113.146";
	    this.trigger_disarm_timeout = "5";
	    this.port = new String("23");
	    // Any exception thrown while loading, such as NumberFormatException for a non-numeric font
	    // size or height value, escapes the constructor.
	    this.fload();
	}
	
	public void log_enabled(){
	    this.log_enabled=true;
	}

	public void log_disabled(){
	    this.log_enabled=false;
	}
	
	public boolean is_log_enabled(){
	    return this.log_enabled;
	}
	
	public void set_trigger_disarm_timeout(String t){
	    this.trigger_disarm_timeout=t;
	}
	
	public String get_trigger_disarm_timeout(){
	    return this.trigger_disarm_timeout;
	}
	
	public void set_name(String s){
	    this.name=s;
	}
	
	public String get_name(){
	    return this.name;
	}
	
	public void set_password(String s){
	    this.password=s;
	}

	public String get_password(){
	    return this.password;
	}

	public void set_hostname(String s){
	    this.hostname=s;
	}
	
	public String get_hostname(){
	    return this.hostname;
	}
	
	public void set_ip_address(String s){
	    this.ip_address=s;
	}
	
	public String get_ip_address(){
	    return this.ip_address;
	}	
	
	public void set_port(String s){
	    this.port=s;
	}
	
	public String get_port(){
	    return this.port;
	}	
	
	public void set_font_size(int i){
	    //only even font sizes are used, clamped to 0..16
	    int i_mod=i&0xfffffffe;
	    // Clearing bit 0 rounds odd values down: 13 becomes 12 and -3 becomes -4, which this line
	    // raises to 0; 17 becomes 16, and 20 stays 20 until the next line lowers it to 16.
	    if (i_mod<0) {i_mod=0;}
	    if (i_mod>16) {i_mod=16;}
	    this.font_size=i_mod;
	}
	
	public int get_font_size(){
	    return this.font_size;    
	}

	public void set_x(int i){
	    this.x=i;
	}
	
	public int get_x(){
	    return this.x;
	}

	/**
	 * Only clears memory; the file keeps the old values until fsave is called.
	 */
	public void reset_height_adjustments(){
	    for (int i=0;i<18;i++) {
	        this.height_adjustments[i]=0;
	    }
	}
	
	/**
	 * An index outside 0..17 is ignored without any signal; at 7 further calls leave the entry
	 * unchanged, so repeated calls saturate instead of growing.
	 */
	public void inc_height_adjustment(int i){
	    if (i<0) {return;}
	    if (i>=18) {return;}
	    if (this.height_adjustments[i]<7) {
	    	this.height_adjustments[i]++;
	    }
	}

	/**
	 * Mirror of inc_height_adjustment: bad indexes are ignored and the entry stops at -7.
	 */
	public void dec_height_adjustment(int i){
	    if (i<0) {return;}
	    if (i>=18) {return;}
	    if (this.height_adjustments[i]>-7) {
	    	this.height_adjustments[i]--;
	    }
	}
	
	/**
	 * Clamps rather than rejects: a value of 9 is stored as 7 and -12 as -7. fload depends on this
	 * to keep file values in range.
	 */
	public void set_height_adjustment(int i,int v){
	    if (i<0) {return;}
	    if (i>=18) {return;}
	    if (v<-7) {
	    	v=-7;
	    }
	    else {
	    	if (v>7) {
	    	    v=7;
	    	}
	    }
	    this.height_adjustments[i]=v;
	}

	/**
	 * A bad index returns 0, the same as an unadjusted entry, so callers cannot tell the two cases
	 * apart.
	 */
	public int get_height_adjustment(int i){
	    if (i<0) {return(0);}
	    if (i>=18) {return(0);}
	    return(this.height_adjustments[i]);
	}

	
	/**
	 * Reads option_file line by line through myreader's eof and readln. Fields are not reset
	 * first, so any key missing from the file keeps its current in-memory value; on a second call,
	 * edits to such keys survive the reload.
	 */
	public void fload(){
	    myreader r=new myreader("option_file");
            byte [] ba;
            
            while (r.eof()!=true) {
                ba=r.readln();
                // Empty lines carry no key and are skipped.
                if (ba.length<1) {continue;}
                // A line whose first byte is a space is ignored entirely, even if it holds a valid
                // key, so indented keys are not read.
                if (ba[0]==' ') {continue;}
                
                int i;
                
                // Only the first colon splits key from value; a line with no colon contributes
                // nothing.
                for (i=0;i<ba.length;i++) {
                    if (ba[i]==':') {
                        // Bytes are decoded with the platform default charset, matching getBytes
                        // in fsave. Both sides are trimmed, so "password: a:b " yields key
                        // "password" and value "a:b", keeping the later colon but losing the
                        // surrounding spaces.
                        String key=new String(ba,0,i).trim();
                        String val=new String(ba,(i+1),(ba.length-(i+1))).trim();
                        
                        // The height branches have no break, so control falls through the
                        // remaining comparisons to the final break, where no other key matches. An
                        // empty value leaves the entry unchanged, a non-numeric one throws
                        // NumberFormatException out of fload, and "height_adjustment3: 12" stores
                        // 7 through the setter's clamp.
                        if (key.compareTo("height_adjustment0")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(0,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment1")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(1,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment2")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(2,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment3")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(3,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment4")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(4,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment5")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(5,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment6")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(6,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment7")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(7,Integer.parseInt(val));
                            }
                        }
                
                        if (key.compareTo("height_adjustment8")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(8,Integer.parseInt(val));
                            }
                        }
                        
                        if (key.compareTo("height_adjustment9")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(9,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment10")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(10,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment11")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(11,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment12")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(12,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment13")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(13,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment14")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(14,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment15")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(15,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment16")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(16,Integer.parseInt(val));
                            }
                        }
                        if (key.compareTo("height_adjustment17")==0) {
                            if (val.length()>0) {
                                this.set_height_adjustment(17,Integer.parseInt(val));
                            }
                        }
                   
                        
                        
                        // Stored as raw text; an empty value sets an empty timeout.
                        if (key.compareTo("trigger_disarm_timeout")==0) {
                            this.set_trigger_disarm_timeout(val);
                            break;
                        }
                        
                        // An empty value sets an empty name, unlike hostname, which falls back to
                        // its default.
                        if (key.compareTo("name")==0) {
                            this.set_name(val);
                            break;
                        }
                        
                        // Because the value is trimmed, a password with leading or trailing spaces
                        // cannot be round-tripped through the file.
                        if (key.compareTo("password")==0) {
                            this.set_password(val);
                            break;
                        }
                        
                        if (key.compareTo("log_enabled")==0) {
                            // Only an exact lowercase "y" enables logging; "Y", "yes" or an empty
                            // value all disable it.
                            if (val.compareTo("y")==0) {
                                this.log_enabled();
                            }
                            else {
                                this.log_disabled();
                            }
                            break;
                        }
                        
                        
                        
                        
                        // An empty hostname restores the constructor default instead of storing an
                        // empty string.
                        if (key.compareTo("hostname")==0) {
                            if (val.length()>0) {
                                this.set_hostname(val);
                            }
                            else {
                                this.set_hostname("3k.org");
                            }
                            break;
                        }
                        
                        if (key.compareTo("ip_address")==0) {
                            if (val.length()>0) {
                                this.set_ip_address(val);
                            }
                            else {
                                // Assigns the field directly, with the same effect as
                                // set_ip_address since that setter only stores its argument.
                                this.ip_address = "203.0.113.146";
                            }
                            break;
                        }
            
            
                        if (key.compareTo("port")==0) {
                            if (val.length()>0) {
                                this.set_port(val);
                            }
                            else {
                                // Falls back to the same port string the constructor uses.
                                this.port = "23";
                            }
                            break;
                        }
                        // An empty value leaves the font size unchanged; any other value passes
                        // through set_font_size, so "15" is stored as 14.
                        if (key.compareTo("font_size")==0) {
                            if (val.length()>0) {
                                this.set_font_size(Integer.parseInt(val));
                            }
                            break;
                        }
                        // For an unrecognised key this ends the scan at the first colon, so later
                        // colons on the same line are never treated as separators.
                        break;
                    }
                }
            }
	}
	/**
	 * The order matters: the old backup is deleted, the current file is renamed to the backup
	 * name, and only then is a new option_file created. After a successful save the previous
	 * contents remain in option_file.backup. The results of delete and renameTo are not checked.
	 */
	public void fsave(){
	    File backup_file=new File("option_file.backup");
	    File fd=new File("option_file");
	    backup_file.delete();
	    fd.renameTo(backup_file);
	    FileOutputStream fs;
	    
            try {
                // FileOutputStream creates option_file, or truncates it if it still exists; its
                // FileNotFoundException is an IOException, so the catch below handles it.
                fs=new FileOutputStream("option_file");
            } catch (IOException e) {
                System.out.print("File: option_file not present\n");
                return;
            }
            try {
                // Each value is followed by a newline so fload sees one key per line; fload
                // matches keys by name, so the order written here does not matter to it.
                fs.write("name:".getBytes());
                fs.write(this.name.getBytes());
                fs.write("\n".getBytes());
                fs.write("password:".getBytes());
                fs.write(this.password.getBytes());
                fs.write("\n".getBytes());
                fs.write("ip_address:".getBytes());
                fs.write(this.ip_address.getBytes());
                fs.write("\n".getBytes());
                fs.write("port:".getBytes());
                fs.write(this.port.getBytes());
                fs.write("\n".getBytes());
                fs.write("font_size:".getBytes());
                // Written as a decimal integer that is already even and clamped, so reloading
                // through set_font_size gives back the same value.
                fs.write(Integer.toString(this.font_size).getBytes());
                fs.write("\n".getBytes());
                fs.write("trigger_disarm_timeout:".getBytes());
                fs.write(this.trigger_disarm_timeout.getBytes());
                fs.write("\n".getBytes());
                fs.write("hostname:".getBytes());
                fs.write(this.hostname.getBytes());
                fs.write("\n".getBytes());
                // Writes y or n, matching fload, which treats anything but an exact y as disabled.
                if (this.log_enabled==true) {
                    fs.write("log_enabled:y\n".getBytes());
                }
                else {
                    fs.write("log_enabled:n\n".getBytes());
                }
                // All eighteen entries are written, with keys 0 through 17, each value already
                // within -7..7.
                fs.write("height_adjustment0:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[0]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment1:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[1]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment2:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[2]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment3:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[3]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment4:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[4]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment5:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[5]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment6:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[6]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment7:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[7]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment8:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[8]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment9:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[9]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment10:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[10]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment11:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[11]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment12:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[12]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment13:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[13]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment14:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[14]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment15:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[15]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment16:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[16]).getBytes());
                fs.write("\n".getBytes());
                
                fs.write("height_adjustment17:".getBytes());
                fs.write(Integer.toString(this.height_adjustments[17]).getBytes());
                fs.write("\n".getBytes());
                
            } catch (IOException e) {
                // A failed write skips every later key, so option_file may be partial while
                // option_file.backup still holds the previous version.
                System.out.print("I/O error\n");
                return;
            }
	}

}
