package ch.melmerex;

import ch.melmerex.audio.SoundPlayer;
import ch.melmerex.update.Updater;

/**
 * Runs the library's jobs that no program calls: args are a version file URL, the current version
 * and the names of the clips to play, e.g. "file:/tmp/version.txt 1.0 gunshot bang00".
 */
public class Example {

	public static void main(String[] args) throws Exception{
		SoundPlayer player = new SoundPlayer();
		for (int i=2;i<args.length;i++){
			player.play(args[i]);
			Thread.sleep(1000);
		}

		new Updater().update(args[0], args[1]);
	}

}
