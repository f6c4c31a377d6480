/*
 * Presents a window that edits part of the settings held in g.option_table: name, password,
 * trigger disarm timeout, port, hostname and the logging flag. The constructor builds the form
 * panel, whose constructor creates the text fields and buttons and stores them in the outer
 * frame's fields, and only then copies the current settings into them. The fsave button copies the
 * form back into option_table and writes the file; the fload button rereads the file and refreshes
 * the form. Settings without a form field, such as the address, font size and height adjustments,
 * pass through a save unchanged.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class options_frame extends JFrame {
	global g;
	JPanel p;
	DefaultListModel listModel;
	JList list;
	JTextField name_text_field;
	JPasswordField password_text_field;
	JTextField ip_address_text_field;
	JTextField trigger_disarm_timeout_text_field;
	JTextField port_text_field;
	JTextField hostname_text_field;
	JButton fsave_button;
	ActionListener fsave_button_action;
	JButton fload_button;
	ActionListener fload_button_action;
	JRadioButton log_button;
	ActionListener log_button_action;

	/**
	 * The text field members are null until bottom_panel's constructor assigns them, so the
	 * setText calls below must stay after new bottom_panel().
	 */
	public options_frame(){
        setSize(600,250);
        p=new bottom_panel();
		add(p);
		this.name_text_field.setText(this.g.option_table.get_name());
		this.password_text_field.setText(this.g.option_table.get_password());
		this.hostname_text_field.setText(this.g.option_table.get_hostname());
		this.trigger_disarm_timeout_text_field.setText(this.g.option_table.get_trigger_disarm_timeout());
		this.port_text_field.setText(this.g.option_table.get_port());
		// The radio button mirrors the stored logging flag; it is read back only when fsave is
		// pressed.
		if (this.g.option_table.is_log_enabled()==true) {
			this.log_button.setSelected(true);
		}
		else {
			this.log_button.setSelected(false);
		}
		
	}
	 
    /**
     * Lays out rows 1 to 6 as a right-aligned label in grid column 0 with its control starting at
     * column 10, and puts the two buttons side by side in row 7.
     */
    private class bottom_panel extends JPanel {
        public bottom_panel() {
            GridBagLayout grid = new GridBagLayout();
            // One constraints object is reused for every component; GridBagLayout.setConstraints
            // stores a copy, so changing c afterwards does not move components already placed.
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(grid);
            this.setBorder(new BevelBorder(BevelBorder.RAISED));
            c.insets = new Insets(2,2,2,2);
            // With fill NONE and zero weights, components keep their preferred sizes and extra
            // window space is not handed to any cell.
            c.fill=GridBagConstraints.NONE;
            c.weightx=0.0;
            c.weighty=0.0;
            JLabel name_label = new JLabel("Name", SwingConstants.RIGHT);
            c.gridx=0; c.gridy=1; c.ipadx=0; c.gridwidth=1; c.gridheight=1;
            grid.setConstraints(name_label, c);
            this.add(name_label);
            // Assigns the outer frame's field, which the frame constructor and both button
            // handlers read afterwards.
            name_text_field = new JTextField(10);
            c.gridx=10; c.gridy=1; c.ipadx=0; c.gridwidth=100; c.gridheight=1;
            grid.setConstraints(name_text_field, c);
            this.add(name_text_field);
            
            JLabel password_label = new JLabel("Password", SwingConstants.RIGHT);
            c.gridx=0; c.gridy=2; c.ipadx=0; c.gridwidth=1; c.gridheight=1;
            grid.setConstraints(password_label, c);
            this.add(password_label);
            // getPassword, not getText, is used later to read this field.
            password_text_field = new JPasswordField(10);
            c.gridx=10; c.gridy=2; c.ipadx=0; c.gridwidth=100; c.gridheight=1;
            grid.setConstraints(password_text_field, c);
            this.add(password_text_field);
            
            JLabel timeout_label = new JLabel("Trigger Disarm Timeout", SwingConstants.RIGHT);
            c.gridx=0; c.gridy=3; c.ipadx=0; c.gridwidth=1; c.gridheight=1;
            grid.setConstraints(timeout_label, c);
            this.add(timeout_label);
            trigger_disarm_timeout_text_field = new JTextField(10);
            c.gridx=10; c.gridy=3; c.ipadx=0; c.gridwidth=100; c.gridheight=1;
            grid.setConstraints(trigger_disarm_timeout_text_field, c);
            this.add(trigger_disarm_timeout_text_field);
            
            JLabel port_label = new JLabel("MUD Port", SwingConstants.RIGHT);
            c.gridx=0; c.gridy=4; c.ipadx=0; c.gridwidth=1; c.gridheight=1;
            grid.setConstraints(port_label, c);
            this.add(port_label);
            port_text_field = new JTextField(10);
            c.gridx=10; c.gridy=4; c.ipadx=0; c.gridwidth=100; c.gridheight=1;
            grid.setConstraints(port_text_field, c);
            this.add(port_text_field);
            
            JLabel hostname_label = new JLabel("MUD Hostname", SwingConstants.RIGHT);
            c.gridx=0; c.gridy=5; c.ipadx=0; c.gridwidth=1; c.gridheight=1;
            grid.setConstraints(hostname_label, c);
            this.add(hostname_label);
            hostname_text_field = new JTextField(10);
            c.gridx=10; c.gridy=5; c.ipadx=0; c.gridwidth=100; c.gridheight=1;
            grid.setConstraints(hostname_text_field, c);
            this.add(hostname_text_field);

            JLabel log_label = new JLabel("Logs Enabled", SwingConstants.RIGHT);
            c.gridx=0; c.gridy=6; c.ipadx=0; c.gridwidth=1; c.gridheight=1;
            grid.setConstraints(log_label, c);
            this.add(log_label);
            log_button=new JRadioButton();
            log_button_action = new log_button_action();
            log_button.addActionListener(log_button_action);           
            // The radio button spans 10 columns instead of the 100 used by the text fields.
            c.gridx=10; c.gridy=6; c.ipadx=0; c.gridheight=1; c.gridwidth=10;
            grid.setConstraints(log_button, c);
            this.add(log_button);

            fsave_button=new JButton("fsave");
            fsave_button_action=new fsave_button_action();
            fsave_button.addActionListener(fsave_button_action);
            c.gridx=0; c.gridy=7; c.ipadx=0; c.gridheight=1; c.gridwidth=10;
            grid.setConstraints(fsave_button, c);
            this.add(fsave_button);
            
            fload_button=new JButton("fload");
            fload_button_action=new fload_button_action();
            fload_button.addActionListener(fload_button_action);
            c.gridx=10; c.gridy=7; c.ipadx=0; c.gridheight=1; c.gridwidth=10;
            grid.setConstraints(fload_button, c);
            this.add(fload_button);
            
        }
    }

    /**
     * Does nothing on click; the button's selected state is read only by the save handler.
     */
    private class log_button_action implements ActionListener {
        public void actionPerformed(ActionEvent e) {
        }
    }
    
    /**
     * The setters do no validation, so port and timeout text is stored exactly as typed; fload
     * trims it on the next read.
     */
    private class fsave_button_action implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            g.option_table.set_name(name_text_field.getText());
            
            // getPassword returns a char array, which is turned into a String for the setter.
            g.option_table.set_password(new String(password_text_field.getPassword()));
            g.option_table.set_hostname(hostname_text_field.getText());
            g.option_table.set_trigger_disarm_timeout(trigger_disarm_timeout_text_field.getText());
            g.option_table.set_port(port_text_field.getText());
            if (log_button.isSelected()==true) {
            	g.option_table.log_enabled();
            }
            else {
            	g.option_table.log_disabled();
            }
            // Runs after all the setters so the file reflects the whole form, including settings
            // the form does not show.
            g.option_table.fsave();
        }
    }
    
    private class fload_button_action implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Rereading overwrites in-memory values for every key present in the file, and the
            // form refresh below then discards any unsaved edits in the visible fields.
            g.option_table.fload();
            name_text_field.setText(g.option_table.get_name());
            password_text_field.setText(g.option_table.get_password());
            hostname_text_field.setText(g.option_table.get_hostname());
            trigger_disarm_timeout_text_field.setText(g.option_table.get_trigger_disarm_timeout());
            port_text_field.setText(g.option_table.get_port());
            if (g.option_table.is_log_enabled()==true) {
            	log_button.setSelected(true);
            }
            else {
            	log_button.setSelected(false);
            }
            
        }
    }
}
