/*
 * Fluent builder that collects client key files, a trusted-certificate source, an SSL protocol, an
 * optional SNI host name and a transport socket factory, and assembles them into a
 * ConfiguredSocketFactory. build loads every key file into a temporary in-memory key store for the
 * client key managers. It then installs either AcceptAllTrustManager or a
 * CertificateChainTrustManager and initialises an SSLContext for the chosen protocol. The trust
 * setters overwrite each other, so the last one called decides the trust source. Key passwords are
 * held as copies until clearPasswords blanks them.
 */
package t3.utils.certs;

import com.google.common.collect.Lists;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.certs.providers.CertificateProvider;
import t3.utils.certs.providers.CertificateProviderException;
import t3.utils.certs.providers.CertificateProviders;

public class SslSocketFactoryBuilder {

    /**
     * Handed to the CertificateChainTrustManager, which passes it each trusted certificate that
     * matches a server chain.
     */
    private Consumer eventConsumer = null;
    /**
     * Each entry pairs a PEM file path with its password; the password is null for files added
     * through addKeyFile.
     */
    private List<Pair<String, char[]>> keyEntries = new ArrayList<>(2);
    /**
     * Passed unchanged to SSLContext.getInstance in build.
     */
    private String protocol = "SSL";

    /**
     * A fresh builder has source ACCEPT_ANY but a non-null default provider. build looks at the
     * source only when the provider is null, so by default server chains are checked against the
     * default provider's certificates.
     */
    private RootCertSource certificateSource = RootCertSource.DEFAULT;
    private CertificateProvider certificateProvider = CertificateProviders.defaultProvider;
    private SNIHostName sniHostName = null;
    private SocketFactory socketFactory = null;

    private SslSocketFactoryBuilder() {
    }

    public static SslSocketFactoryBuilder create() {
        return new SslSocketFactoryBuilder();
    }

    public SslSocketFactoryBuilder setEventConsumer(Consumer eventConsumer) {
        this.eventConsumer = eventConsumer;
        return this;
    }


    public SslSocketFactoryBuilder addKeyFile(String certificateFile) {
        this.keyEntries.add(new Pair<>(certificateFile, null));
        return this;
    }

    public SslSocketFactoryBuilder addEncryptedKeyFile(String certificateFile, char[] password) {
        // Cloned, so the caller can blank its own array; clearPasswords blanks this clone.
        this.keyEntries.add(new Pair<>(certificateFile, password != null ? password.clone() : null));
        return this;
    }


