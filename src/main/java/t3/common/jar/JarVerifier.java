/*
 * Checks in a background thread that every file in the running application's jar is signed by the
 * certificate that CertificateVerifier supplies. When the check fails, it shows a message dialog
 * and ends the process. startVerification starts the check only when the code comes from a .jar
 * file. verifyJar reads every entry so the JDK records its signers, then uses extractChain to walk
 * each entry's certificate array one chain at a time. After a success, a static flag makes later
 * checks return at once.
 */
package t3.common.jar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Display;

import t3.common.certificates.CertificateVerifier;
import app.utils.AppInfo;
import app.utils.NamedThread;
import t3.utils.gui.dialogs.MessageDialogs;

public class JarVerifier {
  /**
   * Set only after every entry has passed; later calls to verifyJar then return immediately.
   */
  private static boolean verified = false;

  public static void startVerification() {
    URL codeSourceLocation = JarVerifier.class.getProtectionDomain().getCodeSource().getLocation();
    if (JarUtils.isJarFile(codeSourceLocation)) {
      new NamedThread(() -> {
        verifyJar(codeSourceLocation);
      }, "thread-5").start();
    }
  }

  private static void verifyJar(final URL codeSourceLocation) {
    JarFile jarFile = null;
    if (verified)
      return;

    try {
      jarFile = JarUtils.openJar(codeSourceLocation);
      Vector<JarEntry> entriesToCheck = new Vector<>();
      Manifest mf = jarFile.getManifest();
      if (mf == null) {
        throw new SecurityException("The JAR is not signed");
      }

      // Reading every entry makes the JAR verify its signatures
      byte[] buffer = new byte[8192];
      Enumeration entries = jarFile.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = ((JarEntry) entries.nextElement());
        if (entry.isDirectory()) {
          continue;
        }
        entriesToCheck.addElement(entry);
        // JarEntry.getCertificates returns null until the entry's stream has been read to the end,
        // so each entry is drained here before its signers are checked.
        try (InputStream inputStream = jarFile.getInputStream(entry)) {
          int byteCount;
          while ((byteCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
            // Read to check signature
          }
        }
      }
      X509Certificate trustedCertificate = CertificateVerifier.getSigningCertificate();
      Enumeration signedEntries = entriesToCheck.elements();
      nextEntry:
      while (signedEntries.hasMoreElements()) {
        JarEntry signedEntry = (JarEntry) signedEntries.nextElement();
        Certificate[] certificateChain = signedEntry.getCertificates();
        // Entries with no signer are accepted only under META-INF, where the signature files
        // themselves live.
        if (certificateChain == null || certificateChain.length == 0) {
          if (!signedEntry.getName().startsWith("META-INF")) {
            throw new SecurityException("The JAR has unsigned class files.");
          }
          continue;
        }
        // The array holds each signer's chain one after another, leaf first. With [S1, CA1, S2]
        // where CA1 issued S1, start 0 yields [S1, CA1] and start 2 yields [S2]. Start 3 then
        // yields null, start becomes 4, and the loop ends. An entry passes as soon as one chain's
        // leaf equals the trusted certificate.
        for (int checkedChainStart = 0; checkedChainStart <= certificateChain.length; ) {
          X509Certificate[] signerCertificateChain = extractChain(certificateChain, checkedChainStart);
          if (signerCertificateChain != null && signerCertificateChain[0].equals(trustedCertificate)) {
            continue nextEntry;
          }
            checkedChainStart += (signerCertificateChain == null) ? 1 : signerCertificateChain.length;
        }
        throw new SecurityException("The JAR is not signed by a trusted signer");
      }
      verified = true;
    } catch (Throwable e) {
      boolean corruptedMessageShown = false;
      Display display = null;
      try {
        // The check may fail before the UI exists, so Display.getDefault is retried once a second
        // until it returns a display.
        while (!corruptedMessageShown) {
          try {
            display = Display.getDefault();
          } catch (Exception displayError) {
            display = null;
          }
          if (null == display) {
            Thread.sleep(1000);
          } else {
            // syncExec runs the dialog on the UI thread and blocks until it closes, so the exit
            // follows only after the user dismisses it.
            display.syncExec(() -> {
              MessageDialogs.showMessage(null, "Corrupted Installation Detected!",
                      "Your installation of " + AppInfo.getName() + " seems to be corrupted.\n\nPlease re-install " + AppInfo.getName() + ".",
                      1,
                      new String[]{IDialogConstants.OK_LABEL},
                      0);
            });
            corruptedMessageShown = true;
          }
        }
      } catch (Throwable threadError) {
        // The application exits even if the message could not be shown
      }
      // Reached even when the dialog could not be shown.
      System.exit(-1);
    } finally {
      if (jarFile != null) {
        try {
          jarFile.close();
        } catch (IOException e) {}
      }
    }
  }

  private static X509Certificate[] extractChain(Certificate[] certificates, int start) {
    int chainCheckedTo = start;
    // Returns null once start is past the last index, which tells the caller that the array is
    // used up.
    if (chainCheckedTo > certificates.length - 1) {
      return null;
    }
    // The chain grows while the next certificate's subject equals the current one's issuer; the
    // first mismatch starts the next signer's chain.
    while (chainCheckedTo < certificates.length - 1) {
      X509Certificate certificate = (X509Certificate) certificates[chainCheckedTo + 1];
      X509Certificate currentCertificate = (X509Certificate) certificates[chainCheckedTo];
      if (certificate.getSubjectDN().equals(currentCertificate.getIssuerDN())) {
        chainCheckedTo++;
      } else {
        break;
      }
    }
    X509Certificate[] certificateChain = new X509Certificate[chainCheckedTo - start + 1];
    for (int i = 0; i < certificateChain.length; i++) {
      certificateChain[i] = (X509Certificate) certificates[start + i];
    }
    return certificateChain;
  }
}
