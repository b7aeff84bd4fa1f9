package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Optional;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * An X.509 certificate as the license server hands it out. The token parameters
 * ({@link CertParameter}) are stored as "NAME=value" lines in one non-critical extension.
 */
public final class Certificate3T {

	/** The extension holding the token parameters. */
	public static final String PARAMETERS_OID = "2.25.97071812834273553680747368534205510291.1";

	private final X509Certificate inner;
	/**
	 * Parsed on first use and then cached. It is guarded by the synchronized getParameters.
	 */
	private Properties parameters;

	private Certificate3T(X509Certificate inner) {
		this.inner = inner;
	}

	public static Certificate3T fromEncoded(byte[] encoded) throws GeneralSecurityException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// Malformed bytes throw a CertificateException, which is a GeneralSecurityException.
		return new Certificate3T((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded)));
	}

	public static Certificate3T fromBase64Encoded(String base64) throws GeneralSecurityException {
		try {
			return fromEncoded(CryptoUtils.fromBase64(base64));
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not a Base64 encoded certificate", e);
		}
	}

	public X509Certificate getInner() {
		return inner;
	}

	public String encodeBase64() throws GeneralSecurityException {
		return CryptoUtils.base64(inner.getEncoded());
	}

	/** The value of a token parameter, empty when the certificate does not carry it. */
	public Optional<String> getCustomParameterAsOptional(CertParameter parameter) {
		return Optional.ofNullable(getParameters().getProperty(parameter.name()));
	}

	private synchronized Properties getParameters() {
		if (parameters == null) {
			parameters = new Properties();
			// The JDK returns the extension value wrapped in a DER OCTET STRING, so it is
			// unwrapped once before parsing.
			byte[] extension = inner.getExtensionValue(PARAMETERS_OID);
			if (extension != null) {
				try {
					ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets());
					// Accepts the text either as an ASN.1 string type or as UTF-8 bytes in an
					// inner octet string.
					String text = value instanceof ASN1String
							? ((ASN1String) value).getString()
							: new String(ASN1OctetString.getInstance(value).getOctets(), StandardCharsets.UTF_8);
					parameters.load(new StringReader(text));
				} catch (IOException | IllegalArgumentException e) {
					// A malformed extension counts as carrying no parameters. The empty result
					// stays cached and is not parsed again.
					parameters.clear();
				}
			}
		}
		return parameters;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash follow the wrapped certificate, so two wrappers of the same
		// certificate are equal.
		return o instanceof Certificate3T && inner.equals(((Certificate3T) o).inner);
	}

	@Override
	public int hashCode() {
		return inner.hashCode();
	}

	@Override
	public String toString() {
		// The subject distinguished name only, without issuer or serial.
		return inner.getSubjectX500Principal().getName();
	}
}
