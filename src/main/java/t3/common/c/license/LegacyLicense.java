/*
 * Represents an older pipe-delimited license record, which is parsed from and rendered back to
 * text and then judged against the running product. parse2 splits the text on '|' and reads an
 * optional "v<n>" prefix to choose between the unprefixed version-0 layout and the version-1
 * layout; toLegacyFormat and toLicenseString write those same two layouts back. The setters for
 * names, company and notes pass through the shared validateField chain, so a parsed field
 * containing '|' or one that is too long makes parsing throw. getStatus combines the decoded
 * edition digits, the notes flags, and the build and current times supplied by the LicenseManager
 * into a single status.
 */
package t3.common.c.license;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseEnvironment;
import t3.common.license.LicenseStatus;
import t3.common.license.TimeLimitedLicense;
import t3.common.license.LicenseVisitor;
import t3.common.lic2.CryptoUtils;
import app.utils.Edition;
import app.utils.TextUtils2;
import app.utils.settings.AppProperties;

/**
 * Implements the 3T Legacy license
 */
public class LegacyLicense implements TimeLimitedLicense, License {
    private final LicenseManager context;
    /**
     * The default of -1 makes getEditions return an empty set until a code is set.
     */
    private int editionCode = -1;
    private boolean subscription = false;
    private String licenseKey;
    private String timestamp;
    private String notes = "";

    private String customerName = "";
    private String customerCompany = "";

    private LocalDate startDate;
    private LocalDate expirationDate;

    private int licensedUsers;

    private SupportLevel storedStatus = SupportLevel.UNDEFINED;
    private boolean volumeLicense = false;

    private static final int CURRENT_VERSION = 1;

    public LegacyLicense(LicenseManager context) {
        Preconditions.checkNotNull(context);
        this.context = context;
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("ddMMYY/HH:mm:ss.SSS");
        // Every new instance, including those built by the parsers, gets a UTC creation stamp;
        // parseVersion1 overwrites it from the text, while version-0 records keep the stamp from
        // their parse time.
        setTimestamp(LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC).format(formatter));
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    @Override
    public boolean isSubscription() {
        return subscription;
    }

