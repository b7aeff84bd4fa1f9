/*
 * Holds build metadata read from a jar manifest's main attributes. load copies each known
 * attribute into its field through the matching setter and leaves the field at its default when
 * the attribute is absent. setLongVersion splits a dotted version into three numbers, and
 * getVersionDate turns them into a LicenseDate. The loaded Attributes object is kept so that
 * toString and getEditionName can read it later; before load, both treat it as absent.
 */
package t3.common.jar;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Date;
import java.util.jar.Attributes;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.LicenseDate;

public class BuildInfo {
  /**
   * Stays -1 until load finds a SoftwareId attribute or setSoftwareId is called.
   */
  private int softwareId = -1;
  /**
   * Null when the manifest has no Build-Time or its value fails to parse.
   */
  private Instant buildTime = null;
  private String buildJdk = null;
  /**
   * Set only by load; while null, toString counts zero attributes and getEditionName returns an
   * empty string.
   */
  private Attributes attributes = null;
  private String commit = null;
  private String commitAbbrev = null;
  private String buildTag = null;
  private String longVersion;
  private boolean enterpriseOnly;
  private boolean enterpriseOnlyAllowTrial;
  /**
   * The three numbers parsed from longVersion; they stay 0 until a three-part numeric version is
   * set.
   */
  private int majorVersion;
  private int minorVersion;
  private int patchVersion;
  private String event = "";

  public BuildInfo() {
  }

  public void setSoftwareId(int softwareId) {
    this.softwareId = softwareId;
  }

  public int getSoftwareId() {
    return softwareId;
  }

  public void setBuildTime(Instant time) {
    this.buildTime = time;
  }

  public Instant getBuildTime() {
    return this.buildTime;
  }

  public void setBuildJdk(String jdk) {
    this.buildJdk = jdk;
  }

  public String getBuildJdk() {
    return buildJdk;
  }

  public String getCommit() {
    return commit;
  }

  public void setCommit(String commit) {
    this.commit = commit;
  }

  public String getCommitAbbrev() {
    return commitAbbrev;
  }

  public void setCommitAbbrev(String commitAbbrev) {
    this.commitAbbrev = commitAbbrev;
  }

  public String getBuildTag() {
    return buildTag;
  }

  public void setBuildTag(String buildTag) {
    this.buildTag = buildTag;
  }

  public void setLongVersion(String longVersion) {
    this.longVersion = longVersion;
    // split takes a regular expression, so the dot is escaped; an unescaped dot would match every
    // character. A null argument throws NullPointerException here.
    String[] parts = longVersion.split("\\.");
    if (parts.length == 3) {
      try {
        // The parts are assigned one by one, so "1.2.x" sets major 1 and minor 2 before the third
        // part throws, and the previous patch value is kept.
        majorVersion = Integer.valueOf(parts[0]);
        minorVersion = Integer.valueOf(parts[1]);
        patchVersion = Integer.valueOf(parts[2]);
      } catch (NumberFormatException e) {
        // Malformed String, don't try to parse the version
      }
    }
  }

  public int getMajorVersion() {
    return majorVersion;
  }

  public int getMinorVersion() {
    return minorVersion;
  }

  public int getPatchVersion() {
    return patchVersion;
  }

  public LicenseDate getVersionDate() {
    return LicenseDate.of(majorVersion, minorVersion, patchVersion);
  }

  public String getLongVersion() {
    return longVersion;
  }

  public boolean isEnterpriseOnly() {
    return enterpriseOnly;
  }

  public void setEnterpriseOnly(boolean enterpriseOnly) {
    this.enterpriseOnly = enterpriseOnly;
  }

  public boolean isEnterpriseOnlyAllowTrial() {
    return enterpriseOnlyAllowTrial;
  }

  public void setEnterpriseOnlyAllowTrial(boolean enterpriseOnlyAllowTrial) {
    this.enterpriseOnlyAllowTrial = enterpriseOnlyAllowTrial;
  }

