// Stand-in for MongoDB's command-line tools (mongodump, mongorestore): opens the MongoDB Java driver's client
// for the server given by --uri or --host/--port, with the credentials (--username, --password,
// --authenticationDatabase, --authenticationMechanism, --awsSessionToken) and TLS options (--ssl*/--tls*) passed.

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.MongoCredential;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;

final class ToolConnection {

	private static final Pattern PEM_BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

	private ToolConnection() {
	}

	static MongoClient open(ToolOptions options) throws Exception {
		ConnectionString uri = new ConnectionString(connectionString(options));
		MongoClientSettings.Builder settings = MongoClientSettings.builder().applyConnectionString(uri)
				.applyToClusterSettings(b -> b.serverSelectionTimeout(30, TimeUnit.SECONDS));
		MongoCredential credential = credential(options, uri.getCredential());
		if (credential != null) {
			settings.credential(credential);
		}
		if (isTls(options)) {
			boolean insecure = options.has("--tlsInsecure");
			boolean invalidHostnames = insecure || options.has("--sslAllowInvalidHostnames") || options.has("--tlsAllowInvalidHostnames");
			SSLContext context = sslContext(options, insecure);
			settings.applyToSslSettings(b -> b.enabled(true).invalidHostNameAllowed(invalidHostnames).context(context));
		}
		return MongoClients.create(settings.build());
	}

	/** The server address: --uri as given, else mongodb://hosts from --host ("[replSet/]host[:port],...") and --port. */
	static String connectionString(ToolOptions options) {
		if (options.has("--uri")) {
			return options.get("--uri");
		}
		String host = options.get("--host", "localhost");
		String replicaSet = null;
		int slash = host.indexOf('/');
		if (slash >= 0) {
			replicaSet = host.substring(0, slash);
			host = host.substring(slash + 1);
		}
		List<String> hosts = new ArrayList<>();
		for (String h : host.split(",")) {
			h = h.trim();
			if (h.isEmpty()) {
				continue;
			}
			boolean hasPort = h.startsWith("[") ? h.contains("]:") : h.contains(":");
			hosts.add(hasPort ? h : h + ":" + options.get("--port", "27017"));
		}
		StringBuilder uri = new StringBuilder("mongodb://").append(String.join(",", hosts)).append("/?");
		if (replicaSet != null && !replicaSet.isEmpty()) {
			uri.append("replicaSet=").append(replicaSet);
		} else if (hosts.size() == 1) {
			uri.append("directConnection=true");
		}
		return uri.toString();
	}

	private static MongoCredential credential(ToolOptions options, MongoCredential fromUri) {
		String user = options.get("--username");
		String mechanism = options.get("--authenticationMechanism", "");
		if (user == null && mechanism.isEmpty()) {
			return fromUri;
		}
		String source = options.get("--authenticationDatabase",
				fromUri != null && fromUri.getSource() != null ? fromUri.getSource() : "admin");
		// A --username without --password, or with an empty one, leaves no password or an empty
		// one here; the real tools prompt for the password instead.
		char[] password = options.has("--password") ? options.get("--password").toCharArray() : null;
		if (password == null && fromUri != null) {
			password = fromUri.getPassword();
		}
		MongoCredential credential;
		switch (mechanism) {
			case "SCRAM-SHA-1" -> credential = MongoCredential.createScramSha1Credential(user, source, password);
			case "SCRAM-SHA-256" -> credential = MongoCredential.createScramSha256Credential(user, source, password);
			case "PLAIN" -> credential = MongoCredential.createPlainCredential(user, options.get("--authenticationDatabase", "$external"), password);
			// Only the user is passed on; the real tools also take --gssapiServiceName and
			// --gssapiHostName, which this stub rejects as unknown options.
			case "GSSAPI" -> credential = MongoCredential.createGSSAPICredential(user);
			case "MONGODB-X509" -> credential = user == null ? MongoCredential.createMongoX509Credential() : MongoCredential.createMongoX509Credential(user);
			case "MONGODB-AWS" -> {
				credential = MongoCredential.createAwsCredential(user, password);
				if (options.has("--awsSessionToken")) {
					credential = credential.withMechanismProperty("AWS_SESSION_TOKEN", options.get("--awsSessionToken"));
				}
			}
			case "" -> credential = MongoCredential.createCredential(user, source, password);
			default -> throw new IllegalArgumentException("unsupported authentication mechanism " + mechanism);
		}
		return credential;
	}

