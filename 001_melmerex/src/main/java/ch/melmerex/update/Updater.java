/*
 * Checks for a newer version on a separate thread. It reads a key:value text file from a URL and
 * compares its version entry with the current one. If the entry is newer, it shows a dialog whose
 * Download button opens the file's url entry in the browser. With background enabled, the
 * no-update and error dialogs are suppressed, so only a found update is shown.
 */
package ch.melmerex.update;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JOptionPane;

public class Updater {

	private boolean background = false;

	/**
	 * The URL constructor throws here, before any thread starts.
	 */
	public void update(String url, String currentVersion) throws MalformedURLException{
		update(new URL(url),currentVersion);
	}

	public void update(final URL url, final String currentVersion){
		Thread t = new Thread(){

			@Override
			public void run(){

				try{
					HashMap<String,String> data = readVersionFile(url);

					if (data.containsKey("version")){
						String version = data.get("version");

						boolean newVer = false;

						try{
							// Compares numerically first; if either value does not parse, it falls
							// back to string order, so 1.2.3 counts as newer than 1.2.
							newVer = Double.valueOf(version)>Double.valueOf(currentVersion);
						}catch(Exception e){
							newVer = version.compareTo(currentVersion) > 0;
						}

						if (newVer){

							String newURL = null;
							if (data.containsKey("url")) newURL = data.get("url");
							String description = null;
							if (data.containsKey("description")) description = data.get("description");

							String msg = "New version: " + version + "\n";
							if (description!=null) msg+=description+"\n";
							if (newURL!=null) msg+=newURL+"\n";

							Object[] options = {"Download","Cancel"};
							Toolkit.getDefaultToolkit().beep();
							int answer = JOptionPane.showOptionDialog(null, msg,
									"New version!", JOptionPane.YES_NO_CANCEL_OPTION,
									JOptionPane.INFORMATION_MESSAGE,
									null, options, options[0]);

							// Download is option index 0, which equals YES_OPTION; Cancel or
							// closing the dialog opens nothing.
							if (answer==JOptionPane.YES_OPTION){
								if (Desktop.isDesktopSupported() && newURL!=null){
									Desktop d = Desktop.getDesktop();
									d.browse(new URI(newURL));
								}
							}
						} else {
							if (!background){
								JOptionPane.showMessageDialog(null, "No new version found!", "Info", JOptionPane.INFORMATION_MESSAGE);
							}
						}

					} else {
						if (!background){
							JOptionPane.showMessageDialog(null, "Error while checking for new version!", "Error", JOptionPane.ERROR_MESSAGE);
						}
					}

				} catch (Exception e){
					if (!background) JOptionPane.showMessageDialog(null, "Error:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}

			}
		};

		t.start();
	}

	private HashMap<String,String> readVersionFile(URL url) throws IOException{
		HashMap<String,String> data = new HashMap<String, String>();

		BufferedReader in = new BufferedReader(
				new InputStreamReader(url.openStream()));

		try{
			String inputLine;
			while ((inputLine = in.readLine()) != null){
				inputLine = inputLine.trim();
				// each line has the form "key:value"; ';' in a value stands for a line break
				String[] parts = inputLine.split(":", 2);
				// Keys are lowercased and the first line for a key wins; the split is at the first
				// colon only, so a value may hold further colons.
				if (parts.length==2 && !data.containsKey(parts[0].toLowerCase())){
					data.put(parts[0].toLowerCase(),parts[1].replace(";", "\n"));
				}
			}
		} finally {
			in.close();
		}

		return data;
	}
	
	/**
	 * The checking thread reads this only when it would show a dialog, so set it before calling
	 * update.
	 */
	public void enableBackground(boolean b){
		background = b;
	}

}
