package t3.common.lic2;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.List;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.util.io.pem.PemObject;

/**
 * Key pairs and certificates to and from PEM text.
 */
public final class KeyPairUtils {

	private KeyPairUtils() {
	}

	/** A new EC key pair on the P-256 curve. */
	public static KeyPair generateECKeyPair() throws GeneralSecurityException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		return generator.generateKeyPair();
	}

	public static String printPublicKeyInPEMFormat(PublicKey key) throws IOException {
		// Written as an X.509 "PUBLIC KEY" block.
		return writePem(key);
	}

	public static String printPrivateKeyInPEMFormat(PrivateKey key) throws IOException {
		// PKCS#8 ("PRIVATE KEY"), which keeps an EC key's curve: the writer's own EC form of the
		// JDK's encoding drops it, and readPemFormattedPrivateKey could not read the key back
		return writePem(new PemObject("PRIVATE KEY", key.getEncoded()));
	}

	public static String printCertificateInPEMFormat(X509Certificate certificate) throws IOException {
		return writePem(certificate);
	}

	/**
	 * Blocks are concatenated in list order, and an empty list gives "".
	 */
	public static String printInPemFormat(List<X509Certificate> certificates) throws IOException {
		StringBuilder builder = new StringBuilder();
		for (X509Certificate certificate : certificates) {
			builder.append(writePem(certificate));
		}
		return builder.toString();
	}

	/** The first public key in the PEM text (a key pair's public half counts too). */
	public static PublicKey readPemFormattedPublicKey(String pem) throws IOException {
		// Certificates and encrypted keys do not match either type and are skipped.
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		try (PEMParser parser = new PEMParser(new StringReader(pem))) {
			Object object;
			// readObject returns null at the end of the text, so text with no public key ends in
			// the IOException below.
			while ((object = parser.readObject()) != null) {
				if (object instanceof SubjectPublicKeyInfo) {
					return converter.getPublicKey((SubjectPublicKeyInfo) object);
				}
				if (object instanceof PEMKeyPair) {
					return converter.getPublicKey(((PEMKeyPair) object).getPublicKeyInfo());
				}
			}
		}
		throw new IOException("No public key found");
	}

	/** The first private key in the PEM text. */
	public static PrivateKey readPemFormattedPrivateKey(String pem) throws IOException {
		JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
		try (PEMParser parser = new PEMParser(new StringReader(pem))) {
			Object object;
			while ((object = parser.readObject()) != null) {
				// PKCS#8 "PRIVATE KEY" blocks parse as PrivateKeyInfo, and traditional RSA or EC
				// key blocks parse as PEMKeyPair. Encrypted blocks are skipped.
				if (object instanceof PrivateKeyInfo) {
					return converter.getPrivateKey((PrivateKeyInfo) object);
				}
				if (object instanceof PEMKeyPair) {
					return converter.getPrivateKey(((PEMKeyPair) object).getPrivateKeyInfo());
				}
			}
		}
		throw new IOException("No private key found");
	}

	private static String writePem(Object object) throws IOException {
		StringWriter text = new StringWriter();
		// The writer is buffered, so the text is read only after close has flushed it.
		try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
			writer.writeObject(object);
		}
		return text.toString();
	}
}