	private static boolean isTls(ToolOptions options) {
		for (String name : new String[] { "--ssl", "--tls", "--tlsInsecure" }) {
			if (options.has(name)) {
				return true;
			}
		}
		return false;
	}

	/** Trusts the CA file's certificates (or every certificate when invalid ones are allowed), and presents the client key file if given. */
	private static SSLContext sslContext(ToolOptions options, boolean insecure) throws Exception {
		TrustManager[] trust = null;
		if (insecure || options.has("--sslAllowInvalidCertificates") || options.has("--tlsAllowInvalidCertificates")) {
			trust = new TrustManager[] { new X509TrustManager() {
				@Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} };
		} else {
			String caFile = options.get("--tlsCAFile", options.get("--sslCAFile"));
			if (caFile != null) {
				KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
				store.load(null, null);
				int i = 0;
				for (Certificate certificate : certificates(Path.of(caFile))) {
					store.setCertificateEntry("ca" + i++, certificate);
				}
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init(store);
				trust = factory.getTrustManagers();
			}
		}
		KeyManager[] keys = null;
		String keyFile = options.get("--tlsCertificateKeyFile", options.get("--sslPEMKeyFile"));
		if (keyFile != null) {
			String keyPassword = options.get("--tlsCertificateKeyFilePassword", options.get("--sslPEMKeyPassword"));
			char[] storePassword = new char[0];
			KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
			store.load(null, null);
			store.setKeyEntry("client", privateKey(Path.of(keyFile), keyPassword), storePassword,
					certificates(Path.of(keyFile)).toArray(new Certificate[0]));
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(store, storePassword);
			keys = factory.getKeyManagers();
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys, trust, null);
		return context;
	}

	private static List<Certificate> certificates(Path pem) throws Exception {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		List<Certificate> result = new ArrayList<>();
		Matcher matcher = PEM_BLOCK.matcher(Files.readString(pem, StandardCharsets.US_ASCII));
		while (matcher.find()) {
			if (matcher.group(1).equals("CERTIFICATE")) {
				result.add(factory.generateCertificate(new ByteArrayInputStream(decode(matcher.group(2)))));
			}
		}
		return result;
	}

	/** A PKCS#8 private key, plain ("PRIVATE KEY") or password-protected ("ENCRYPTED PRIVATE KEY"). */
	private static PrivateKey privateKey(Path pem, String password) throws Exception {
		Matcher matcher = PEM_BLOCK.matcher(Files.readString(pem, StandardCharsets.US_ASCII));
		while (matcher.find()) {
			PKCS8EncodedKeySpec spec;
			if (matcher.group(1).equals("PRIVATE KEY")) {
				spec = new PKCS8EncodedKeySpec(decode(matcher.group(2)));
			} else if (matcher.group(1).equals("ENCRYPTED PRIVATE KEY")) {
				if (password == null) {
					throw new IOException("the key in " + pem + " is encrypted and no key file password was given");
				}
				EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(decode(matcher.group(2)));
				SecretKeyFactory factory = SecretKeyFactory.getInstance(info.getAlgName());
				spec = info.getKeySpec(factory.generateSecret(new PBEKeySpec(password.toCharArray())));
			} else {
				continue;
			}
			for (String algorithm : new String[] { "RSA", "EC", "Ed25519" }) {
				try {
					return KeyFactory.getInstance(algorithm).generatePrivate(spec);
				} catch (Exception e) {
					// try the next key type
				}
			}
			throw new IOException("unsupported private key type in " + pem);
		}
		throw new IOException("no PKCS#8 private key found in " + pem);
	}

	private static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64.trim());
	}
}
