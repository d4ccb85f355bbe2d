/*
 * Computes hex-encoded hashes, HMACs and checksums of strings or files, chosen by algorithm name,
 * and reports progress to an optional View. stringdigest and fileDigest pick a path. With a key
 * they use an HMac over the named digest. Without one they use a digest if the name matches, else
 * a CRC-32 or Adler-32 checksum, else they throw. Strings stream through 10000-byte blocks, while
 * files are read through their FileChannel into one large buffer. For plain file digests the
 * hashing runs on a helper thread while the next chunk is read. Each call builds a fresh digest or
 * checksum, so no hashing state carries between calls.
 */
package ch.melmerex.hashtool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.Adler32;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD128Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.RIPEMD256Digest;
import org.bouncycastle.crypto.digests.RIPEMD320Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.TigerDigest;
import org.bouncycastle.crypto.digests.WhirlpoolDigest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class Digester {
	private View view;
	
	Digester(View view) {
		this.view = view;
	}
	
	/**
	 * Names match case-insensitively, so "sha-256" selects SHA256Digest. An unknown name yields
	 * null, which callers turn into a checksum lookup or an exception. Each call returns a new
	 * instance.
	 */
	private Digest getDigest(String alg) {
		Digest dig = null;
		if(alg.equalsIgnoreCase("MD2")) {
			dig = new MD2Digest();
		} else if(alg.equalsIgnoreCase("MD4")) {
			dig = new MD4Digest();
		} else if(alg.equalsIgnoreCase("MD5")) {
			dig = new MD5Digest();
		} else if(alg.equalsIgnoreCase("RipeMD128")) {
			dig = new RIPEMD128Digest();
		} else if(alg.equalsIgnoreCase("RipeMD160")) {
			dig = new RIPEMD160Digest();
		} else if(alg.equalsIgnoreCase("RipeMD256")) {
			dig = new RIPEMD256Digest();
		} else if(alg.equalsIgnoreCase("RipeMD320")) {
			dig = new RIPEMD320Digest();
		} else if(alg.equalsIgnoreCase("SHA-1")) {
			dig = new SHA1Digest();
		} else if(alg.equalsIgnoreCase("SHA-224")) {
			dig = new SHA224Digest();
		} else if(alg.equalsIgnoreCase("SHA-256")) {
			dig = new SHA256Digest();
		} else if(alg.equalsIgnoreCase("SHA-384")) {
			dig = new SHA384Digest();
		} else if(alg.equalsIgnoreCase("SHA-512")) {
			dig = new SHA512Digest();
		} else if(alg.equalsIgnoreCase("Tiger")) {
			dig = new TigerDigest();
		} else if(alg.equalsIgnoreCase("GOST-3411")) {
			dig = new GOST3411Digest();
		} else if(alg.equalsIgnoreCase("Whirlpool")) {
			dig = new WhirlpoolDigest();
		}
		return dig;
	}
	
	/**
	 * Only these two names are recognised; any other name returns null.
	 */
	private Checksum getChecksum(String alg) {
		Checksum cks = null;
		if(alg.equalsIgnoreCase("ADLER-32")) {
			cks = new Adler32();
		} else if(alg.equalsIgnoreCase("CRC-32")) {
			cks = new CRC32();
		}
		return cks;
	}
	
	/**
	 * HMAC is only built over the digest names, so a checksum name such as CRC-32 given with a key
	 * throws here.
	 */
	private HMac getHMac(String alg) throws Exception {
		Digest digest = getDigest(alg);
		if(digest == null) throw new Exception("Algorithm not supported! ("+alg+")");
		return new HMac(digest);
	}
	
	public String stringdigest(String str, String alg, byte[] bkey) throws Exception {
		String ret = "";
		// getBytes uses the platform default charset, so the bytes hashed for non-ASCII text
		// depend on that charset.
		byte[] buffer = str.getBytes();
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		// Any non-null key, including an empty array, selects HMAC; only null selects a plain
		// digest or checksum.
		if(bkey != null) {
			HMac mac = getHMac(alg);
			ret = byteArrayToHexString(hmacDigest(bais, mac, bkey, buffer.length));
		} else {
			Digest digest = getDigest(alg);
			Checksum cks = getChecksum(alg);
			if(digest != null) {
				ret = byteArrayToHexString(digest(bais, digest, buffer.length));
			} else if(cks != null) {
				// Long.toHexString prints no leading zeros, so a checksum of 0x0000abcd appears as
				// "abcd", unlike the fixed two digits per byte of digest output.
				ret = Long.toHexString(digest(bais, cks, buffer.length));
			} else {
				throw new Exception("Algorithm not supported! ("+alg+")");
			}
		}
		bais.close();
		return ret;
	}
	/**
	 * The file length is taken up front and used only as the progress total. The fast readers
	 * close the stream themselves, and the finally close also covers failures before or inside
	 * them.
	 */
	public String fileDigest(String filename, String alg, byte[] bkey) throws Exception {
		File file = new File(filename);
		FileInputStream fis = new FileInputStream(file);
		String ret = "";
		try {
			if(bkey != null) {
				HMac mac = getHMac(alg);
				ret = byteArrayToHexString(fastHmacFileDigest(fis, mac, bkey, file.length()));
			} else {
				Digest digest = getDigest(alg);
				Checksum cks = getChecksum(alg);
				if(digest != null) {
					ret = byteArrayToHexString(fastFileDigest(fis, digest, file.length()));
				} else if(cks != null) {
					ret = Long.toHexString(fastFileDigest(fis, cks, file.length()));
				} else {
					throw new Exception("Algorithm not supported! ("+alg+")");
				}
			}
		} finally {
			fis.close();
		}
		return ret;
	}
	/**
	 * Masking with 0xff turns byte -1 into 255, giving "ff". Values below 16 get a leading zero,
	 * so 10 gives "0a" rather than "a", keeping two digits per byte.
	 */
	private String byteArrayToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xff;
			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toLowerCase();
	}
	
	/**
	 * Reading stops when read returns 0 or -1, and only the bytes actually read are hashed.
	 * Progress is reported as blocks read times the 10000-byte block size.
	 */
	private byte[] digest(InputStream fis, Digest digest, long len) throws Exception {
		byte[] buffer = new byte[10000];
		int length;
		long i = 0;
		while ((length = fis.read(buffer)) > 0) {
			digest.update(buffer, 0, length);
			i++;
			if(view != null)view.setProgress(len, i*buffer.length);
		}
		byte[] digbytes = new byte[digest.getDigestSize()];
	    digest.doFinal(digbytes, 0);
	    fis.close();
	    return digbytes;
	}
	
	/**
	 * The key must be installed with init before any update; after that it runs the same block
	 * loop as the plain stream digest.
	 */
	private byte[] hmacDigest(InputStream fis, HMac mac, byte[] kbytes, long len) throws Exception {
		byte[] buffer = new byte[10000];
		int length;
		long i = 0;
		CipherParameters kp = new KeyParameter(kbytes);
		mac.init(kp);
		while ((length = fis.read(buffer)) > 0) {
			mac.update(buffer, 0, length);
			i++;
			if(view != null)view.setProgress(len, i*buffer.length);
		}
		byte[] digbytes = new byte[mac.getMacSize()];
		mac.doFinal(digbytes, 0);
	    fis.close();
	    return digbytes;
	}
	
	/**
	 * Overlaps reading and hashing. Each chunk is copied into buffer and handed to a DigestUpdater
	 * on a new thread, and the channel reads the next chunk into bbuf meanwhile.
	 */
	private byte[] fastFileDigest(FileInputStream fis, Digest digest, long len) throws Exception {
		DigestUpdater du = new DigestUpdater(digest);
		FileChannel fc = fis.getChannel();
		long i = 0;
		Runtime runtime = Runtime.getRuntime();
        // With under 1 MiB free, one garbage collection and a one-second pause are tried before
        // giving up with an exception.
        if (runtime.freeMemory() < 1048576) {
            runtime.gc();
            try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
            if (runtime.freeMemory() < 1048576) {
            	throw new Exception("Less than 1MB free memory!");
            }
        }
        int buffersize;
        // With more than 16,000,000 bytes free the chunk is a fixed 16 MiB. Otherwise it is three
        // quarters of free memory with a 512 KiB floor, so 8,000,000 bytes free gives 6,000,000.
        // The ByteBuffer and the byte array each take this size.
        if (runtime.freeMemory() > 16000000) {
            buffersize = 16777216;
        } else {
            buffersize = Math.max((int)(runtime.freeMemory() * 3 / 4), 524288);
        }
		ByteBuffer bbuf = ByteBuffer.allocate(buffersize);
		byte[] buffer = new byte[bbuf.capacity()];
		int a = fc.read(bbuf);
		// read returns -1 only at end of file; a 0-byte read just hashes nothing and loops.
		while(a != -1) {
			bbuf.flip();
			// Copying out of bbuf into buffer frees bbuf for the next channel read while the
			// helper thread still reads buffer.
			bbuf.get(buffer, 0, a);
			bbuf.clear();
			// hash the current chunk on a separate thread while the next one is read
			du.init(buffer, a);
			// A new Thread is needed per chunk because a Thread can start only once; the same
			// DigestUpdater and digest are reused.
			Thread t = new Thread(du);
			t.start();
			i += a;
			if(view != null)view.setProgress(len, i);
			a = fc.read(bbuf);
			// Joining before the next copy into buffer keeps the helper from seeing a partly
			// overwritten chunk and keeps updates in file order. The final join finishes all
			// updates before doFinal.
			t.join();
		}
		fc.close();
	    fis.close();
	    byte[] digbytes = new byte[digest.getDigestSize()];
	    digest.doFinal(digbytes, 0);
	    return digbytes;
	}

	/**
	 * Maps the whole file read-only and hashes it in 1024-byte slices on the calling thread. It
	 * writes the remaining and total byte counts to standard output.
	 */
	private byte[] mappedFileDigest(FileInputStream fis, Digest digest, long len) throws Exception {
		FileChannel fc = fis.getChannel();
		long i = 0;
		MappedByteBuffer mbbuf = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
		System.out.println("remaining: "+mbbuf.remaining());
		byte[] buffer = new byte[1024];
		while(mbbuf.hasRemaining()) {
			// The last slice is shortened to what is left, so 2500 bytes are hashed as slices of
			// 1024, 1024 and 452.
			int rem = Math.min(buffer.length, mbbuf.remaining());
			mbbuf.get(buffer, 0, rem);
			digest.update(buffer, 0, rem);
			i += rem;
			if(view != null)view.setProgress(len, i);
		}
		System.out.println("l: "+i+" size: "+len);
		fc.close();
	    fis.close();
	    byte[] digbytes = new byte[digest.getDigestSize()];
	    digest.doFinal(digbytes, 0);
	    return digbytes;
	}

	/**
	 * Uses the same memory checks and chunk sizing as fastFileDigest, but updates the MAC on the
	 * calling thread. It accepts any Mac, and the key is set with init before the first read.
	 */
	private byte[] fastHmacFileDigest(FileInputStream fis, Mac mac, byte[] kbytes, long len) throws Exception {
		CipherParameters kp = new KeyParameter(kbytes);
		mac.init(kp);
		Runtime runtime = Runtime.getRuntime();
        if (runtime.freeMemory() < 1048576) {
            runtime.gc();
            try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
            if (runtime.freeMemory() < 1048576) {
            	throw new Exception("Less than 1MB free memory!");
            }
        }
        int buffersize;
        if (runtime.freeMemory() > 16000000) {
            buffersize = 16777216;
        } else {
            buffersize = Math.max((int)(runtime.freeMemory() * 3 / 4), 524288);
        }
		FileChannel fc = fis.getChannel();
		long i = 0;
		ByteBuffer bbuf = ByteBuffer.allocate(buffersize);
		byte[] buffer = new byte[bbuf.capacity()];
		int a = -1;
		while((a = fc.read(bbuf)) != -1) {
			bbuf.flip();
			bbuf.get(buffer, 0, a);
			bbuf.clear();
			mac.update(buffer, 0, a);
			i += a;
			if(view != null)view.setProgress(len, i);
		}
		fc.close();
	    fis.close();
	    byte[] digbytes = new byte[mac.getMacSize()];
	    mac.doFinal(digbytes, 0);
	    return digbytes;
	}

	/**
	 * Checksum version of the stream digest: same 10000-byte blocks and progress reporting,
	 * returning the checksum value as a long.
	 */
	private long digest(InputStream fis, Checksum cks, long len) throws Exception {
		byte[] buffer = new byte[10000];
		int length;
		long i = 0;
		while ((length = fis.read(buffer)) > 0) {
			cks.update(buffer, 0, length);
			i++;
			if(view != null)view.setProgress(len, i*buffer.length);
		}
	    fis.close();
	    return cks.getValue();
	}
	/**
	 * Uses a fixed 1024-byte buffer with no memory check and no helper thread. A 0-byte read adds
	 * nothing to the checksum.
	 */
	private long fastFileDigest(FileInputStream fis, Checksum cks, long len) throws Exception {
		FileChannel fc = fis.getChannel();
		long i = 0;
		ByteBuffer bbuf = ByteBuffer.allocate(1024);
		byte[] buffer = new byte[bbuf.capacity()];
		int a = fc.read(bbuf);
		while(a != -1) {
			bbuf.flip();
			bbuf.get(buffer, 0, a);
			bbuf.clear();
			cks.update(buffer, 0, a);
			i += a;
			if(view != null)view.setProgress(len, i);
			a = fc.read(bbuf);
		}
		fc.close();
	    fis.close();
	    return cks.getValue();
	}
}
