/*
 * Reports an exception in a modal error dialog, printing its stack trace first while debug is set;
 * IOExceptions get their own title.
 */
package ch.melmerex.gui;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

public class Error {

	private static boolean debug = true;
	
	public static void handleException(Exception e){
		handleException(e,null);
	}
	
	public static void handleException(Exception e, Component c){
		if (debug) e.printStackTrace();
		
		String title = "Error";
		if (e instanceof IOException){
			title = "IO Exception";
		}
			
		JOptionPane.showMessageDialog(c, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}
	
}
