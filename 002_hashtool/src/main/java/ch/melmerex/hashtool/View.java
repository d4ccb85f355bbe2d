/*
 * Swing window that hashes the typed text, or the file it names, with a chosen algorithm and an
 * optional HMAC key. Hash reads the widgets on the Swing thread, runs the Digester on a new
 * thread, and posts the hex result or an error dialog back with invokeLater.
 */
package ch.melmerex.hashtool;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import ch.melmerex.gui.Error;
import ch.melmerex.io.FileLoader;

/**
 * The main window: hashes the text or the file named in the input field.
 */
public class View extends JFrame {
	/**
	 * The combo box offers exactly these names, and the chosen one is passed unchanged to the
	 * Digester.
	 */
	static final String[] ALGORITHMS = {"MD2", "MD4", "MD5", "RipeMD128", "RipeMD160", "RipeMD256",
			"RipeMD320", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "Tiger", "GOST-3411",
			"Whirlpool", "ADLER-32", "CRC-32"};

	private Digester digester = new Digester(this);

	/**
	 * Package-private, so ViewTest in the same package sets and clicks them directly.
	 */
	JTextField input = new JTextField(30);
	JRadioButton text = new JRadioButton("Text", true);
	JRadioButton file = new JRadioButton("File");
	JButton browse = new JButton("...");
	JComboBox<String> algorithm = new JComboBox<String>(ALGORITHMS);
	JTextField key = new JTextField(30);
	JButton hash = new JButton("Hash");
	JTextField result = new JTextField(30);
	JProgressBar progress = new JProgressBar(0, 100);

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> new View().setVisible(true));
	}

	public View() {
		super("Hashtool");
		setDefaultCloseOperation(EXIT_ON_CLOSE);

		ButtonGroup group = new ButtonGroup();
		group.add(text);
		group.add(file);
		browse.addActionListener(e -> {
			// Choosing a file also selects File, so the next Hash reads the path as a file and not
			// as text.
			FileLoader.load(input, FileLoader.OPEN, this);
			file.setSelected(true);
		});
		hash.addActionListener(e -> digest());
		result.setEditable(false);

		JPanel source = new JPanel(new BorderLayout());
		source.add(input, BorderLayout.CENTER);
		source.add(browse, BorderLayout.EAST);
		JPanel type = new JPanel();
		type.add(text);
		type.add(file);

		// Zero rows and two columns: components fill row by row in pairs, so each label sits
		// beside its field.
		JPanel fields = new JPanel(new GridLayout(0, 2));
		fields.add(new JLabel("Input"));
		fields.add(source);
		fields.add(type);
		fields.add(algorithm);
		fields.add(new JLabel("HMAC key (empty: none)"));
		fields.add(key);
		fields.add(hash);
		fields.add(progress);
		fields.add(new JLabel("Result"));
		fields.add(result);
		add(fields);
		pack();
	}

	/**
	 * Runs the digest off the Swing thread, so that the progress bar can move.
	 */
	private void digest() {
		final String in = input.getText();
		final String alg = (String)algorithm.getSelectedItem();
		// An empty key becomes null, meaning no HMAC. Any other key is encoded with the platform
		// default charset.
		final byte[] bkey = key.getText().isEmpty() ? null : key.getText().getBytes();
		final boolean isFile = file.isSelected();
		// The button stays off until the finally block turns it back on, even after a failure, so
		// one job runs at a time.
		hash.setEnabled(false);
		result.setText("");
		new Thread(() -> {
			try {
				String hex = isFile ? digester.fileDigest(in, alg, bkey) : digester.stringdigest(in, alg, bkey);
				SwingUtilities.invokeLater(() -> result.setText(hex));
			} catch(Exception e) {
				SwingUtilities.invokeLater(() -> Error.handleException(e, this));
			} finally {
				SwingUtilities.invokeLater(() -> hash.setEnabled(true));
			}
		}).start();
	}

	public void setProgress(long total, long done) {
		// For example, total 200 and done 50 give 25. A done above total is capped at 100, and a
		// total of 0 gives 100 without dividing.
		final int percent = total > 0 ? (int)Math.min(100, done * 100 / total) : 100;
		SwingUtilities.invokeLater(() -> progress.setValue(percent));
	}
}
