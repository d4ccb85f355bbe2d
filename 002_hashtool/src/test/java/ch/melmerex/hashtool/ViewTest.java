/*
 * Drives a real View through its widgets: it hashes text with and without a key, then a file
 * picked in the chooser. A missing file must end in an error dialog.
 */
package ch.melmerex.hashtool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (Xvfb).
 */
public class ViewTest {

	private View view;

	/**
	 * Waits for the dialog that the running job shows.
	 */
	private static JDialog dialog() throws Exception{
		// Polls every 100 ms for up to ten seconds and returns the first showing dialog.
		for (int i=0;i<100;i++){
			for (Window w : Window.getWindows()){
				if (w instanceof JDialog && w.isShowing()) return (JDialog)w;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	private void press(String input, String alg, String key) throws Exception{
		// Every widget change and the click run on the Swing thread. doClick only starts the
		// worker, so the result isn't ready when this returns.
		SwingUtilities.invokeAndWait(() -> {
			// A null input keeps the path that the chooser put in the field.
			if (input!=null) view.input.setText(input);
			view.algorithm.setSelectedItem(alg);
			view.key.setText(key);
			view.hash.doClick();
		});
	}

	private String hash(String input, String alg, String key) throws Exception{
		press(input, alg, key);
		// digest() clears the result first, so an empty field means the job is still running.
		for (int i=0;i<100 && view.result.getText().isEmpty();i++) Thread.sleep(100);
		return view.result.getText();
	}

	@Test
	public void hashesATextAndAChosenFile(@TempDir File dir) throws Exception{
		SwingUtilities.invokeAndWait(() -> view = new View());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hash("abc", "MD5", ""));
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hash("what do ya want for nothing?", "SHA-256", "Jefe"));

		File file = new File(dir, "abc.txt");
		Files.writeString(file.toPath(), "abc");
		// invokeLater leaves this thread free to find and answer the chooser while the click is
		// still being handled.
		SwingUtilities.invokeLater(view.browse::doClick);
		JFileChooser chooser = (JFileChooser)dialog().getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hash(null, "SHA-256", ""));
		assertEquals(file.getPath(), view.input.getText());
	}

	@Test
	public void showsAMissingFileAsIOException(@TempDir File dir) throws Exception{
		SwingUtilities.invokeAndWait(() -> {
			view = new View();
			// File is selected directly, so the missing path is read as a file.
			view.file.setSelected(true);
		});
		press(new File(dir, "missing").getPath(), "MD5", "");
		JDialog d = dialog();
		assertEquals("IO Exception", d.getTitle());
		SwingUtilities.invokeAndWait(d::dispose);
	}

}
