/*
 * PEM parser that skips blocks Bouncy Castle reports as unrecognised instead of failing, so the
 * remaining objects are still read.
 */
package t3.utils.certs;

import java.io.IOException;
import java.io.Reader;

import org.bouncycastle.openssl.PEMParser;

public class RetryingPemParser extends PEMParser {
    public RetryingPemParser(Reader content) {
        super(content);
    }

    @Override
    public Object readObject() throws IOException {
        while (true) {
            try {
                return super.readObject();
            } catch (IOException e) {
                // Only the unrecognised-object error is retried; any other read failure still
                // propagates.
                if (!e.getMessage().startsWith("unrecognised object: ")) {
                    throw e;
                }
            }
        }
    }
}
