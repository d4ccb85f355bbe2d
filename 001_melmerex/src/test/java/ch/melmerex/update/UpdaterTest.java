/*
 * Runs Updater on a version file in a temp directory and reads back the dialog it shows for a
 * newer version and for no newer version, and checks that no dialog shows in background mode.
 */
package ch.melmerex.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a display (Xvfb).
 */
public class UpdaterTest {

	@TempDir
	File dir;

	/**
	 * Waits up to seconds for a showing dialog, closes it and returns its title and message.
	 */
	private static String closeDialog(double seconds) throws Exception{
		// Polls every 100 ms and returns null if no dialog shows in time.
		for (int i=0;i<seconds*10;i++){
			for (Window w : Window.getWindows()){
				if (w instanceof JDialog && w.isShowing()){
					JDialog d = (JDialog)w;
					String text = d.getTitle() + ": " + ((JOptionPane)d.getContentPane().getComponent(0)).getMessage();
					// Disposing on the Swing thread hides the dialog, so a later call won't find
					// it again.
					SwingUtilities.invokeAndWait(d::dispose);
					return text;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	private String versionFile() throws Exception{
		File f = new File(dir, "version.txt");
		// The semicolon in the description comes back as a line break in the message.
		Files.writeString(f.toPath(), "Version:1.5\ndescription:Faster;and smaller\nurl:http://localhost/download\n");
		return f.toURI().toString();
	}

	@Test
	public void showsTheDialogThatTheVersionCalls() throws Exception{
		new Updater().update(versionFile(), "1.2");
		assertEquals("New version!: New version: 1.5\nFaster\nand smaller\nhttp://localhost/download\n", closeDialog(10));

		new Updater().update(versionFile(), "10");
		assertEquals("Info: No new version found!", closeDialog(10));

		Updater background = new Updater();
		background.enableBackground(true);
		background.update(versionFile(), "10");
		// With background on and no newer version, nothing shows within two seconds.
		assertNull(closeDialog(2));
	}

}
