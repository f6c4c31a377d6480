/*
 * Keeps the ordered list of aliases, loads and saves it as name:body lines in alias_file, and
 * recomputes every alias's expansion after each add(name, body), del and fload. Expansion has two
 * passes: expand recursively replaces each comma-separated token that names an alias with that
 * alias's body and collects the other tokens in megastring, and expand2 turns that string into one
 * command per line, repeating a command that carries a one- or two-digit count prefix. Lookups by
 * name are case-sensitive, while add and del match names ignoring case.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class aliases
{
 public ArrayList<alias> alias_array = new ArrayList<alias>();
 private String expanded;
 private String megastring;
 private boolean recursive_error;
 private int depth;
 private int index;

 public void clear( )
 {
  alias_array.clear();
 }

 public boolean add( String nam, String bod )
 {
  int i;
  alias entry;
  for( i=0; i < alias_array.size(); i++ )
  {
   entry=alias_array.get(i);
   if( entry.name.compareToIgnoreCase(nam) == 0 )
   {
    entry.name=nam;
    entry.body=bod;
    recalculate();
    return false;
   }
  }
  entry=new alias(nam,bod);
  alias_array.add(entry);
  recalculate();
  return true;
 }

 public void reset()
 {
  index=0;
 }
 
 /**
  * Cursor over the names, rewound by reset; returns "" after the last one.
  */
 public String next()
 {
  alias entry;
  if( index < alias_array.size() )
  {
   entry=alias_array.get(index);
   index++;
   return entry.name;
  }
  return "";
 }

 public void fload()
 {
  clear();
  myreader file=new myreader("alias_file");
  loop:
  while( file.eof() == false )
  {
   byte[] line=file.readln();
   
   // Skip blank lines
   //
   if( line.length<=0 )
    continue loop;
   
   // Skip lines starting with a space
   //
   if( line[0]==' ' )
    continue loop;
   // The line is split at its first colon only, name before and body after, both trimmed; a line
   // without a colon adds nothing. add(alias) skips the duplicate check and the recalculation,
   // which runs once after the loop.
   colon_loop:
   for( int i=0;i<line.length;i++ )
   {
    if( line[i]==':' )
    {
     String nam=new String(line,0,i).trim();
     String bod=new String(line,i+1,line.length-(i+1)).trim();
     add( new alias(nam,bod) );
     break colon_loop;
    }
   }
  }
  recalculate();
 }

 public void fsave()
 {
  int i;
  alias entry;
  File backup = new File("alias_file.backup");
  File real = new File("alias_file");
  // The previous file becomes alias_file.backup before the new one is written.
  backup.delete();
  real.renameTo(backup);
  FileOutputStream fd;
  try
  {
   fd=new FileOutputStream("alias_file");
  }
  catch( IOException e )
  {
   System.out.print( "File: " + "alias_file" + " not present\n");
   return;
  }
  try
  {
   for( i=0; i < alias_array.size(); i++ )
   {
    entry=alias_array.get(i);
    fd.write(entry.name.getBytes());
    fd.write(":".getBytes());
    fd.write(entry.body.getBytes());
    fd.write("\n".getBytes());
   }
  }
  catch( IOException e )
  {
   System.out.print("I/O error\n");
   return;
  }
 }
 
 public boolean add( alias entry )
 {
  alias_array.add(entry);
  return true;
 }

 public boolean del( String nam )
 {
  int i;
  for( i=0; i < alias_array.size(); i++ )
  {
   if( alias_array.get(i).name.compareToIgnoreCase(nam) == 0 )
   {
    alias_array.remove(i);
    recalculate();
    return true;
   }
  }
  return false;
 }

 public String hit( String nam )
 {
  int i;
  alias entry;
  for( i=0; i < alias_array.size(); i++ )
  {
   entry=alias_array.get(i);
   if( entry.name.equals(nam) )
    return entry.body;
  }
  return "";
 }

 public String hit2( String nam )
 {
  int i;
  alias entry;
  for( i=0; i < alias_array.size(); i++ )
  {
   entry=alias_array.get(i);
   if( entry.name.equals(nam) )
    return entry.expanded;
  }
  return "";
 }

 public alias get_alias( String nam )
 {
  alias entry;
  for( int i=0; i < alias_array.size(); i++ )
  {
   entry=alias_array.get(i);
   if( entry.name.equals(nam) )
    return entry;
  }
  return null;
 }

 private alias is_alias( String nam )
 {
  int i;
  alias entry;
  for( i=0; i < alias_array.size(); i++ )
  {
   entry=alias_array.get(i);
   if( entry.name.equals(nam) )
    return entry;
  }
  return null;
 }

 private void expand( String nam )
 {
  int i;
  // depth counts nesting; past 25 levels, as with an alias whose body names itself, the error flag
  // is set and this branch stops expanding.
  depth=depth+1;
  if( depth>25 )
  {
   recursive_error=true;
   return;
  }
  String[] commands = nam.split(",");
  for(i=0; i<commands.length; i++ )
  {
   // With go defined as 3s,e, the body n,go leaves megastring as n,3s,e, with a trailing comma.
   alias entry=is_alias(commands[i].trim());
   if( entry!=null )
   {
    expand(entry.body);
   }
   else
   {
    megastring=megastring+commands[i].trim();
    megastring=megastring+",";
   }
  }
  depth=depth-1;
 }

 private String expand2( String nam )
 {
  // Handle empty input
  if( nam.length()==0 )
   return "";
  // split drops the empty piece after the final comma, so n,3s,e, gives n, then s three times,
  // then e, each on its own line; a leading 0 gives count 0, so 0x is kept whole, and 12ab repeats
  // ab twelve times.
  String[] commands = nam.split(",");
  String s ="";
  for( int i=0; i<commands.length; i++ )
  {
   int count = 0;
   int start = 0;
   char c[]=commands[i].toCharArray();
   if( c.length >= 2 )
   {         
    if( (c[0] >='0')&&(c[0]<='9')&&(c[1] >='0')&&(c[1]<='9') )
    {
     count=(c[0]-'0')*10+(c[1]-'0');
     start=2; 
    }
    else if ( (c[0] >='0')&&(c[0]<='9') )
    {
     count=c[0]-'0';
     start=1;
    }
   }
   else
   {
    if( (c.length > 0)&&(c[0] >='0')&&(c[0]<='9') )
    {
     count=c[0]-'0';
     start=1;
    }
   }
   if( count > 0 )
   {
    for( int j=0; j<count; j++ )
     s=s+commands[i].substring(start)+"\n";
   }
   else
   {
    s=s+commands[i]+"\n";
   }
  }
  return s;
 }
 
 void recalculate()
 {
  megastring=new String();
  expanded=new String();
  for( int i=0; i < alias_array.size(); i++ )
  {
   megastring="";
   // The flag and depth are reset for each entry, so one cyclic alias does not mark aliases that
   // never reach it.
   recursive_error=false;
   depth=0;
   alias entry = alias_array.get(i);
   expand( entry.body );
   if( recursive_error==true )
   {
    entry.expanded="";
    entry.too_recursive=true;
   }
   else
   {
    expanded=expand2(megastring);
    entry.expanded=expanded;
    entry.too_recursive=false;
   }
  }
 }
}
