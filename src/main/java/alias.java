/**
 * Holds one alias: its name, its comma-separated body, the expansion that aliases computes from
 * that body, and a flag set when that expansion nested too deeply.
 */
public class alias
{
 String name;
 String body;
 String expanded;
 boolean too_recursive;
 
 public alias ( String nam, String bod )
 {
  name=nam;
  body=bod;
  expanded="";
  too_recursive=false;
 }
 
 public void set_error( )
 {
  too_recursive=true;
 }
 
 public void set_expanded( String s )
 {
  expanded=s;
 }
 
 public String get_name( )
 {
  return name;
 }
 
 public String get_body( )
 {
  return body;
 }
 
 public String get_expanded( )
 {
  return expanded;
 }
 
 public boolean get_error( )
 {
  return too_recursive;
 }
}
