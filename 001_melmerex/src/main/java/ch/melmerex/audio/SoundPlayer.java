package ch.melmerex.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Decodes every clip into memory at construction and keeps a daemon thread writing silence to one
 * output line.
 */
public class SoundPlayer implements Runnable {

	/**
	 * The name has no leading '/', so getResource resolves it relative to this class's package
	 * directory.
	 */
	private final String home = "bin/";

	private boolean running = true;

	private AudioFormat format = DefaultAudioFormat.getFormat();
	private SourceDataLine sourceLine;

	private HashMap<String,byte[]> sounds = new HashMap<String,byte[]>();

	private Thread t;

	public SoundPlayer(){
		init();
	}

	public void play(String soundName){
	}

	/**
	 * The first clip that fails stops loading of the rest, but the playback thread is still
	 * started.
	 */
	private void init(){
		try{
			loadSound("gunshot00.au","gunshot");
			loadSound("spinning_coin.au","spinning_coin");
			loadSound("explosion00.au","explosion00");
			loadSound("enemy00.au","enemy00");
			loadSound("enemy_shot.au","enemy_shot");
			loadSound("bang00.au","bang00");
			loadSound("glass_breaking00.au","glass_breaking");
			loadSound("handbrake.au","handbrake");
		} catch (Exception e){
			e.printStackTrace();
		}

		t = new Thread(this);
		// A daemon thread does not keep the JVM alive after the other threads end.
		t.setDaemon(true);
		t.start();
	}

	private void loadSound(String resource, String key) throws IOException, UnsupportedAudioFileException {
		String path = home + resource;
		URL res = getClass().getResource(path);
		// A missing resource gives a null URL, so this throws NullPointerException, which init
		// catches.
		InputStream in = res.openStream();
		BufferedInputStream bis = new BufferedInputStream(in);

		byte[] sound = readAudioFile(bis);
		sounds.put(key, sound);
	}

	private byte[] readAudioFile(InputStream in) throws IOException, UnsupportedAudioFileException{
		AudioInputStream ais = AudioSystem.getAudioInputStream(in);
		// Every clip is stored in the line's own format, so its bytes can be written to the line
		// unchanged.
		AudioInputStream converted = AudioSystem.getAudioInputStream(format, ais);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = converted.read(buffer)) != -1){
			baos.write(buffer,0,len);
		}

		converted.close();
		ais.close();
		in.close();

		return baos.toByteArray();
	}

	@Override
	public void run(){
		byte[] buffer = new byte[1024];

		try {
			sourceLine = AudioSystem.getSourceDataLine(format);
			sourceLine.open(format);
			sourceLine.start();

			while (running){
				Arrays.fill(buffer, (byte)0);
				// Blocks while the line's buffer is full, so this loop runs at playback speed.
				sourceLine.write(buffer, 0, buffer.length);
			}

			sourceLine.drain();
			sourceLine.close();

		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}

}
