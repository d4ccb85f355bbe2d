/*
 * Runnable that feeds one prepared chunk into a shared digest: init stores the array and length,
 * and run hashes it once, then drops it.
 */
package ch.melmerex.hashtool;

import org.bouncycastle.crypto.Digest;

public class DigestUpdater implements Runnable{
	private byte[] buffer = null;
	private Digest digest;
	private int len;
	
	DigestUpdater(Digest digest) {
		this.digest = digest;
	}
	
	public void init(byte[] buffer, int len) {
		this.buffer = buffer;
		this.len = len;
	}
	
	@Override
	public void run() {
		if(buffer != null) {
			digest.update(buffer, 0, len);
			buffer = null;
		}
	}

}
