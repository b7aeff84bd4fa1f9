package t3.common.certificates;

import com.thoughtworks.xstream.XStream;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.Edition;
import t3.utils.time.TimeUtils;

/**
 * Container for information about an installed license.
 */
public class LicenseInformation {

  private String licenseId = null;
  private Edition edition = null;
  private String holder = null;
  private Instant expiresAt = null;
  /**
   * The flags are boxed so that "never set" stays distinct from false. That difference is kept
   * through toMap and fromMap, and it counts in equals and hashCode.
   */
  private Boolean proofOfConcept = null;
  private Boolean project = null;
  private Boolean nonCommercial = null;
  private Boolean educational = null;

  /**
   * Returns the license ID.
   *
   * @return License ID
   */
  public String getLicenseId() {
    return licenseId;
  }

  /**
   * Sets the license ID.
   *
   * @param licenseId License ID
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setLicenseId(String licenseId) {
    this.licenseId = licenseId;
    return this;
  }

  /**
   * Returns the licensed edition.
   *
   * @return Edition
   */
  public Edition getEdition() {
    return edition;
  }

  /**
   * Sets the licensed edition.
   *
   * @param edition Edition
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setEdition(Edition edition) {
    this.edition = edition;
    return this;
  }

  /**
   * Returns the name of the licensee.
   *
   * @return Name of licensee
   */
  public String getHolder() {
    return holder;
  }

  /**
   * Sets the name of the licensee.
   *
   * @param holder Name of licensee
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setHolder(String holder) {
    this.holder = holder;
    return this;
  }

  /**
   * Returns instant when this license will expire.
   *
   * @return Expiration instant
   */
  public Instant getExpiresAt() {
    return expiresAt;
  }

  /**
   * Sets the instant when this license will expire.
   *
   * @param expiresAt Expiration instant
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setExpiresAt(Instant expiresAt) {
    this.expiresAt = expiresAt;
    return this;
  }

  /**
   * Returns whether this is a Proof of Concept license.
   *
   * @return Whether this is a PoC license
   */
  public boolean isProofOfConcept() {
    return Boolean.TRUE.equals(this.proofOfConcept);
  }

  /**
   * Sets whether this is a Proof of Concept license.
   *
   * @param proofOfConcept Whether this is a PoC license
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setProofOfConcept(boolean proofOfConcept) {
    this.proofOfConcept = proofOfConcept;
    return this;
  }

  /**
   * Returns whether this is a project license.
   *
   * @return Whether this is a project license
   */
  public boolean isProject() {
    return Boolean.TRUE.equals(this.project);
  }

  /**
   * Sets whether this is a project license.
   *
   * @param project Whether this is a project license
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setProject(boolean project) {
    this.project = project;
    return this;
  }

  /**
   * Returns whether this is a non-commercial license.
   *
   * @return Whether this is a non-commercial license
   */
  public boolean isNonCommercial() {
    return Boolean.TRUE.equals(this.nonCommercial);
  }

  /**
   * Sets whether this is a non-commercial license.
   *
   * @param nonCommercial Whether this is a non-commercial license
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setNonCommercial(boolean nonCommercial) {
    this.nonCommercial = nonCommercial;
    return this;
  }

  /**
   * Returns whether this is an educational license.
   *
   * @return Whether this is an educational license
   */
  public Boolean isEducational() {
    // Returns a boxed Boolean, unlike the other flag getters, but never null.
    return Boolean.TRUE.equals(this.educational);
  }

  /**
   * Sets whether this is an educational license.
   *
   * @param educational Whether this is an educational license
   * @return {@code this} (for chaining)
   */
  public LicenseInformation setEducational(boolean educational) {
    this.educational = educational;
    return this;
  }

