/*
 * Checked exception wrapping a failure from an encryption or decryption step.
 */
package t3.store.client;

public class CipherException extends Exception {
	public CipherException(Throwable in) {
		super(in);
	}
}
