/*
 * Encodes a stream of integer samples block by block. Each write fills a 512-sample buffer, and
 * each full buffer goes through a real DFT. Only the strongest frequency bins are kept, each
 * written to the wrapped stream as three big-endian ints: bin index, truncated real part and
 * truncated imaginary part. close pads and encodes a partial last block before closing, and main
 * feeds a converted audio file through this path.
 */
package ch.melmerex.audio;

import ch.melmerex.math.Complex;
import ch.melmerex.math.DFT;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class CAFOutputStream {

	private DataOutputStream out;

	public static void main(String[] args){
		try{
			File input = new File("/home/user/temp/input.wav");
			FileInputStream fis = new FileInputStream(input);
			BufferedInputStream bis = new BufferedInputStream(fis);
			AudioInputStream ais = AudioSystem.getAudioInputStream(bis);
			AudioInputStream converted = AudioSystem.getAudioInputStream(DefaultAudioFormat.getFormat(), ais);

			FileOutputStream fos = new FileOutputStream("/home/user/temp/caf_test.caf");
			CAFOutputStream caf = new CAFOutputStream(fos);
			
			int len;
			byte[] buffer = new byte[1024*256];
			
			
			while ((len = converted.read(buffer)) != -1){
				for (int i=0;i<len/2;i++){
					// Builds a signed 16-bit sample from a big-endian byte pair: the high byte
					// keeps its sign and the low byte is masked, so 0xFF,0x38 gives -200.
					int b = buffer[2*i]<<8;
					b |= buffer[2*i+1] & 0xFF;
					caf.write(b);
				}
			}
			
			caf.close();

			ais.close();
			bis.close();
			fis.close();

		} catch (Exception e){
			e.printStackTrace();
		}


	}

	private final int blocksize = 512;
	private int[] buffer = new int[blocksize];
	private int bufferPointer = 0;

	private int count = 0;

	public CAFOutputStream(OutputStream out){
		this.out = new DataOutputStream(out);
	}

	public void write(int i){
		buffer[bufferPointer++] = i;

		if (bufferPointer>=buffer.length){
			flush();
		}
	}

	private void flush(){
		Complex[] f = DFT.realDFT(buffer);

		double max = max(f);
		// A bin is kept only if its magnitude exceeds half the block's peak, so a peak of 1000
		// keeps bins above 500; an all-zero block has peak 0 and writes nothing.
		double threshold = max * 0.5;

		for (int i=0;i<f.length;i++){
			double abs = f[i].abs();
			int real = (int)f[i].getReal();
			int imag = (int)f[i].getImag();
			if (abs>threshold){
				try {
					out.writeInt(i);
					out.writeInt(real);
					out.writeInt(imag);
					out.flush();

				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}

		count++;
		System.out.println(count + " blocks encoded");

		bufferPointer = 0;
	}

	/**
	 * Encodes the samples of a last, partial block padded with zeros, then closes the stream.
	 */
	public void close() throws IOException{
		if (bufferPointer>0){
			Arrays.fill(buffer, bufferPointer, blocksize, 0);
			flush();
		}
		out.close();
	}

	private double max(Complex[] c){
		double max = c[0].abs();
		for (int i=0;i<c.length;i++){
			double abs = c[i].abs();
			if (abs>max) max = abs;
		}

		return max;
	}

}
