/*
 * Swing window for editing the shared alias table, with a list of alias names beside name and body
 * fields and buttons. The list model is filled in the table's alias_array order and kept in step
 * with it, so a list row and the table entry at the same index are the same alias. Selecting a row
 * by mouse or key copies that entry's name, body and recursion flag into the fields. Add, Delete
 * and the Delete key change the table and then rewrite the alias file at once, while Reload
 * rereads the file.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class alias_frame extends JFrame
{
 /**
  * alias_table is static, so globals.alias_table resolves to the shared table whatever this field
  * holds.
  */
 global globals;
 JPanel panel;
 DefaultListModel listModel;
 JList list;
 JScrollPane listScrollPane;
 JTextField name_text_field;
 JTextArea body_text_area;
 JScrollPane body_scroll_pane;
 JTextArea expanded_text_area;
 JScrollPane expanded_scroll_pane;
 JButton add_button;
 ActionListener add_button_action;
 JButton del_button;
 ActionListener del_button_action;
 JButton clear_button;
 ActionListener clear_button_action;
 JButton fload_button;
 ActionListener fload_button_action;
 JButton fsave_button;
 JRadioButton recursive_error_rbutton;
 JTextField input_text_field;
 JTextArea output_text_area;
 JScrollPane output_scroll_pane;
 JButton test_button;
 ActionListener test_button_action;
 top_panel top;
 bottom_panel bottom;
 /**
  * Created as a field initialiser, so it already exists when the constructor builds top_panel and
  * attaches it to the list.
  */
 KeyListener key = new mykeylistener();

 public alias_frame()
 {
  // The model must exist and be filled before tpanel builds the JList on it; fload followed by
  // load_list_model makes the list show the file's aliases in table order.
  listModel = new DefaultListModel() ;
  alias entry;
  globals.alias_table.fload();
  load_list_model();
  setSize(600, 250);
  panel=new tpanel();
  add(panel);
  // top_panel selected row 0, so with a non-empty table the first alias appears in the fields;
  // with an empty list the index is -1 and the fields stay blank.
  int n = list.getSelectedIndex();
  if (n >= 0)
  {
   String s = listModel.elementAt(n).toString();
   entry = globals.alias_table.get_alias(s);
   name_text_field.setText(entry.name);
   body_text_area.setText(entry.body);
  }
 }

 private void load_list_model()
 {
  listModel.clear();
  String s;
  // reset rewinds the table's cursor; next then yields names in array order and returns "" once
  // past the end, which stops the loop.
  globals.alias_table.reset();
  do
  {
   s=globals.alias_table.next();
   if( s != "" )
    listModel.addElement(s);
  } while( s != "" );
 }
 
 private class tpanel extends JPanel
 {
  public tpanel()
  {
   GridBagLayout gridbag;
   GridBagConstraints c;
   gridbag=new GridBagLayout();
   c=new GridBagConstraints();
   c.weightx = 0.0;
   c.weighty = 0.0;
   setLayout(gridbag);
   // Both panels sit in row 0, top at column 0 and bottom at column 10, so they appear side by
   // side rather than stacked.
   top=new top_panel();
   c.gridx=0;
   c.gridy=0;
   c.gridwidth=10;
   c.gridheight=1;
   c.ipadx=0;
   c.ipady=0;
   c.fill=GridBagConstraints.BOTH;
   gridbag.setConstraints(top,c);
   add(top);
   bottom=new bottom_panel();
   c.gridx=10;
   c.gridy=0;
   c.gridwidth=10;
   c.gridheight=1;
   c.ipadx=0;
   c.ipady=0;
   c.fill=GridBagConstraints.BOTH;
   gridbag.setConstraints(bottom,c);
   add(bottom);
  }
 }
 
 private class top_panel extends JPanel
 {
  public top_panel()
  {
   GridBagLayout gridbag;
   GridBagConstraints c;
   gridbag=new GridBagLayout();
   c=new GridBagConstraints();
   setLayout(gridbag);
   setBorder(new BevelBorder(BevelBorder.RAISED));
   c.fill=GridBagConstraints.BOTH;
   c.gridx=0;
   c.gridy=0;
   c.gridwidth=1;
   c.gridheight=1;
   list=new JList(listModel);
   list.setPrototypeCellValue("xxxxxxxxxxxxxxx");
   list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   list.setSelectedIndex(0);
   list.setVisibleRowCount(11);
   list.addMouseListener(new mousehandler());
   list.addKeyListener(key);
   listScrollPane=new JScrollPane(list);
   gridbag.setConstraints(listScrollPane, c);
   add(listScrollPane);
  }
 }

 private class bottom_panel extends JPanel
 {
  public bottom_panel()
  {
   GridBagLayout gridbag;
   GridBagConstraints c;
   JLabel label;
   gridbag=new GridBagLayout();
   c=new GridBagConstraints();
   setLayout(gridbag);
   setBorder(new BevelBorder(BevelBorder.RAISED));
   c.insets=new Insets(2, 2, 2, 2);

   // line 1 //
   c.fill=GridBagConstraints.NONE;
   c.weightx=0.0;
   c.weighty=0.0;
   label = new JLabel("Name",SwingConstants.RIGHT);
   c.gridx=0;
   c.gridy=1;
   c.ipadx=0;
   c.gridwidth=1;
   c.gridheight=1;
   gridbag.setConstraints(label, c);
   add(label);
   
   name_text_field=new JTextField(30);
   c.gridx=10;
   c.gridy=1;
   c.ipadx=0;
   c.gridwidth=100;
   c.gridheight=1;
   gridbag.setConstraints(name_text_field, c);
   add(name_text_field);
   
   // line 2 //
   label = new JLabel("Body",SwingConstants.RIGHT);
   c.gridx=0;
   c.gridy=2;
   c.ipadx=0;
   c.gridwidth=1;
   c.gridheight=1;
   gridbag.setConstraints(label, c);
   add(label);

   body_text_area=new JTextArea(4,30);
   body_text_area.setLineWrap(true);
   c.gridx=10;
   c.gridy=2;
   c.ipadx=0;
   c.gridwidth=100;
   c.gridheight=1;
   body_scroll_pane=new JScrollPane(body_text_area);
   gridbag.setConstraints(body_scroll_pane, c);
   add(body_scroll_pane);

   // line 5 //
   add_button=new JButton("Add  ");
   add_button_action=new add_button_action();
   add_button.addActionListener(add_button_action);
   c.gridx=10;
   c.gridy=5;
   c.ipadx=0;
   c.gridheight=1;
   c.gridwidth=10;
   gridbag.setConstraints(add_button,c);
   add(add_button);

   del_button=new JButton("Delete");
   del_button_action=new del_button_action();
   del_button.addActionListener(del_button_action);
   c.gridx=10;
   c.gridy=6;
   c.ipadx=0;
   c.gridheight=1;
   c.gridwidth=10;
   gridbag.setConstraints(del_button,c);
   add(del_button);

   clear_button=new JButton("Clear ");
   clear_button_action=new clear_button_action();
   clear_button.addActionListener(clear_button_action);
   c.gridx=20;
   c.gridy=5;
   c.ipadx=0;
   c.gridheight=1;
   c.gridwidth=10;
   gridbag.setConstraints(clear_button,c);
   add(clear_button);

   fload_button=new JButton("Reload");
   fload_button_action=new fload_button_action();
   fload_button.addActionListener(fload_button_action);
   c.gridx=20;
   c.gridy=6;
   c.ipadx=0;
   c.gridheight=1;
   c.gridwidth=10;
   gridbag.setConstraints(fload_button,c);
   add(fload_button);
   
   recursive_error_rbutton=new JRadioButton("Recursive Error");
   // Disabled so the user cannot toggle it; only the handlers set it, to show the shown entry's
   // too_recursive flag.
   recursive_error_rbutton.setEnabled(false);
   c.gridx=30;
   c.gridy=6;
   c.ipadx=0;
   c.gridheight=1;
   c.gridwidth=10;
   gridbag.setConstraints(recursive_error_rbutton,c);
   add(recursive_error_rbutton);
  }
 }

 private class add_button_action implements ActionListener
 {
  public void actionPerformed( ActionEvent e )
  {
   String name;
   String body;
   name=name_text_field.getText();
   // The body is stored as one comma-separated line, because fsave writes each alias as name:body
   // on a single line and expansion splits on commas; typed lines n and e become n,e.
   body=body_text_area.getText().replace('\n',',');
   // An empty name or body makes the click do nothing.
   if( (name.length() > 0) && (body.length() > 0) )
   {
    // add returns true for a new name; false means an existing alias matched ignoring case and was
    // overwritten, so the list row at that entry's alias_array index is replaced instead of
    // appended.
    if( globals.alias_table.add(name,body) == true )
    {
     listModel.addElement(name);
    }
    else
     listModel.setElementAt(name,globals.alias_table.alias_array.indexOf(globals.alias_table.get_alias(name)));
    // add set the entry's name to exactly this text, so the case-sensitive get_alias finds it, and
    // add already ran recalculate, so the flag is current.
    alias entry = globals.alias_table.get_alias(name);
    recursive_error_rbutton.setSelected(entry.too_recursive);
    // Every accepted add rewrites the file, first moving the previous file to the backup.
    globals.alias_table.fsave();
   }
  }
 }
 
 private class del_button_action implements ActionListener
 {
  public void actionPerformed( ActionEvent e )
  {
   // The table entry and the list row are removed together so both keep the same order.
   int n = list.getSelectedIndex();
   if (n >= 0)
   {
    String s = listModel.elementAt(n).toString();
    globals.alias_table.del(s);
    listModel.removeElementAt(n);
    // The same index now holds the following row; if the last row was deleted, step back one, e.g.
    // deleting row 2 of three leaves two rows and selects row 1, and emptying the list gives -1.
    if( n >= listModel.getSize() )
     n = listModel.getSize() - 1;
    list.setSelectedIndex(n);
    if( n >= 0 )
    {
     s = listModel.elementAt(n).toString();
     alias entry = globals.alias_table.get_alias(s);
     name_text_field.setText(entry.name);
     body_text_area.setText(entry.body);
     recursive_error_rbutton.setSelected(entry.too_recursive);
    }
    else
    {
     name_text_field.setText("");
     body_text_area.setText("");
     recursive_error_rbutton.setSelected(false);
    }
    globals.alias_table.fsave();
   }
  }
 }

 private class clear_button_action implements ActionListener
 {
  public void actionPerformed( ActionEvent e )
  {
   name_text_field.setText("");
   body_text_area.setText("");
   // Only the fields are cleared; the table and file are untouched.
   recursive_error_rbutton.setSelected(false);
  }
 }

 private class fload_button_action implements ActionListener
 {
  public void actionPerformed( ActionEvent e )
  {
   // Rebuild the table from the file, then the list from the table, so rows again match table
   // order.
   globals.alias_table.fload();
   listModel.clear();
   load_list_model();
  }
 }
 
 private class mousehandler extends MouseAdapter
 {
  public void mouseClicked(MouseEvent e)
  {
  }
  
  public void mousePressed(MouseEvent e)
  {
   // Reads whichever row is currently selected; the null check covers a row whose text matches no
   // entry exactly.
   int n = list.getSelectedIndex();
   alias entry;
   if (n >= 0)
   {
    String s = listModel.elementAt(n).toString();
    entry = globals.alias_table.get_alias(s);
    if( entry != null ) 
    {
     name_text_field.setText(entry.name);
     body_text_area.setText(entry.body);
     recursive_error_rbutton.setSelected(entry.too_recursive);
    }
   }
  }
 }
 
 private class mykeylistener implements KeyListener
 {
  boolean do_erase;
  String s;
  String output_string;
  public mykeylistener()
  {
  }
  public void keyTyped(KeyEvent ke) {}
  public void keyPressed(KeyEvent ke)
  {
   // Same removal and reselection as the Delete button, but the fields are not touched here;
   // keyReleased, which follows, loads them from the new selection.
   int code=ke.getKeyCode();
   if( code==KeyEvent.VK_DELETE )
   {
    int n = list.getSelectedIndex();
    if (n >= 0)
    {
     s = listModel.elementAt(n).toString();
     globals.alias_table.del(s);
     listModel.removeElementAt(n);
     if( n >= listModel.getSize() )
      n = listModel.getSize() - 1;
     list.setSelectedIndex(n);
     globals.alias_table.fsave();
    }
   } 
  }
  
  /**
   * Runs after every key on the list, including arrow keys that move the selection, so the fields
   * follow the selected row.
   */
  public void keyReleased(KeyEvent ke)
  {
   alias entry;
   int n = list.getSelectedIndex();
   if( n >= 0 )
   {
    String s = listModel.elementAt(n).toString();
    entry = globals.alias_table.get_alias(s);
    if( entry != null )
    {
     name_text_field.setText(entry.name);
     body_text_area.setText(entry.body);
     recursive_error_rbutton.setSelected(entry.too_recursive);
    }
   }
  }
 }
}