  public String getEvent() {
    return event;
  }

  public void setEvent(String eventName) {
    this.event = eventName;
  }

  @Override
  public String toString() {
    // %tc needs a Date rather than an Instant, so the build time is converted; a null build time
    // prints as "null".
    return String.format(" SoftwareID: %d%n BuildTime %tc%n BuildJdk %s%n (%d attributes)",
        getSoftwareId(), (null == getBuildTime()) ? null : Date.from(getBuildTime()), getBuildJdk(),
        (null == attributes) ? 0 : attributes.size());
  }

  public void load(Attributes attributes) {
    this.attributes = attributes;
    String softwareId = attributes.getValue("SoftwareId");
    if (null != softwareId) {
      // This call is not guarded: a non-numeric SoftwareId throws NumberFormatException out of
      // load, and every later attribute stays unread.
      setSoftwareId(Integer.valueOf(softwareId));
    }
    String buildTimeString = attributes.getValue("Build-Time");
    if (null != buildTimeString) {
      try {
        // Build-Time is read at minute precision, with seconds defaulted to 0. The text carries no
        // zone, so the formatter is given UTC; without it, Instant::from could not resolve an
        // instant.
        DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd HH:mm")
                .parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0)
                .toFormatter()
                .withZone(ZoneOffset.UTC);
        Instant buildTime = formatter.parse(buildTimeString, Instant::from);
        setBuildTime(buildTime);
      } catch (DateTimeParseException e) {
        // A malformed Build-Time is only logged; buildTime keeps its previous value, and the
        // remaining attributes are still read.
        Logger.error(e, "Date Formatting Issue");
      }
    }
    String buildJdk = attributes.getValue("Build-Jdk");
    if (null != buildJdk) {
      setBuildJdk(buildJdk);
    }
    String tagString = attributes.getValue("BuildTag");
    if (null != tagString) {
      setBuildTag(tagString);
    }
    String commit = attributes.getValue("BuildCommit");
    if (null != commit) {
      setCommit(commit);
    }
    String commitAbbrev = attributes.getValue("BuildCommitAbbrev");
    if (null != commitAbbrev) {
      setCommitAbbrev(commitAbbrev);
    }
    String versionNumber = attributes.getValue("LongVersionNumber");
    if (null != versionNumber) {
      setLongVersion(versionNumber);
    }
    String enterpriseOnly = attributes.getValue("EnterpriseOnly");
    if (null != enterpriseOnly) {
      // parseBoolean yields true only for "true" in any letter case; any other value sets false.
      setEnterpriseOnly(Boolean.parseBoolean(enterpriseOnly));
    }
    String enterpriseOnlyAllowTrial = attributes.getValue("EnterpriseOnlyAllowTrial");
    if (null != enterpriseOnlyAllowTrial) {
      setEnterpriseOnlyAllowTrial(Boolean.parseBoolean(enterpriseOnlyAllowTrial));
    }
    String event = attributes.getValue("Event");
    if (null != event) {
      setEvent(event);
    }
  }

  public Attributes getAttributes() {
    return attributes;
  }

  /** The version with the build tag when the manifest has one, e.g. "2024.3.0 (b123)". */
  public String getBuildVersion() {
    // With no version loaded, getLongVersion is null, so this returns null or "null (tag)".
    return buildTag == null || buildTag.isEmpty() ? getLongVersion() : getLongVersion() + " (" + buildTag + ")";
  }

  /** Builds run from classes instead of a jar carry the development version 100.0.0. */
  public boolean isDevelopmentBuild() {
    return "100.0.0".equals(getLongVersion());
  }

  /** The edition named in the manifest ("Edition" attribute), or empty. */
  public String getEditionName() {
    String edition = attributes == null ? null : attributes.getValue("Edition");
    return edition == null ? "" : edition;
  }
}
