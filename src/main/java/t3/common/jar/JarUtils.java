/*
 * Static helpers that find the jar a class was loaded from and open it as a JarFile through a jar:
 * URL connection.
 */
package t3.common.jar;

import com.google.common.io.Files;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.JarFile;

public class JarUtils {

  private static final String FILE_PREFIX = "file:";
  private static final String JAR_SEPARATOR = "!/";

  public static JarFile openJar(URL jarURL) throws IOException {
    // A plain URL such as file:/a/app.jar becomes jar:file:/a/app.jar!/, which addresses the
    // archive root.
    URL url = jarURL.getProtocol().equalsIgnoreCase("jar") ?
        jarURL : new URL("jar:" + jarURL.toString() + JAR_SEPARATOR);
    JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
    // With caching off, the connection returns its own JarFile, so the caller can close it without
    // affecting other users.
    jarConnection.setUseCaches(false);
    return jarConnection.getJarFile();
  }

  public static boolean isJarFile(URL fileUrl) {
    return fileUrl.getProtocol().equalsIgnoreCase("file") && Files
        .getFileExtension(fileUrl.getFile()).equalsIgnoreCase("jar");
  }

  public static URL getCodeLocation(Class clazz) {
    return clazz.getProtectionDomain().getCodeSource().getLocation();
  }

  public static URL getJarUrl(Class clazz) throws MalformedURLException {
    return toBaseUrl(getCodeLocation(clazz));
  }

  public static URL toBaseUrl(URL url) throws MalformedURLException {
    // For jar:file:/a/app.jar!/x/Y.class, getFile returns file:/a/app.jar!/x/Y.class, and the part
    // before !/ is file:/a/app.jar.
    String spec = url.getFile();
    int separatorPos = spec.indexOf(JAR_SEPARATOR);

    if (separatorPos != -1) {
      String filePath = spec.substring(0, separatorPos);
      try {
        return new URL(filePath);
      } catch (MalformedURLException e) {
        // A prefix without a protocol, such as /a/app.jar, is not a valid URL, so it is rebuilt as
        // file:/a/app.jar.
        if (!filePath.startsWith("/")) {
          filePath = "/" + filePath;
        }
        return new URL(FILE_PREFIX + filePath);
      }
    }
    return url;
  }
}
