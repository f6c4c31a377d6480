/**
 * Holds the single static alias, trigger and option tables shared program-wide.
 */
public class global
{
 public static aliases alias_table=new aliases( );
 public static triggers trigger_table=new triggers( );
 public static options option_table=new options( );
}
