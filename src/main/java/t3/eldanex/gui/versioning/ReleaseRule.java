/*
 * Decides whether a release message applies to a given license version and edition. fromPayload
 * builds a rule from a deserialized VersionsPayload: it parses the id as a UUID, matches edition
 * names ignoring case, and parses each version string with ConstraintParser. appliesTo then needs
 * both the edition check and the version check to pass.
 */
package t3.eldanex.gui.versioning;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import app.utils.Edition;
import t3.utils.connman.version.LicenseDate;

public class ReleaseRule {
    private final UUID id;
    private final String message;
    private final List<Edition> editions;
    private final List<VersionConstraint> versions;

    public ReleaseRule(UUID id, String message, List<Edition> editions, List<VersionConstraint> versions) {
        this.id = id;
        this.message = message;
        this.editions = editions;
        this.versions = versions;
    }

    public UUID getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public List<Edition> getEditions() {
        return editions;
    }

    public List<VersionConstraint> getVersions() {
        return versions;
    }

    // An empty list of editions or versions places no restriction.
    public boolean appliesTo(LicenseDate licenseDate, Edition edition) {
        // Example: with editions [PROFESSIONAL] and no versions, the rule matches every version,
        // but only for PROFESSIONAL.
        boolean matchesEdition = editions.isEmpty() || editions.contains(edition);
        // The constraints are OR-ed: one matching constraint is enough.
        boolean matchesVersion = versions.isEmpty() || versions.stream().anyMatch(versionConstraint -> versionConstraint.matches(licenseDate));

        return matchesEdition && matchesVersion;
    }

    public static ReleaseRule fromPayload(VersionsPayload versionsPayload) {
        // UUID.fromString throws on a malformed id, so a bad messageId stops the whole conversion.
        UUID id = UUID.fromString(versionsPayload.getMessageId());
        String message = versionsPayload.getMessage();

        // A missing editions list makes this throw, while a missing versions list below becomes
        // empty. An unknown edition name throws from parseEdition.
        List<Edition> editions = versionsPayload.getEditions().stream()
                .map(ReleaseRule::parseEdition)
                .toList();

        // A null versions list turns into an empty list, which appliesTo treats as no version
        // restriction.
        List<VersionConstraint> versions = Optional.ofNullable(versionsPayload.getVersions())
                .orElse(List.of())
                .stream()
                .map(ConstraintParser::parse)
                .toList();

        return new ReleaseRule(id, message, editions, versions);
    }

    /**
     * Each known edition's displayString is compared with the input, ignoring case.
     */
    private static Edition parseEdition(String editionStr) {
        if (Edition.PROFESSIONAL.displayString().equalsIgnoreCase(editionStr)) {
            return Edition.PROFESSIONAL;
        } else if (Edition.ENTERPRISE.displayString().equalsIgnoreCase(editionStr)) {
            return Edition.ENTERPRISE;
        } else if (Edition.ROBO.displayString().equalsIgnoreCase(editionStr)) {
            return Edition.ROBO;
        } else {
            throw new RuntimeException("Unsupported Edition: " + editionStr);
        }
    }

}
