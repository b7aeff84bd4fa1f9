package t3.common.c.license;

import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.Edition;

/**
 * Assembles/converts plain-text license details.
 */
public class LicenseText {

  // dash-line
  static final String DASH_LINE = "---";

  /**
   * Returns the plain text license info result.
   *
   * @param licenseInfo a license info object.
   * @return Details and key
   */
  public static String toText(LegacyLicense licenseInfo) {
    return formatDetails(licenseInfo, licenseInfo.getLicenseKey());
  }

  /**
   * Returns license details as text.
   *
   * @param licenseInfo The info object.
   * @param licenseKey  The signed key.
   * @return Descriptive plain text of license meta-information and the signed key.
   */
  public static String formatDetails(LegacyLicense licenseInfo, String licenseKey) {

    // build result string
    StringBuilder sb = new StringBuilder();

    // dash header
    sb.append(DASH_LINE);
    // Uses the platform line separator, so the output differs between operating systems.
    sb.append(System.lineSeparator());

    // heading
    sb.append("Software License Details");
    sb.append(System.lineSeparator());
    sb.append(System.lineSeparator());

    if (licenseInfo != null) {

      // date formater
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd MMM yyyy").withLocale(Locale.US);

      // Edition details
      String editionList = "";
      // Each edition name is followed by two spaces, leaving trailing spaces after the last one.
      for (Edition e : licenseInfo.getEditions()) {
        switch (e) {
          case CORE:
            editionList += "Studio 3T Basic  ";
            break;
          case PRO:
            editionList += "Studio 3T Pro  ";
            break;
          case ENTERPRISE:
            editionList += "Studio 3T Ultimate  ";
            break;
        }
      }

      // Strings to display for start/end dates
      String start = (licenseInfo.getStartDate() != null) ? formatter.format(licenseInfo.getStartDate()) : "-";
      // Missing dates print as "-" so the period line keeps its shape.
      String end = (licenseInfo.getValidUntil() != null) ? formatter.format(licenseInfo.getValidUntil()) : "-";

      sb.append(String.format(
          " Customer Name: %s%n"
              + " Company: %s%n"
              + " Edition: %s%n"
              + " Number of users: %s%n"
              + " License Period: %s - %s",
          licenseInfo.getCustomerName(),
          licenseInfo.getCustomerCompany(),
          editionList,
          licenseInfo.isVolumeLicense() ? "Volume License" : "" + licenseInfo.getLicensedUsers(),
          start,
          end
      ));

      sb.append(System.lineSeparator());

      // Only complimentary and priority support add a line; other levels print nothing.
      switch (licenseInfo.getStoredStatus()) {
        case COMPLIMENTARY:
        case PRIORITY:
          sb.append(" Support Level: ");
          sb.append(licenseInfo.getStoredStatus().toDescriptionString());
          sb.append(System.lineSeparator());
          break;
      }
    }
    sb.append(System.lineSeparator());

    if (licenseKey != null) {
      // size of substrings
      int chunkWidth = 70;

      // extract and clean license text
      String key = "#" + LicenseText.extractPayload(licenseKey) + "#";

      // split into lines of up to chunkWidth characters
      Pattern pattern = Pattern.compile(".{1," + chunkWidth + "}");
      Matcher m = pattern.matcher(key);
      StringBuilder result = new StringBuilder();
      while (m.find()) {
        result.append(key.substring(m.start(), m.end()));
        result.append(System.lineSeparator());
      }

      sb.append(result.toString());
    }

    sb.append(DASH_LINE);
    sb.append(System.lineSeparator());

    return sb.toString();
  }

  /**
   * Removes invalid character from a string.
   *
   * @param value An unprepared license text.
   * @return Invalid characters removed.
   */
  static String stripInvalid(String value) {
    // Keeps only base64 characters and the backslash used as the field separator.
    return value.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
  }

  /**
   * Removes leading and trailing string to obtain the key payload.
   *
   * @param details This can be the key or the details including the key.
   * @return Clean license key text.
   */
  public static String extractPayload(String details) {
    String[] parts = details.split("#");
    String key = details;
    // With three or more parts the second-to-last is taken, e.g. "a#KEY#b" gives "KEY"; two parts
    // give the text after the single '#'; no '#' keeps the whole text.
    if (parts.length > 2) {
      key = parts[parts.length - 2];
    } else if (parts.length == 2) {
      key = parts[1];
    }
    return stripInvalid(key);
  }
}
