/*
 * Reads a file into memory with one read of at most one mebibyte, then hands it out line by line;
 * a missing or empty file leaves max_offset at 0, so eof is true at once.
 */
import java.io.FileInputStream;
import java.io.IOException;

public class myreader
{
 byte[] buffer;
 int offset;
 int max_offset;
 
 public myreader( String fname )
 {
  offset=0;
  int bytesRead;
  buffer=new byte[1024*1024];
  FileInputStream fd;
  try
  {
   fd=new FileInputStream(fname);
  }
  catch( IOException e )
  {
   System.out.print( "File: " + fname + "not present\n");
   return;
  }
  try
  {
   bytesRead=fd.read(buffer);
   if( bytesRead>0 )
    max_offset=bytesRead;
   else 
    max_offset=0;
  }
  catch( IOException e )
  {
   System.out.print("Problems reading the file\n");
   return;
  }
 }
 
 public byte[] readln( )
 {
  int i;
  byte[] return_buffer;
  int counter=-1;
  int start=offset;
  // Returned lines exclude the 0x0a byte, but a carriage return before it stays in the line.
  for( i=offset; i<max_offset; i++ )
  {
   if( buffer[i]==0x0a )
   {
    counter=i-offset;
    offset=i+1;
    break;
   }
  }
  // Last line without a trailing newline
  if( counter<0 )
  {
   counter=max_offset-start;
   offset=max_offset;
  }
  return_buffer=new byte[counter];
  if( counter>0 )
   for( i=0; i<counter; i++ )
    return_buffer[i]=buffer[start+i];
  return return_buffer;
 }

 public boolean eof()
 {
  if( offset==max_offset )
   return true;
  else
   return false;
 }
}