    public SslSocketFactoryBuilder setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }


    public SslSocketFactoryBuilder trustAnyCertificate() {
        this.certificateSource = RootCertSource.ACCEPT_ANY;
        // A null provider is what makes build install AcceptAllTrustManager.
        this.certificateProvider = null;
        return this;
    }

    public SslSocketFactoryBuilder trustSystemCertificates() {
        this.certificateSource = RootCertSource.FROM_OS;
        this.certificateProvider = CertificateProviders.defaultProvider;
        return this;
    }

    public SslSocketFactoryBuilder setSniHostName(String serverName) {
        // Null or empty clears the name, so no SSL parameters are applied to the sockets.
        if (serverName == null || serverName.isEmpty()) {
            this.sniHostName = null;
        } else {
            try {
                this.sniHostName = new SNIHostName(serverName);
            } catch (Exception e) {
                // Rewraps the SNIHostName validation failure so the message shows which name was
                // rejected.
                throw new IllegalArgumentException("SNI host name '" + serverName + "' is malformed. (Details: \"" + e.getMessage() + "\")");
            }
        }
        return this;
    }

    public SslSocketFactoryBuilder trustCertificateFiles(String... certificateFiles) {
        // Replaces any earlier trust setting, as do the other trust setters.
        this.certificateSource = RootCertSource.FROM_FILE;
        this.certificateProvider = CertificateProviders.fromFiles(certificateFiles);
        return this;
    }

    public SslSocketFactoryBuilder trustCertificateResources(String... certificateResources) {
        this.certificateSource = RootCertSource.FROM_RESOURCE;
        this.certificateProvider = CertificateProviders.fromClasspath(certificateResources);
        return this;
    }

    public SslSocketFactoryBuilder setSocketFactory(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
        return this;
    }


    /**
     * Hands every certificate of the trusted-certificate source to the consumer; failures to read
     * them are logged.
     */
    public void forEachCertificate(Consumer<java.security.cert.Certificate> consumer) {
        // Nothing is reported when any certificate is accepted, since there is then no provider to
        // list.
        if (this.certificateProvider == null) {
            return;
        }
        try {
            for (Object certificate : this.certificateProvider.getCertificates()) {
                consumer.accept((java.security.cert.Certificate) certificate);
            }
        } catch (CertificateProviderException e) {
            Logger.error(e, "Error getting certificates");
        }
    }

    public void clearPasswords() {
        // build hands these same arrays to readCredentials, so blanking them before build changes
        // the passwords used to read the key files.
        this.keyEntries.forEach(entry -> {
            PasswordUtils.blankOut(entry.getSecond());
        });
    }

    @SuppressFBWarnings(value = "HARD_CODE_PASSWORD", justification = "Empty password is used only for a temporary key store")
    public SSLSocketFactory build() throws CertificateLoadException {
        try {
            // Stays empty when no key files were added, so no client certificate is offered.
            KeyManager[] kmArr = new KeyManager[0];
            if (!this.keyEntries.isEmpty()) {
                KeyStore ks = null;
                // Create/initialize the keystore that will be used to provide a client certificate reference.
                try {
                    // The BKS store is created empty in memory. The empty password is used for the
                    // store and for every key entry, so the key manager factory below can unlock
                    // them all with that same password.
                    ks = KeyStore.getInstance("BKS");
                    ks.load(null, "".toCharArray());
                } catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException e) {
                    throw new CertificateLoadException("Error initializing SSL key store: " + e.getMessage(), e);
                }
                for (Pair<String, char[]> keyEntry : this.keyEntries) {
                    Pair credentials = KeyStoreCertificates.readCredentials(keyEntry.getFirst(), keyEntry.getSecond());
                    // A key file that has certificates but no private key fails the whole build.
                    if (((List<PrivateKey>) credentials.getFirst()).size() < 1) {
                        Logger.warn("NO private keys found");
                        throw new CertificateLoadException("No private keys found in " + credentials);
                    } else {
                        // Every key from one file gets that file's full certificate list as its
                        // chain.
                        Certificate[] certs = ((List<Certificate>) credentials.getSecond()).toArray(new Certificate[((List<Certificate>) credentials.getSecond()).size()]);

                        for (int i = 0; i < ((List<PrivateKey>) credentials.getFirst()).size(); i++) {
                            PrivateKey key = ((List<PrivateKey>) credentials.getFirst()).get(i);
                            // The alias is the file path plus the key index: "client.pem" with two
                            // keys gives "client.pem0" and "client.pem1", keeping the keys of one
                            // file apart.
                            ks.setKeyEntry(keyEntry.getFirst() + i, key, "".toCharArray(), certs);
                        }
                    }

                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                // Must receive the same empty password the entries were stored with.
                kmf.init(ks, "".toCharArray());
                kmArr = kmf.getKeyManagers();
            }

            TrustManager[] tmArr = null;
            // A null provider is valid only when the source is ACCEPT_ANY; any other source
            // without a provider is a configuration error.
            if (this.certificateProvider == null) {
                if (this.certificateSource == RootCertSource.ACCEPT_ANY) {
                    tmArr = new TrustManager[]{new AcceptAllTrustManager()};
                } else {
                    Logger.error("Certificate provider is null while factory is configured to NOT accept self-signed");
                    throw new CertificateLoadException("Configuration error: invalid certificate provider");
                }
            } else {
                try {
                    List trustedCertificates = this.certificateProvider.getCertificates();

                    // An empty list would make CertificateChainTrustManager reject every server.
                    // This exception is not caught by the inner catch, so the outer catch logs it.
                    if (trustedCertificates.isEmpty()) {
                        throw new CertificateLoadException("No certificates found");
                    }

                    tmArr = new TrustManager[]{new CertificateChainTrustManager(trustedCertificates, eventConsumer)};
                } catch (CertificateProviderException e) {
                    Logger.error(e, "Error getting certificates");
                    throw new CertificateLoadException("Failed to get certificates: " + e.getMessage(), e);
                }
            }

            // Uses "SSL" unless setProtocol changed it; an unknown name surfaces as
            // NoSuchAlgorithmException below.
            SSLContext sslContext = SSLContext.getInstance(this.protocol);
            sslContext.init(kmArr, tmArr, new SecureRandom());
            final SSLSocketFactory factory = sslContext.getSocketFactory();
            // Stays null without an SNI name, which tells ConfiguredSocketFactory to leave socket
            // settings alone.
            SSLParameters parameters = null;
            if (sniHostName != null) {
                parameters = new SSLParameters();
                parameters.setServerNames(Lists.newArrayList(sniHostName));
            }

            // Without a configured transport factory, plain connections come from
            // SocketFactory.getDefault().
            return new ConfiguredSocketFactory(this,
                    this.socketFactory != null ? this.socketFactory : SocketFactory.getDefault(),
                    factory,
                    parameters
            );

        } catch (KeyManagementException | KeyStoreException | UnrecoverableKeyException e) {
            // Each failure kind is logged and rethrown as CertificateLoadException with a prefix
            // naming the kind; certificate read errors keep their own message.
            Logger.error(e);
            throw new CertificateLoadException("key management error: " + e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(e);
            throw new CertificateLoadException("unsupported algorithm: " + e.getMessage(), e);
        } catch (CertificateException e) {
            throw new CertificateLoadException(e.getMessage(), e);
        } catch (CertificateLoadException e) {
            // Errors already raised as CertificateLoadException above are logged here and rethrown
            // unchanged.
            Logger.error(e);
            throw e;
        }
    }
}
