/*
 * Checks Digester's hex output against fixed values and its errors for bad requests. It also
 * checks that hashing a file gives the same result as hashing its content as a string.
 */
package ch.melmerex.hashtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DigesterTest {

	/**
	 * No View is passed, so these calls run without a window.
	 */
	private Digester digester = new Digester(null);

	@Test
	public void matchesPublishedVectors() throws Exception{
		assertEquals("900150983cd24fb0d6963f7d28e17f72", digester.stringdigest("abc", "MD5", null));
		// The lowercase name is accepted for SHA-256.
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", digester.stringdigest("abc", "sha-256", null));
		// The two checksums come back as eight hex digits.
		assertEquals("414fa339", digester.stringdigest("The quick brown fox jumps over the lazy dog", "CRC-32", null));
		assertEquals("11e60398", digester.stringdigest("Wikipedia", "ADLER-32", null));
		// RFC 4231, test case 2
		assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
				digester.stringdigest("what do ya want for nothing?", "SHA-256", "Jefe".getBytes()));
	}

	@Test
	public void rejectsUnknownAlgorithms(){
		assertThrows(Exception.class, () -> digester.stringdigest("abc", "SHA-3", null));
		// A key combined with a checksum algorithm is rejected, just like an unknown name.
		assertThrows(Exception.class, () -> digester.stringdigest("abc", "CRC-32", "key".getBytes()));
	}

	@Test
	public void fileDigestEqualsStringDigest(@TempDir File dir) throws Exception{
		File file = new File(dir, "content.txt");
		String content = "The quick brown fox jumps over the lazy dog";
		Files.writeString(file.toPath(), content);
		// One digest and one checksum, each without a key, and then a keyed digest below.
		for (String alg : new String[]{"Whirlpool", "CRC-32"}){
			assertEquals(digester.stringdigest(content, alg, null), digester.fileDigest(file.getPath(), alg, null));
		}
		assertEquals(digester.stringdigest(content, "RipeMD160", "key".getBytes()), digester.fileDigest(file.getPath(), "RipeMD160", "key".getBytes()));
	}

}
