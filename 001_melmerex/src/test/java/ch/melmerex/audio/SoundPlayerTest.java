package ch.melmerex.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Runs under the sound card stand-in (stubs/asoundrc, set in the pom), which writes what is played
 * to sound-out.raw, 16-bit little-endian. The test's gunshot00.au stands in for the blank
 * placeholder: a sine at 0.6 of full scale whose phase repeats every 512 samples, the player's
 * buffer, so two plays stay in phase.
 */
public class SoundPlayerTest {

	private final File out = new File("sound-out.raw");

	private short[] peaks() throws Exception{
		ShortBuffer samples = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		short[] peaks = {0, 0};
		while (samples.hasRemaining()){
			short s = samples.get();
			peaks[0] = (short)Math.min(peaks[0], s);
			peaks[1] = (short)Math.max(peaks[1], s);
		}
		return peaks;
	}

	@Test
	public void playsMixedAndClippedClips() throws Exception{
		out.delete();
		SoundPlayer player = new SoundPlayer();
		player.play("not loaded");
		Thread.sleep(1000);
		assertEquals(0, peaks()[1]);

		// two at once add up beyond the short range
		player.play("gunshot");
		player.play("gunshot");
		for (int i=0;i<50 && peaks()[1]<Short.MAX_VALUE;i++) Thread.sleep(100);
		short[] peaks = peaks();
		assertEquals(Short.MIN_VALUE, peaks[0]);
		assertEquals(Short.MAX_VALUE, peaks[1]);
	}

}
