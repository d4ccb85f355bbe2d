package ch.melmerex.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Decodes every clip into memory at construction and keeps a daemon thread writing to one output
 * line: silence, with every clip that is playing mixed in.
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

	/**
	 * The clips that are playing, each with the position of its next byte.
	 */
	private ArrayList<Playing> playing = new ArrayList<Playing>();

	private Thread t;

	public SoundPlayer(){
		init();
	}

	/**
	 * Starts the clip loaded under soundName; a name that was not loaded plays nothing.
	 */
	public void play(String soundName){
		byte[] sound = sounds.get(soundName);
		if (sound==null) return;

		synchronized (playing){
			playing.add(new Playing(sound));
		}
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

		try{
			byte[] sound = readAudioFile(bis);
			sounds.put(key, sound);
		} finally {
			in.close();
		}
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
				mix(buffer);
				// Blocks while the line's buffer is full, so this loop runs at playback speed.
				sourceLine.write(buffer, 0, buffer.length);
			}

			sourceLine.drain();
			sourceLine.close();

		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the next samples of every playing clip to buffer (16-bit big-endian, clipped to the
	 * short range) and drops the clips that have finished.
	 */
	private void mix(byte[] buffer){
		synchronized (playing){
			Iterator<Playing> it = playing.iterator();
			while (it.hasNext()){
				Playing p = it.next();
				for (int i=0;i+1<buffer.length && p.pos+1<p.sound.length;i+=2,p.pos+=2){
					int sample = (buffer[i]<<8 | buffer[i+1] & 0xFF) + (p.sound[p.pos]<<8 | p.sound[p.pos+1] & 0xFF);
					sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
					buffer[i] = (byte)(sample>>8);
					buffer[i+1] = (byte)sample;
				}
				if (p.pos+1>=p.sound.length) it.remove();
			}
		}
	}

	private static class Playing {
		private byte[] sound;
		private int pos = 0;

		private Playing(byte[] sound){
			this.sound = sound;
		}
	}

}
