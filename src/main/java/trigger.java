import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

//trigger is one trigger .. i.e. body of text and set of commands to
//send over the wire at a given prompt

public class trigger {
	String name;
	String body;
	Pattern body_pattern;
	String action;
	String expanded_action; //commas in the 'action' delimit, but you need \n in the stream
	boolean armed=false;
	boolean pattern_exception=false;
	
	/**
	 * The body is compiled as a regular expression. An invalid pattern sets pattern_exception,
	 * which leaves the trigger disarmed and unable to fire.
	 */
	public trigger(String name,String body,String action){
		this.name=name;
		this.body=body;
		this.action=action; // this is what the user might have typed
		
		// "look, get all" expands to "look\nget all\n". split drops trailing empty pieces, so
		// "a,," gives "a\n", while an empty action gives "\n".
		String [] split_by_comma=this.action.split(",");
		String expanded_accumulator="";
		for (int i=0;i<split_by_comma.length;i++) {
			expanded_accumulator+=split_by_comma[i].trim();
			expanded_accumulator+="\n";
		}
		this.expanded_action=expanded_accumulator;
		
		try {
			this.body_pattern=Pattern.compile(this.body);
		} catch (PatternSyntaxException e) {
			pattern_exception=true;
		}
		// arm refuses while the pattern is invalid, so armed stays false in that case.
		this.arm(); //default is to be armed
	}
	
	/**
	 * Call this after changing body or action. The error flag is cleared before recompiling so
	 * that a corrected pattern becomes usable again. The armed state is left unchanged, so a
	 * trigger built with a bad pattern still needs arm.
	 */
	public void recompute() {
		String [] split_by_comma=this.action.split(",");
		String expanded_accumulator="";
		for (int i=0;i<split_by_comma.length;i++) {
			expanded_accumulator+=split_by_comma[i].trim();
			expanded_accumulator+="\n";
		}
		this.expanded_action=expanded_accumulator;
		pattern_exception=false;
		try {
			this.body_pattern=Pattern.compile(this.body);
		} catch (PatternSyntaxException e) {
			pattern_exception=true;
		}
	}
	/**
	 * Both arm and disarm are ignored while the pattern is invalid.
	 */
	public void arm(){
		if (pattern_exception==true) {return;}
		this.armed=true;
	}
	public void disarm(){
		if (pattern_exception==true) {return;}
		this.armed=false;
	}
	
	public boolean is_armed(){
		if (pattern_exception==true) {return(false);}
		return(this.armed);
	}
	public boolean hit(String inputstr){
		if (pattern_exception==true) {return(false);}
		if (this.armed==false) {return(false);}
		Matcher m=this.body_pattern.matcher(inputstr);
		// find, not matches, so the pattern may match anywhere in the input: "HP" hits "HP: 10".
		if (m.find()) {
			return true;
		}
		else {
			return false;
		}
	}
}
