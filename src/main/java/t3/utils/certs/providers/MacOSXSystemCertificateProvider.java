/*
 * Reads certificates from the macOS System keychain by running the security command-line tool and
 * parsing its PEM output. The work runs on one named background thread, and the caller waits at
 * most 3 seconds. A single static Process field holds the current child, so each run kills the
 * previous one and a timeout kills the one in flight.
 */
package t3.utils.certs.providers;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.utils.ExceptionMessages;
import app.utils.NamedThread;
import t3.utils.certs.CertificateUtils;

/**
 * Loads certificates from Mac OSX certificates stores.
 *
 * Calls `/usr/bin/security` to list certificates.
 */
class MacOSXSystemCertificateProvider implements CertificateProvider {

    /**
     * The -a flag lists all matching certificates and -p prints them as PEM, which the X.509
     * factory can parse straight from stdout.
     */
    private static final String SECURITY_COMMAND = "/usr/bin/security find-certificate -a -p /Library/Keychains/System.keychain";
    /**
     * A single thread means concurrent calls queue, so at most one security process is read at a
     * time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(
        runnable -> new NamedThread(runnable, "MacOSXSystemCertificateProviderThread"));

    /**
     * Shared by all instances so that destroyProcess can reach whichever process is running.
     */
    private static Process process = null;

    @Override
    public List getCertificates() throws CertificateProviderException {

        // Reading runs off the caller's thread so that a hung process cannot block the caller
        // beyond the timeout below.
        Future<List> result = executor.submit(this::readSystemCertificates);
        try {
            return result.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Any failure, including a timeout or an exception from readSystemCertificates, kills
            // the child so that its output ends and the worker thread can finish.
            destroyProcess();
            throw new CertificateProviderException("Apple System KeyStore timeout: " + ExceptionMessages.describe(e), e);
        }
    }

    public List readSystemCertificates() throws CertificateProviderException {
        List certificates;
        // The stream is the process's stdout; closing it in try-with-resources releases the pipe.
        try (InputStream is = startSecurityProcess()) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // generateCertificates parses every PEM certificate in the stream; no output gives an
            // empty list.
            certificates = new ArrayList(certificateFactory.generateCertificates(is));
        } catch (InterruptedException | IOException | CertificateException e) {
            throw new CertificateProviderException("Apple System KeyStore: " + ExceptionMessages.describe(e), e);
        }

        CertificateUtils.logFoundCertificates("MacOSXSystemCertificateProvider", certificates);

        return certificates;
    }

    private static void destroyProcess() {
        if (process != null && process.isAlive()) {
            process.destroyForcibly();
        }
    }

    private static InputStream startSecurityProcess() throws IOException, InterruptedException {
        // Kills a leftover process from an earlier call before starting a new one, because only
        // one reference is kept.
        destroyProcess();
        // Splitting on whitespace gives the argument array, so none of the arguments may contain
        // spaces.
        process = new ProcessBuilder(SECURITY_COMMAND.split("\\s+")).start();
        return process.getInputStream();
    }

    /**
     * Runs CertificateProvider and prints loaded certificates
     *
     * @param args command line arguments
     * @throws CertificateProviderException it might throw CertificateProviderException
     */
    public static void main(String[] args) throws CertificateProviderException {
        List certificates = new MacOSXSystemCertificateProvider().getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }
}
