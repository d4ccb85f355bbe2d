/*
 * Lets the user pick one file in a Swing chooser that starts from a given directory, and writes
 * the chosen path back into a text field.
 */
package ch.melmerex.io;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class FileLoader {

	public static final int SAVE = JFileChooser.SAVE_DIALOG;
	public static final int OPEN = JFileChooser.OPEN_DIALOG;
	
	public static void load(JTextField target, int type, Component parent){
		String path = target.getText();
		
		File f;
		try {
			f = new File(path);
		} catch (Exception e){
			f = new File(System.getProperty("user.home"));
		}
		File selected = load(f, type, parent);
		
		if (selected!=null){
			target.setText(selected.getPath());
		}
	}
	
	/**
	 * Returns null if canceled!
	 */
	public static File load(File dir, int type, Component parent){
		JFileChooser jfc = new JFileChooser(dir);
		jfc.setDialogType(type);
		jfc.setMultiSelectionEnabled(false);
		// Cancelling or closing the dialog returns null, and a null button text leaves the approve
		// label to the dialog type.
		if (jfc.showDialog(parent, null) != JFileChooser.APPROVE_OPTION) return null;
		return jfc.getSelectedFile();
	}
}
