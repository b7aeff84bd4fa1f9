/*
 * Turns raw DER private-key bytes into a PEM text block and has sshj parse it, trying each armour
 * label in KEY_HEADERS until one gives a usable key. The Base64 body is built once and reused for
 * every attempt; only the BEGIN and END lines change. The caller's passphrase array is blanked
 * when the method returns, whether or not a key was found.
 */
package app.utils.ssh;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.pmw.tinylog.Logger;

public class PrivateKeyLoader {
    /**
     * Order matters: the first label that parses wins, and the specific labels are tried before
     * the generic PRIVATE KEY.
     */
    public static final List KEY_HEADERS = Arrays.asList(new String[]{
            "RSA PRIVATE KEY",
            "DSA PRIVATE KEY",
            "EC PRIVATE KEY",
            "ENCRYPTED PRIVATE KEY",
            "PRIVATE KEY"
    });

    // Wraps DER key data in PEM armour and tries each known key type until one loads.
    public static KeyProvider loadPrivateKey(SSHClient sshClient, byte[] csmData, char[] passphrase) {
        try {
            char[] derChars = Base64.getEncoder().encodeToString(csmData).toCharArray();
            StringBuilder pemChars = new StringBuilder();

            for (int i = 0; i < derChars.length; ++i) {
                char c = derChars[i];
                pemChars.append(c);
                // Breaks after every 64th character. For example, 100 characters give a
                // 64-character line, then 36 characters that get their newline from the check
                // below.
                if (i % 64 == 63) {
                    pemChars.append('\n');
                }
            }

            if (derChars.length % 64 != 0) {
                pemChars.append('\n');
            }

            String base64 = pemChars.toString();
            String delim = "-----";
            String header = delim + "BEGIN %s" + delim + "\n";
            String footer = delim + "END %s" + delim;
            Iterator iter = KEY_HEADERS.iterator();

            while (iter.hasNext()) {
                String algo = (String) iter.next();

                try {
                    // Each attempt gets its own clone of the passphrase, so the one-off finder
                    // cannot consume the array that later attempts still need.
                    KeyProvider keyProvider = sshClient.loadKeys(String.format(header, algo) + base64 + String.format(footer, algo), null, PasswordUtils.createOneOff(passphrase != null ? passphrase.clone() : null));
                    // Forces the key to be read now, so a wrong label fails here inside the try
                    // and not later.
                    keyProvider.getPrivate();
                    Logger.debug("Detected {0} DER private key", algo);
                    return keyProvider;
                } catch (IOException e) {
                    Logger.debug("No match for {0} type:\n\t{1}", algo, e.getMessage());
                }
            }

            return null;
        } finally {
            PasswordUtils.blankOut(passphrase);
        }
    }

    public static InetAddress getLoopbackAddress() {
        return InetAddress.getLoopbackAddress();
    }

    public static boolean isIpv6Loopback() {
        return getLoopbackAddress() instanceof Inet6Address;
    }
}