  @Override
  public String toString() {
    // A missing edition means no license; the other fields are then not shown.
    if (this.edition == null) {
      return "{ no license }";
    } else {
      List<String> flags = new ArrayList<>();
      if (isProofOfConcept()) {
        flags.add("proof-of-concept");
      }
      if (isProject()) {
        flags.add("project");
      }
      if (isNonCommercial()) {
        flags.add("non-commercial");
      }
      if (isEducational()) {
        flags.add("educational");
      }
      return String.format("{ id = %s, edition = %s, holder = %s, expires = %s%s }",
          licenseId != null ? String.format("\"%s\"", licenseId) : "?",
          edition != null ? edition.toString() : "?",
          holder != null ? String.format("\"%s\"", holder) : "?",
          expiresAt != null ? String.format("%s UTC", TimeUtils.formatUtc(expiresAt)) : "?",
          !flags.isEmpty() ? String.format(", flags = %s", String.join(", ", flags)) : "");
    }
  }

  @Override
  public boolean equals(Object otherObj) {
    // Compares the raw boxed flags, so an unset flag is not equal to false even though both read
    // as false through the getters.
    if (this == otherObj) {
      return true;
    }
    if (otherObj == null || getClass() != otherObj.getClass()) {
      return false;
    }
    LicenseInformation other = (LicenseInformation) otherObj;
    return Objects.equals(licenseId, other.licenseId)
        && Objects.equals(edition, other.edition)
        && Objects.equals(holder, other.holder)
        && Objects.equals(expiresAt, other.expiresAt)
        && Objects.equals(proofOfConcept, other.proofOfConcept)
        && Objects.equals(project, other.project)
        && Objects.equals(nonCommercial, other.nonCommercial)
        && Objects.equals(educational, other.educational);
  }

  @Override
  public int hashCode() {
    return Objects.hash(licenseId, edition, holder, expiresAt, proofOfConcept, project,
        nonCommercial, educational);
  }

  public static void registerConverters(XStream xStream) {
    // Must run before any read or write, otherwise XStream uses its default class mapping instead
    // of the map form.
    xStream.aliasType("LicenseInformation", LicenseInformation.class);
    xStream.registerConverter(new LicenseInformationConverter(xStream.getMapper()));
  }

  public static LicenseInformation fromMap(Map map) {
    // An unknown edition name throws IllegalArgumentException.
    String editionString = (String) map.get("edition");
    // expiresAt is stored as epoch milliseconds, for example 1700000000000 for
    // 2023-11-14T22:13:20Z; precision finer than a millisecond is lost.
    final Long expiresAtMillis = (Long) map.get("expiresAt");
    final LicenseInformation result = new LicenseInformation()
        .setLicenseId((String) map.get("licenseId"))
        .setEdition(editionString != null ? Edition.valueOf(editionString) : null)
        .setHolder((String) map.get("holder"))
        .setExpiresAt(expiresAtMillis != null ? Instant.ofEpochMilli(expiresAtMillis) : null);

    final Boolean proofOfConcept = (Boolean) map.get("proofOfConcept");
    // Absent flags stay null instead of becoming false, which keeps equals consistent after a
    // round trip.
    if (proofOfConcept != null) {
      result.setProofOfConcept(proofOfConcept);
    }
    final Boolean project = (Boolean) map.get("project");
    if (project != null) {
      result.setProject(project);
    }
    final Boolean nonCommercial = (Boolean) map.get("nonCommercial");
    if (nonCommercial != null) {
      result.setNonCommercial(nonCommercial);
    }
    final Boolean educational = (Boolean) map.get("educational");
    if (educational != null) {
      result.setEducational(educational);
    }
    return result;
  }

  /**
   * Leaves out null fields entirely, so fromMap reads them back as null.
   */
  final Map toMap() {
    Map map = new HashMap();
    if (licenseId != null) {
      map.put("licenseId", licenseId);
    }
    if (edition != null) {
      map.put("edition", edition.name());
    }
    if (holder != null) {
      map.put("holder", holder);
    }
    if (expiresAt != null) {
      map.put("expiresAt", expiresAt.toEpochMilli());
    }
    if (proofOfConcept != null) {
      map.put("proofOfConcept", proofOfConcept);
    }
    if (project != null) {
      map.put("project", project);
    }
    if (nonCommercial != null) {
      map.put("nonCommercial", nonCommercial);
    }
    if (educational != null) {
      map.put("educational", educational);
    }
    return map;
  }
  
}
