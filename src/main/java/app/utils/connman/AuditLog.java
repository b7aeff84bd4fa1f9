/*
 * Appends one record per event to audit.log in the application home directory and rotates the file
 * once it grows past a size limit. log builds the record text, asks readLastHash for the first
 * token of the previous record, and prefixes the record with the MD5 of that token followed by the
 * new text, so each record's hash depends on the one before it. When the live file is empty, the
 * chain continues from the newest rotated file.
 */
package app.utils.connman;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

public class AuditLog {
  /**
   * Rotation threshold in bytes: 5 * 1024 * 1024 = 5,242,880, checked after each append.
   */
  private static final int MAX_LOG_SIZE = 5 * 1024 * 1024;
  private static final Path AUDIT_FILE = AppPaths.getHomeAppFile("audit.log");
  private static final DateTimeFormatter TIMESTAMP_FORMAT =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
  /**
   * Rotated files get this UTC stamp followed by ".audit.log"; because the stamp starts with the
   * year, sorting names in readLastHash also sorts them by time.
   */
  private static final DateTimeFormatter ROTATED_FILE_FORMAT =
      DateTimeFormatter.ofPattern("yyyyMMdd'T'HH_mm_ss'Z'").withZone(ZoneId.of("GMT"));

  @SuppressFBWarnings(
      value = "WEAK_MESSAGE_DIGEST_MD5",
      justification = "MD5 is only used as a checksum")
  public static void log(
      ZonedDateTime logTime, String category, String provider, String action, boolean success) {
    StringBuilder line = new StringBuilder();
    StringBuilder head = new StringBuilder();
    File file;
    String host = "localhost";
    try {
      // If the file can neither be found nor created, the event is only reported to the logger and
      // nothing is written.
      file = openAuditFile();
    } catch (IOException e) {
      Logger.error(e, "Cannot read the file!");
      return;
    }
    try {
      host = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException ignore) {
    }
    // Record fields are separated by spaces; only the provider is quoted and Java-escaped, so
    // spaces or quotes in it stay inside one field.
    line.append(TIMESTAMP_FORMAT.format(logTime))
        .append(" ")
        .append(System.getProperty("user.name"))
        .append(" ")
        .append(category)
        .append(" \"")
        .append(StringEscapeUtils.escapeJava(provider))
        .append("\" ")
        .append(action)
        .append(" ")
        .append(success ? "SUCCESS" : "FAIL")
        .append(" ")
        .append(StringUtils.trimToEmpty(host));
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      // The previous hash is fed in first, so the digest is MD5(previous hash + this line); an
      // empty previous hash starts a new chain.
      md5.update(readLastHash(file).getBytes()); // prev line checksum
      byte[] messageDigest = md5.digest(line.toString().getBytes());

      for (int i = 0; i < messageDigest.length; i++) {
        // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to give a
        // zero-padded pair: byte 0x0a becomes "10a" and then "0a", so 16 bytes give 32 characters.
        head.append(Integer.toString((messageDigest[i] & 0xff) + 0x100, 16).substring(1));
      }
    } catch (final NoSuchAlgorithmException e) {
      Logger.error(e, "Hash algorithm was not found!");
    }
    // If MD5 is unavailable, the header is empty and the record is still written, starting with a
    // space.
    String headerValue = head.toString();
    try (var writer =
        new BufferedWriter(
            new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))) {
      // The length is read before anything is flushed, so it reflects earlier records only; the
      // newline goes before a record and never after, which keeps the last line a complete record
      // for readLastHash.
      if (file.length() > 0) {
        writer.newLine();
      }
      writer.write(headerValue + " " + line.toString());
    } catch (IOException e) {
      Logger.error(e, "Couldn't append the audit file.");
    }
    try {
      // Rotation happens after the write, so the record that crosses the limit ends the old file
      // and the next call recreates audit.log through openAuditFile.
      if ((file.length() >= MAX_LOG_SIZE)
          && !file.renameTo(
              new File(
                  file.getParent()
                      + File.separator
                      + ROTATED_FILE_FORMAT.format(Instant.now())
                      + "."
                      + file.getName()))) {
        throw new IOException(); // Error occurred during renaming
      }
    } catch (IOException e) {
      Logger.error(e, "Couldn't make a log transfer.");
    }
  }

  private static String readLastHash(File file) {
    // An empty live file means it was just created or rotated; the chain then continues from the
    // newest rotated file, and if there is none the hash is empty.
    if (file.length() == 0) { // New file
      Optional<File> rotatedFile =
          Arrays.stream(AppPaths.getHomeAppDir().toFile().listFiles())
              .filter(f -> f.getName().endsWith(".audit.log"))
              .sorted(Comparator.comparing(File::getName))
              .collect(Collectors.toList())
              .stream()
              .reduce((f, s) -> s)
              .stream()
              .findFirst();
      if (rotatedFile.isEmpty()) {
        return "";
      } else {
        file = rotatedFile.get();
      }
    }
    try (ReversedLinesFileReader reader =
        new ReversedLinesFileReader(file, StandardCharsets.UTF_8)) {
      String previousLine = reader.readLine();
      if (previousLine != null) {
        String[] split = previousLine.split(" ");
        // The hash is the first space-separated token, matching the layout that log writes.
        return split[0]; // prev log checksum
      } else {
        return "";
      }

    } catch (IOException e) {
      // log catches only NoSuchAlgorithmException around this call, so a read failure leaves log
      // as an unchecked exception.
      throw new UncheckedIOException(e);
    }
  }

  private static File openAuditFile() throws IOException {
    File auditFile = Objects.requireNonNull(AUDIT_FILE).toFile();
    if (!auditFile.exists() && !auditFile.createNewFile()) {
      throw new IOException(); // File is not created
    }
    return auditFile;
  }
}
