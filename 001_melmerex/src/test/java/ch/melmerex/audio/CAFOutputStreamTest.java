/*
 * Checks that CAFOutputStream transforms each block of 512 samples and writes only its strong bins
 * as ints, and writes nothing for a silent block.
 */
package ch.melmerex.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

public class CAFOutputStreamTest {

	@Test
	public void writesOnlyTheStrongBinsOfEachBlock() throws Exception{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CAFOutputStream caf = new CAFOutputStream(bytes);
		// a cosine on bin 128 of 512 is 1000, 0, -1000, 0, ...
		int[] cosine = {1000, 0, -1000, 0};
		for (int i=0;i<512;i++) caf.write(cosine[i%4]);
		// The block is written as soon as its 512th sample arrives, before any close.
		assertEquals(12, bytes.size());

		for (int i=0;i<512;i++) caf.write(0);
		caf.close();
		assertEquals(12, bytes.size());

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(128, in.readInt());
		// A cosine of amplitude 1000 gives 1000·512/2 = 256000 in its bin.
		assertEquals(256000, in.readInt());
		assertEquals(0, in.readInt());
	}

}