    public boolean isRecurring() {
        // Holds for a subscription whose notes start with "sub", or for any license whose notes
        // start with "annual", ignoring case; getNotes is never null after a successful setNotes,
        // because a null value fails validation.
        return (isSubscription() && getNotes().toLowerCase().startsWith("sub")) ||
                getNotes().toLowerCase().startsWith("annual");
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public DateTimeFormatter getDateFormatter() {
        return DateTimeFormatter.ofPattern("dd.MM.yyyy");
    }

    public String getEditionCodeString() {
        return Integer.toString(editionCode);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        // Zero and negative codes have no valid digit string ("-1" would yield a '-' character),
        // so they short-circuit to an empty set.
        if (editionCode <= 0) {
            return EnumSet.noneOf(Edition.class);
        }

        List<Edition> editions = parseEditions();

        if (editions.isEmpty()) {
            return EnumSet.noneOf(Edition.class);
        } else {
            // EnumSet.copyOf throws on an empty collection, which is why the empty case is handled
            // separately above.
            return EnumSet.copyOf(editions);
        }
    }

    private List<Edition> parseEditions() {
        ArrayList<Edition> editions = new ArrayList<>();
        // Each decimal digit of the code is mapped on its own, so 15 yields PRO and ENTERPRISE,
        // and 13 yields PRO twice. EnumSet.copyOf later collapses that duplicate, and digits with
        // no case, such as 0, 4, 6 or 9, add nothing.
        Integer.toString(editionCode).chars().forEach(ch -> {
            switch (ch - '0') {
                case 1:
                case 3:
                case 7:
                    editions.add(Edition.PRO);
                    break;
                case 2:
                    editions.add(Edition.CORE);
                    break;
                case 5:
                    editions.add(Edition.ENTERPRISE);
                    break;
                case 8:
                    editions.add(Edition.PROFESSIONAL);
                    break;
            }
        });
        return editions;
    }

    public void setEditionCode(int editionCode) {
        this.editionCode = editionCode;
    }

    @Override
    public String getName() {
        return "REGISTERED";
    }

    @Override
    public String getDisplayName() {
        // The title is built from getMostValuableEdition, whose selection rule is defined outside
        // this class.
        return "Studio 3T " + getMostValuableEdition().displayString() + " - 3T Legacy license";
    }

    @Override
    public String getDisplayInfoString() {
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        String infoString = "%s\n" +
                "First name: %s\n" +
                "Last name: %s\n" +
                "Email: %s\n" +
                "Customer name: %s\n" +
                "Company name: %s\n" +
                "Expiration date: %s\n" +
                "Licensed users: %s\n" +
                "Licensed editions: %s\n" +
                "License status: %s";

        StringBuilder editionsStringBuilder = new StringBuilder();
        for (Edition edition : getEditions()) {
            if (editionsStringBuilder.length() > 0) {
                editionsStringBuilder.append(", ");
            }

            editionsStringBuilder.append(edition.getFullAppDisplayString());
        }

        // The placeholders are filled in the order in which the template lists them; user details
        // come from global app properties, not from this license, and a volume license shows a
        // label in place of the user count.
        return String.format(
                infoString,
                getDisplayName(),
                AppProperties.getInstance().getUserFirstName(),
                AppProperties.getInstance().getUserLastName(),
                AppProperties.getInstance().getUserEmail(),
                getCustomerName(),
                getCustomerCompany(),
                formatter.format(getValidUntil()),
                (isVolumeLicense() ? "Volume License" : ("" + getLicensedUsers())),
                editionsStringBuilder,
                isNone() ? "No license details" : getStatus().getTitle());
    }

    public String getCustomerName() {
        return (customerName != null ? customerName : "");
    }

    public int getLicensedUsers() {
        return licensedUsers;
    }

    public void setLicensedUsers(int licensedUsers) {
        this.licensedUsers = licensedUsers;
    }

    public boolean isVolumeLicense() {
        return volumeLicense;
    }

    public void setVolumeLicense(boolean volumeLicense) {
        this.volumeLicense = volumeLicense;
    }

    public void setCustomerName(String customerName) throws IllegalArgumentException {
        // This throws rather than storing a bad value, so parse callers turn a name containing '|'
        // or longer than 48 characters into an exception instead of a null return.
        final ValidationResult p = validateCustomerName(customerName);
        if (!p.isValid()) {
            throw new IllegalArgumentException(p.getErrorMessage());
        }
        this.customerName = customerName;
    }

    public String getCustomerCompany() {
        return (customerCompany != null ? customerCompany : "");
    }

    public void setCustomerCompany(String customerCompany) {
        final ValidationResult p = validateCustomerCompany(customerCompany);
        if (!p.isValid()) {
            throw new IllegalArgumentException(p.getErrorMessage());
        }
        this.customerCompany = customerCompany;
    }

    public static ValidationResult validateCustomerName(String value) {
        // Validators run in the listed order, with the length check before the pipe check; see
        // validateField for how their results are combined.
        return validateField(
                "customerName",
                value,
                LegacyLicense::validateLength,
                LegacyLicense::validateNoPipe);
    }

    public static ValidationResult validateCustomerCompany(String value) {
        return validateField(
                "customerCompany",
                value,
                LegacyLicense::validateLength,
                LegacyLicense::validateNoPipe);
    }

    public static ValidationResult validateNotes(String value) {
        // Notes have no length limit, only the pipe rule, because the pipe is the field separator
        // in both serialized layouts.
        return validateField(
                "notesField",
                value,
                LegacyLicense::validateNoPipe
        );
    }

    private static ValidationResult validateLength(String field, String value) {
        // The suggested correction cuts the value to 40 characters, even though the limit is 48.
        if (value.length() > 48) {
            return ValidationResult.ofInvalid(
                    value,
                    value.substring(0, Math.min(40, value.length())),
                    field + " is too long (longer than 48 characters). ");
        }
        return ValidationResult.ofValid(value);
    }

    private static ValidationResult validateNoPipe(String field, String value) {
        if (value.contains("|")) {
            return ValidationResult.ofInvalid(
                    value,
                    value.replaceAll("\\|", "-"),
                    field + " cannot contain the character '|'. ");
        }
        return ValidationResult.ofValid(value);
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalDate getValidUntil() {
        return expirationDate;
    }

    public void setExpirationDate(LocalDate expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getCustomerLabel() {
        // If both fields are empty this returns customerCompany as stored, which can be null or
        // empty rather than a bracketed label.
        if (Strings.isNullOrEmpty(customerName)) {
            return customerCompany;
        }
        if (Strings.isNullOrEmpty(customerCompany)) {
            return customerName;
        }

        return String.format("%s [%s]", customerCompany, customerName);
    }

    public SupportLevel getStoredStatus() { return storedStatus; }

    public void setStoredStatus(SupportLevel storedStatus) { this.storedStatus = storedStatus; }

    @Override
    public String toString() {
        return toLicenseString();
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return toLicenseString();
    }

    public String toLicenseString() {
        // This produces the 11 fields that parseVersion1 expects, for example
        // "v1|15|sl|false|<stamp>|<start>|<end>|notes|name|company|_". The final "_" keeps the
        // field count at 11 when the company is empty, because String.split drops trailing empty
        // strings.
        return String.format("v%d|%s|%s|%b|%s|%s|%s|%s|%s|%s|_",
                CURRENT_VERSION,
                getEditionCodeString(),
                (volumeLicense ? "sl" : ("" + getLicensedUsers())),
                isSubscription(),
                getTimestamp(),
                getStartDate() != null ? getDateFormatter().format(getStartDate()) : "",
                getValidUntil() != null ? getDateFormatter().format(getValidUntil()) : "",
                getNotes(),
                getCustomerName(),
                getCustomerCompany());
    }

    /**
     * Render this License to the legacy format.
     *
     * @return The textual representation of this license in the legacy format.
     */
    public String toLegacyFormat() {
        // This produces the 9 fields that parseVersion0 expects, with field 1 always 0 and a fixed
        // final field that keeps a trailing empty value from being dropped by split. Volume
        // licensing, notes and the timestamp are not carried in this layout.
        return String.format("%s|%d|%d|%b|%s|%s|%s|%s|01.01.2000 00:00:00",
                getEditionCodeString(),
                0,
                getLicensedUsers(),
                isSubscription(),
                getCustomerName(),
                getCustomerCompany(),
                getStartDate() != null ? getDateFormatter().format(getStartDate()) : "",
                getValidUntil() != null ? getDateFormatter().format(getValidUntil()) : "");
    }

    static LegacyLicense parse2(LicenseManager manager, String text) {
        String[] fields = splitFields(text);
        // A first field without a "v" prefix, such as the edition digits that open version-0 text,
        // reads as version 0.
        int version = readVersion(fields);

        if (0 == version) {
            return parseVersion0(manager, fields);
        } else if (1 == version) {
            return parseVersion1(manager, fields);
        } else {
            // Unknown versions, which include 2 and above as well as negative values, yield null;
            // callers can test for the newer ones beforehand with isVersionTwoOrLater.
            return null;
        }
    }

    private static String[] splitFields(String text) {
        // The separator is escaped because split takes a regex, in which a bare '|' means
        // alternation.
        return text.split("\\|");
    }

    private static int readVersion(String[] fields) {
        int version = 0;

        if (fields.length > 0 && fields[0].startsWith("v")) {
            try {
                // "v1" gives 1. A non-numeric suffix such as "vx" is logged and falls back to 0,
                // so the text is then tried as version 0 and fails that layout's field-count
                // check.
                version = Integer.parseInt(fields[0].substring(1));
            } catch (NumberFormatException e) {
                Logger.error(e, "Failed to read the version of the license file from {0}", fields[0]);
            }
        }

        return version;
    }

    public static boolean isVersionTwoOrLater(String text) {
        return readVersion(splitFields(text)) > 1;
    }

    private static LegacyLicense parseVersion0(LicenseManager manager, String[] fields) {
        final LegacyLicense result = new LegacyLicense(manager);

        // version 0 always had exactly 9 fields
        if (fields.length != 9) {
            // The count check comes first, so the indexed reads below cannot run past the array.
            return null;
        }

        try {
            result.setEditionCode(Integer.valueOf(fields[0]));
            //ignored field 1, the max users, which was always 0
            result.setLicensedUsers(Integer.valueOf(fields[2]));
        } catch (NumberFormatException e) {
            // Number and date failures yield null, but a name or company that fails validation
            // throws IllegalArgumentException out of this method.
            Logger.error(e, "Number Formatting Issue");
            return null;
        }

        result.setSubscription(fields[3].equals("true"));
        result.setCustomerName(fields[4]);
        result.setCustomerCompany(fields[5]);
        try {
            // Both dates must be in dd.MM.yyyy form. An empty date field fails to parse, so a
            // record written by toLegacyFormat with a null date cannot be read back.
            result.setStartDate(result.getDateFormatter().parse(fields[6], LocalDate::from));
            result.setExpirationDate(result.getDateFormatter().parse(fields[7], LocalDate::from));
        } catch (DateTimeParseException e) {
            Logger.error(e, "Date Formatting Issue");
            return null;
        }

        return result;
    }

    private static LegacyLicense parseVersion1(LicenseManager manager, String[] fields) {
        final LegacyLicense result = new LegacyLicense(manager);

        // version 1 always had exactly 11 fields
        if (fields.length != 11) {
            return null;
        }

        //ignored field 0, the version
        try {
            result.setEditionCode(Integer.valueOf(fields[1]));
            // The "sl" marker mirrors toLicenseString and leaves licensedUsers at its default of
            // 0.
            if (fields[2].equals("sl")) {
                result.setVolumeLicense(true);
            } else {
                result.setVolumeLicense(false);
                result.setLicensedUsers(Integer.valueOf(fields[2]));
            }
        } catch (NumberFormatException e) {
            Logger.error(e, "Number Formatting Issue");
            return null;
        }

        result.setSubscription(fields[3].equals("true"));
        result.setTimestamp(fields[4]);
        try {
            result.setStartDate(result.getDateFormatter().parse(fields[5], LocalDate::from));
            result.setExpirationDate(result.getDateFormatter().parse(fields[6], LocalDate::from));
        } catch (DateTimeParseException e) {
            Logger.error(e, "Date Formatting Issue");
            return null;
        }
        result.setNotes(fields[7]);
        result.setCustomerName(fields[8]);
        result.setCustomerCompany(fields[9]);
        // field 10 is the trailing placeholder and is ignored

        return result;
    }

    public void setNotes(String notes) {
        final ValidationResult p = validateNotes(notes);
        if (!p.isValid()) {
            throw new IllegalArgumentException(p.getErrorMessage());
        }
        this.notes = notes;
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public boolean isEvaluation() {
        return false;
    }

    @Override
    public boolean isProofOfConcept() {
        // Each of these three flag checks reads the free-text notes through ModuleFlags, so
        // changing the notes can change the license type.
        return ModuleFlags.isProofOfConcept(notes);
    }

    @Override
    public boolean isConcurrent() {
        // Any license that is not non-commercial counts as concurrent; there is no third case.
        return !isNonCommercial();
    }

    @Override
    public boolean isNonCommercial() {
        // allMatch is true for an empty edition set, so a license with no decodable editions
        // counts as non-commercial whenever its notes carry that flag.
        boolean allMatch = getEditions().stream()
                .allMatch(edition -> edition == Edition.CORE);

        return ModuleFlags.isNonCommercial(notes) && allMatch;
    }

    @Override
    public boolean isProjectLicense() {
        return ModuleFlags.isProject(notes);
    }

    @Override
    public boolean isAutoRenewing() {
        return false;
    }

    @Override
    public boolean isOfflineOnly() {
        return true;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public LicenseStatus getStatus() {
        // The checks run in priority order, so a non-commercial license reports deprecated even
        // when its dates have also lapsed. The edition check applies only when the manager reports
        // a current edition.
        if (isNonCommercial()) {
            return LicenseStatus.deprecated();
        } else if (isExpired()) {
            return LicenseStatus.expired("License expired on " + TextUtils2.formatShortDate(getValidUntil()));
        } else if (isUpgradeExpired()) {
            return LicenseStatus.expired("Your free upgrade period has expired");
        } else if(context.getEdition().isPresent() && !getEditions().contains(context.getEdition().get())) {
            return LicenseStatus.expired("License key not valid for this edition of Studio 3T");
        } else {
            return LicenseStatus.active("Active");
        }
    }

    /**
     * A subscription license expires once the current date is past its validity date.
     *
     * @return whether this subscription license has expired
     */
    private boolean isExpired() {
        // isAfter is strict, so a subscription is still active on its validity date itself and
        // expires the next day in the system time zone.
        return isSubscription() && getCurrentLocalDate().isAfter(getValidUntil());
    }

    /**
     * A non-subscription license loses its free upgrades for builds dated after its validity date.
     *
     * @return whether the free upgrade period of this license has ended for this build
     */
    private boolean isUpgradeExpired() {
        // This compares the product's build date, not today's date, so a perpetual license stays
        // active on builds made up to and including its validity date, and only a newer build
        // reports expiry.
        return !isSubscription() && getUpgradeCutoffDate().isAfter(getValidUntil());
    }

    private LocalDate getUpgradeCutoffDate() {
        // The build date is taken in UTC while the current date below uses the system zone, so
        // near midnight the two can fall on different calendar days.
        return context.getProductInfo().getBuildTime().atOffset(ZoneOffset.UTC).toLocalDate();
    }

    private LocalDate getCurrentLocalDate() {
        return context.getProductInfo().getCurrentTime().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * Creates a license bound to an Enterprise edition context.
     *
     * @return a license for the Enterprise edition context
     */
    @Deprecated
    public static LegacyLicense createDefaultEnterprise() {
        // This builds the Enterprise environment and uses its account provider as the required
        // manager.
        return new LegacyLicense(new LicenseEnvironment(Edition.ENTERPRISE).getAccountProvider());
    }

    /**
     * Each validator receives the details carried by the result so far, and each failure replaces
     * the result while keeping the original value and appending its message to the earlier ones. A
     * result that has failed once never becomes valid again, and the last failure's details become
     * the final details.
     */
    private static ValidationResult validateField(String field, String value, BiFunction<String, String, ValidationResult>... validators) {
        ValidationResult result = ValidationResult.ofValid(value);
        for (BiFunction validator : validators) {
            final ValidationResult validationStatus = (ValidationResult)validator.apply(field, result.getDetails());
            if (!validationStatus.isValid()) {
                result = ValidationResult.ofInvalid(
                        value,
                        validationStatus.getDetails(),
                        result.errorMessage + " " + validationStatus.errorMessage);
            }
        }
        return result;
    }

    public String getChecksum() {
        // This needs setLicenseKey to have been called first; the key's UTF-8 bytes are hashed
        // with SHA-1 and the result is upper-cased.
        return CryptoUtils.sha1(getLicenseKey().getBytes(StandardCharsets.UTF_8)).toUpperCase();
    }
}
