package ch.melmerex.audio;

import javax.sound.sampled.AudioFormat;

public class DefaultAudioFormat {

	/**
	 * Signed 16-bit PCM, big-endian, mono, 44100 Hz.
	 */
	public static AudioFormat getFormat(){
		return new AudioFormat(44100f, 16, 1, true, true);
	}

}
