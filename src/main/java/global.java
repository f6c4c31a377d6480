public class global
{
 public static aliases xxx=new aliases( );
 public static triggers yyy=new triggers( );
 public static options zzz=new options( );
}
