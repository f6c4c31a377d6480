/**
 * Keeps entered lines in a 128-slot ring: top is the empty slot for the next line, index the slot
 * get copies.
 */
public class history
{
 // Circular buffer, must be a power of two
 byte line[][]=new byte[128][1024];
 int lengths[]=new int[128];
 int top=0;
 int index=0;

 public history()
 {
  for( int i=0; i<128; i++ )
   lengths[i]=0;
 }
 
 public void back()
 {
  // back stops before reaching top, so browsing wraps at most to the slot after it.
  if( ((index-1)&0x7f) == top )
   return;
  index=(index-1)&0x7f;
 }
 
 public void forward()
 {
  if( index == top )
   return;
  index=(index+1)&0x7f;
 }
 
 public void escape()
 {
  index=top;
 }
 
 public void add( byte[] s, int slen )
 {
  int i;
  lengths[top]=slen;
  for( i=0; i<slen; i++ )
   line[top][i]=s[i];
  top=(top+1)&0x7f;
  lengths[top]=0;
  index=top;
 }

 public int get( byte[] dest )
 {
  for( int i=0; i<lengths[index]; i++ )
   dest[i]=line[index][i];
  return(lengths[index]);
 }
}
