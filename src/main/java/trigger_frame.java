/*
 * Swing window for editing a table of triggers, each with a name, body, action and armed flag,
 * reached through g.trigger_table. On construction it loads the table from its file and fills the
 * name list. It then builds a list on the left and edit fields, buttons and a test area on the
 * right, and copies the selected trigger into the fields. Picking a name by mouse or key shows
 * that trigger; Add and Delete change the table, mirror the change in the list model and save the
 * file at once. Test runs the input line against the triggers and shows the first match's expanded
 * action.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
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
import javax.swing.border.BevelBorder;

public class trigger_frame extends JFrame {

	global g;
	JPanel p;
	/**
	 * Holds trigger names in the same order as g.trigger_table.trigger_array; the Add handler
	 * relies on this when it replaces an entry by array position.
	 */
	DefaultListModel listModel;
	JList list;
	JScrollPane listScrollPane;
	
	/**
	 * Edit fields showing one trigger; they are created inside right_top_panel, so they stay null
	 * until the panels are built.
	 */
	JTextField name_text_field, body_text_field, action_text_field;
	JLabel name_label, body_label, action_label;
	
	left_panel left;
	right_panel right;
	right_top_panel right_top;
	right_middle_panel right_middle;
	
	/**
	 * Armed state written to a trigger on Add and read back from it on selection; it starts
	 * selected, and Clear selects it again.
	 */
	JRadioButton armed_rbutton;
	
	/**
	 * Input line and read-only output used only by the Test button.
	 */
	JTextField input_text_field;
	JTextArea output_text_area;
	JScrollPane output_scroll_pane;
	JButton add_button, del_button, clear_button, fload_button, test_button;
	ActionListener add_button_action, del_button_action, clear_button_action, fload_button_action, test_button_action;
	
	/**
	 * One listener instance shared by the list; field initialisers run before the constructor
	 * body, so it exists when left_panel attaches it.
	 */
	KeyListener key = new mykeylistener();
	
	public trigger_frame()
	{
		// Initialise
		listModel = new DefaultListModel<>();
		// The model must exist before load_list_model fills it and before left_panel builds the
		// JList on it, and the table is loaded first so the list shows the saved triggers.
		g.trigger_table.fload();
		load_list_model();
		setSize(600,320);
		// Place holder to include panels in
		p = new tpanel();
		// Building tpanel creates the list and every edit field, so the selection copy below must
		// come after it.
		this.add(p);
		// left_panel selects row 0, so with at least one saved trigger the fields open on the
		// first one; with an empty table the index is -1 and they stay blank.
		int selectedIndex = list.getSelectedIndex();
		if (selectedIndex>=0) {
			String name = listModel.elementAt( selectedIndex ).toString();
			trigger ltrigger  = g.trigger_table.get(name);
			name_text_field.setText(ltrigger.name);
			body_text_field.setText(ltrigger.body);
			action_text_field.setText(ltrigger.action);
			armed_rbutton.setSelected(ltrigger.is_armed());
		}

	}
	/**
	 * Rebuilds the list by resetting the table's cursor and adding each name next() returns,
	 * stopping at the first empty string; with names A and B, next() yields A, B and then an empty
	 * string, and the model ends as [A, B].
	 */
	private void load_list_model(){
		listModel.clear();		
		g.trigger_table.reset();
		String name;
		do {
			name = g.trigger_table.next();
			if (name!="") {
				listModel.addElement(name);				
			}
		} while (name != "");

	}

	/**
	 * Root panel placing the list panel and the editing panel side by side in one grid row; the
	 * zero weights leave any extra window space around them rather than growing either.
	 */
	private class tpanel extends JPanel {
	    
		public tpanel() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			// Set weights for splitting up the area	
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;

			// Parent container uses grid bag layout
			this.setLayout( layout );
	    		
			// Left panel
			left = new left_panel();
			// The left panel spans columns 0 to 9 and the right one starts at column 10;
			// GridBagLayout gives columns with no component zero width, so these numbers only fix
			// order, not size.
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 10; 
			constraints.gridheight = 1;
			constraints.ipadx = 0; 
			constraints.ipady = 0;
			constraints.fill = GridBagConstraints.BOTH;
			layout.setConstraints( left, constraints );
			this.add( left );
	    	       
			// Right panel
			right = new right_panel();
			constraints.gridx = 10;
			constraints.gridy = 0;
			constraints.gridwidth = 10; 
			constraints.gridheight = 1;
			constraints.ipadx = 0; 
			constraints.ipady = 0;
			constraints.fill = GridBagConstraints.BOTH;
			layout.setConstraints( right, constraints );
			this.add( right );
						    	
		}
	}
  
	/**
	 * Builds the scrolling name list and assigns the frame's list and listScrollPane fields, which
	 * every handler below reads.
	 */
	private class left_panel extends JPanel {

		public left_panel() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

			// Use Gridbaglayout
			this.setLayout( layout );

			// Add a border
			this.setBorder( new BevelBorder( BevelBorder.RAISED ) );

			// We are using Grid Bag Layout
			constraints = new GridBagConstraints();
			constraints.fill = GridBagConstraints.BOTH;
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.gridwidth = 2;
			constraints.gridheight = 10;
			constraints.fill = GridBagConstraints.BOTH;
			// Add the trigger list
			list = new JList(listModel);
			list.setFixedCellWidth(100);
			// Single selection keeps getSelectedIndex meaning the one trigger the fields show.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// On an empty model this index is out of range and JList leaves nothing selected.
			list.setSelectedIndex(0);
			list.setVisibleRowCount(10);
			// Mouse presses and key releases on the list copy the selected trigger into the
			// fields; the Delete key removes it.
			list.addMouseListener(new mousehandler());
			list.addKeyListener(key);
			listScrollPane = new JScrollPane(list);
			layout.setConstraints( listScrollPane, constraints );
			this.add( listScrollPane );

		}
	}

  
	/**
	 * Stacks the editing panel above the test panel in two equal-height rows.
	 */
	private class right_panel extends JPanel {

		public right_panel() {
			this.setLayout( new GridLayout( 2, 1 ) );
	    	       
			// Constructing these panels assigns the frame's edit fields, buttons and Armed toggle.
			right_top = new right_top_panel();
			right_middle = new right_middle_panel();
			this.add( right_top );
			this.add( right_middle );
		}
	}
  

	/**
	 * Lays out Name, Body and Action captions with their fields in rows 1 to 3, and the buttons
	 * and Armed toggle in rows 4 and 5. One constraints object is reused for all of them;
	 * setConstraints stores a copy, so each component's position must be set again before each
	 * call.
	 */
	private class right_top_panel extends JPanel {

		public right_top_panel() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
		    
			// Use Gridbaglayout
			this.setLayout( layout );
		    
			// Add a border
			this.setBorder( new BevelBorder( BevelBorder.RAISED ) );
		    
			// We are using Grid Bag Layout
			constraints = new GridBagConstraints();
			// Insets, fill and weights set here carry over to every component below, since nothing
			// resets them.
			constraints.insets = new Insets( 2, 2, 2, 2 );
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
		    
			// Add the name label
			JLabel name_caption = new JLabel( "Name", JLabel.RIGHT );
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.ipadx = 0; 
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			layout.setConstraints( name_caption, constraints );
			this.add( name_caption );
		    
			// Add the name text field
			name_text_field = new JTextField( 30 );
			// Captions sit in column 0 and fields from column 10 with width 100; the large numbers
			// only order the cells.
			constraints.gridx = 10;
			constraints.gridy = 1;
			constraints.ipadx = 0; 
			constraints.gridwidth = 100;
			constraints.gridheight = 1;
			layout.setConstraints( name_text_field, constraints );
			this.add( name_text_field );

			// Add the body label
			JLabel body_caption = new JLabel( "Body", JLabel.RIGHT );
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.ipadx = 0; 
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			layout.setConstraints( body_caption, constraints );
			this.add( body_caption );
		    
			// Add the body text field
			body_text_field = new JTextField( 30 );
			constraints.gridx = 10;
			constraints.gridy = 2;
			constraints.ipadx = 0; 
			constraints.gridwidth = 100;
			constraints.gridheight = 1;
			layout.setConstraints( body_text_field, constraints );
			this.add( body_text_field );

			// Add the action label
			JLabel action_caption = new JLabel( "Action", JLabel.RIGHT );
			constraints.gridx = 0;
			constraints.gridy = 3;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( action_caption, constraints );
			this.add( action_caption );
		    
			// Add the action text field
			action_text_field = new JTextField( 30 );
			constraints.gridx = 10;
			constraints.gridy = 3;
			constraints.ipadx = 0; 
			constraints.gridwidth = 100;
			constraints.gridheight = 1;
			layout.setConstraints( action_text_field, constraints );
			this.add( action_text_field );

			// Add the add button
			add_button = new JButton( "Add   " );
			// Each button gets its own handler instance, stored in the frame's listener fields.
			add_button_action = new add_button_action();
			add_button.addActionListener( add_button_action );
			constraints.gridx = 10;
			constraints.gridy = 4;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( add_button, constraints );
			this.add( add_button );
		    
			// Add the delete button
			del_button = new JButton( "Delete" );
			del_button_action = new del_button_action();
			del_button.addActionListener( del_button_action );
			constraints.gridx = 10;
			constraints.gridy = 5;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( del_button, constraints );
			this.add( del_button );
		    
			// Add the clear button
			clear_button = new JButton( "Clear  " );
			clear_button_action = new clear_button_action();
			clear_button.addActionListener( clear_button_action );
			// Clear and Reload form a second button column to the right of Add and Delete.
			constraints.gridx = 20;
			constraints.gridy = 4;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( clear_button, constraints );
			this.add( clear_button );

		    
			// Add the reload button
			fload_button = new JButton( "Reload" );
			fload_button_action = new fload_button_action();
			fload_button.addActionListener( fload_button_action );
			constraints.gridx = 20;
			constraints.gridy = 5;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( fload_button, constraints );
			this.add( fload_button );

			// Add the armed radio button
			armed_rbutton = new JRadioButton( "Armed", true );
			constraints.gridx = 30;
			constraints.gridy = 5;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( armed_rbutton, constraints );
			this.add( armed_rbutton );

		}
	}

	/**
	 * Builds the test area: a caption and input field, a wrapping read-only output area in a
	 * scroll pane, and the Test button below them.
	 */
	private class right_middle_panel extends JPanel {

		public right_middle_panel() {
			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
		    
			// Use Gridbaglayout
			this.setLayout( layout );
		    
			// Add a border
			this.setBorder( new BevelBorder( BevelBorder.RAISED ) );
		    
			// We are using Grid Bag Layout
			constraints = new GridBagConstraints();
			constraints.insets = new Insets( 2, 2, 2, 2 );
			constraints.fill = GridBagConstraints.NONE;
			constraints.weightx = 0.0;
			constraints.weighty = 0.0;
		    
			// Add the input label
			JLabel input_caption = new JLabel( "Input", JLabel.RIGHT );
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( input_caption, constraints );
			this.add( input_caption );
		    
			// Add the input text field
			input_text_field = new JTextField( 30 );
			constraints.gridx = 10;
			constraints.gridy = 1;
			constraints.ipadx = 0; 
			constraints.gridwidth = 100;
			constraints.gridheight = 1;
			layout.setConstraints( input_text_field, constraints );
			this.add( input_text_field );

			JLabel output_caption = new JLabel( "Output", JLabel.RIGHT );
			constraints.gridx = 0;
			constraints.gridy = 2;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( output_caption, constraints );
			this.add( output_caption );
		    
			// Add the output text area
			output_text_area = new JTextArea( 4, 30 );
			output_text_area.setLineWrap(true);
			// The output only shows results of Test, so the user cannot type into it.
			output_text_area.setEditable(false);
			output_scroll_pane = new JScrollPane( output_text_area );
			constraints.gridx = 10;
			constraints.gridy = 2;
			constraints.ipadx = 0; 
			constraints.gridwidth = 100;
			constraints.gridheight = 1;
			layout.setConstraints( output_scroll_pane, constraints );
			this.add( output_scroll_pane );

			// Add the test button
			test_button = new JButton( "Test" );
			test_button_action = new test_button_action();
			test_button.addActionListener( test_button_action );
			constraints.gridx = 0;
			constraints.gridy = 3;
			constraints.ipadx = 0; 
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			layout.setConstraints( test_button, constraints );
			this.add( test_button );

		}
	}


	/**
	 * Adds a trigger from the edit fields, or overwrites the existing one of that name, then
	 * applies the Armed toggle and saves the table.
	 */
	private class add_button_action implements ActionListener {

		public void actionPerformed( ActionEvent event ) {
			
			String name = name_text_field.getText().trim();
			String body = body_text_field.getText().trim();
			String action = action_text_field.getText().trim();

			// All three trimmed fields must be non-empty, otherwise the click does nothing; a name
			// of only spaces trims to an empty string and is ignored.
			if (name.length()>0 && body.length()>0 &&  action.length()>0) {
				
				// The branches below treat true as a new name, which gets appended to the list,
				// and false as an existing trigger that was overwritten.
				boolean b = g.trigger_table.add(name, body, action);
				
				// Add the name to the list of names if not already present
				if (b == true) {
					listModel.addElement(name);
				} else {
					// The entry is replaced at that trigger's position in trigger_array, which
					// only matches the right row while the model and the array share one order.
					listModel.setElementAt(name, g.trigger_table.trigger_array.indexOf(g.trigger_table.get(name)));
				}
				// The armed flag is applied after add, so it covers new and overwritten triggers
				// alike.
				if (armed_rbutton.isSelected()) {
					g.trigger_table.get(name).arm();
				} else {
					g.trigger_table.get(name).disarm();
				}
				
				// Save the changes
				g.trigger_table.fsave();
			}
		}
	}
	   
  
	/**
	 * Deletes the selected trigger from the table and the list, moves the selection, shows the
	 * newly selected trigger and saves.
	 */
	private class del_button_action implements ActionListener {

		public void actionPerformed( ActionEvent event ) {
	    	
			// Get the currently selected model index
			int selectedIndex = list.getSelectedIndex();
			if ( selectedIndex >= 0 ) 
			{
				
				String name = listModel.elementAt( selectedIndex ).toString();

				// delete it from the trigger list
				g.trigger_table.del(name);
				
				// Update the view
				listModel.removeElementAt( selectedIndex );
				
				// With rows [A, B, C] and C deleted at index 2, the size becomes 2 and the
				// selection moves to 1, showing B; deleting the only row gives -1, so the fields
				// are cleared.
				if ( selectedIndex >= listModel.getSize() ) selectedIndex = listModel.getSize() - 1;
				list.setSelectedIndex( selectedIndex );
				if (selectedIndex>=0) {
					String next_name = listModel.elementAt( selectedIndex ).toString();
					trigger ltrigger  = g.trigger_table.get(next_name);
					name_text_field.setText(ltrigger.name);
					body_text_field.setText(ltrigger.body);
					action_text_field.setText(ltrigger.action);
					armed_rbutton.setSelected(ltrigger.is_armed());
				} else {
					name_text_field.setText("");
					body_text_field.setText("");
					action_text_field.setText("");
				}

				g.trigger_table.fsave();

			}
	    	   	    	
		}
	}

  
	/**
	 * Blanks the edit fields and ticks Armed without touching the table or the list.
	 */
	private class clear_button_action implements ActionListener {

		public void actionPerformed( ActionEvent event ) {

			name_text_field.setText("");
			body_text_field.setText("");
			action_text_field.setText("");
			armed_rbutton.setSelected(true);
		}
	}

	  
	/**
	 * Replaces the table with the file's contents and rebuilds the list; the edit fields keep
	 * whatever text they hold.
	 */
	private class fload_button_action implements ActionListener {

		public void actionPerformed( ActionEvent event ) {
	    		
			// reload the trigger list from the file
			g.trigger_table.fload();
			
			// Update the viewable trigger name list
			load_list_model();
				
		}
	}
	  
	/**
	 * Checks trigger_array in order and shows the expanded_action of the first trigger whose hit
	 * accepts the input line. It calls trigger.hit directly, so the table's master arm and idle
	 * timeout play no part. With no match the output stays empty.
	 */
	private class test_button_action implements ActionListener {

		public void actionPerformed( ActionEvent event ) {

			// Show what the first trigger that the input line hits would send
			output_text_area.setText("");
			for (int i=0; i<g.trigger_table.trigger_array.size(); i++) {
				trigger ltrigger = g.trigger_table.trigger_array.get(i);
				if (ltrigger.hit(input_text_field.getText())) {
					output_text_area.setText(ltrigger.expanded_action);
					break;
				}
			}
		}
	}
	
	/**
	 * Only mousePressed acts; it shows the selected trigger in the edit fields and skips the
	 * update when the name lookup returns null.
	 */
	private class mousehandler extends MouseAdapter {
		public void mouseClicked( MouseEvent event ) {
		}
		public void mousePressed( MouseEvent event ) {
			int selectedIndex = list.getSelectedIndex();
			if ( selectedIndex >= 0 ) 
			{
				String name = listModel.elementAt( selectedIndex ).toString();
				trigger ltrigger  = g.trigger_table.get(name);
				if (ltrigger != null) {
					name_text_field.setText(ltrigger.name);
					body_text_field.setText(ltrigger.body);
					action_text_field.setText(ltrigger.action);
					armed_rbutton.setSelected(ltrigger.is_armed());
				}
			}
		}
	}

	/**
	 * keyPressed removes the selected trigger on the Delete key without touching the fields.
	 * keyReleased then copies whatever row is selected into them, including the row the selection
	 * moved to after a delete.
	 */
	private class mykeylistener implements KeyListener {
		String selected_name, output_string;
		public void keyPressed(KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.VK_DELETE) {
				int selectedIndex = list.getSelectedIndex();
				if ( selectedIndex >= 0 ) 
				{
					// Held in a field, but only read within this method.
					selected_name = listModel.elementAt( selectedIndex ).toString();
					// delete it from the trigger list
					g.trigger_table.del(selected_name);
					
					// Update the view
					listModel.removeElementAt( selectedIndex );
					
					// Same clamp as the Delete button: the selection moves to the row that took
					// the deleted one's place, or to the new last row.
					if ( selectedIndex >= listModel.getSize() ) selectedIndex = listModel.getSize() - 1;
					list.setSelectedIndex( selectedIndex );

					g.trigger_table.fsave();
				}
			}
		}
		public void keyReleased(KeyEvent event) {
			int selectedIndex = list.getSelectedIndex();
			if ( selectedIndex >= 0 ) {
				String name = listModel.elementAt( selectedIndex ).toString();
				trigger ltrigger  = g.trigger_table.get(name);
				if (ltrigger != null) {
					name_text_field.setText(ltrigger.name);
					body_text_field.setText(ltrigger.body);
					action_text_field.setText(ltrigger.action);
					armed_rbutton.setSelected(ltrigger.is_armed());
				}
			}
		}
		/**
		 * Required by KeyListener; typed characters need no handling.
		 */
		public void keyTyped(KeyEvent event) {

		}
	}
}
