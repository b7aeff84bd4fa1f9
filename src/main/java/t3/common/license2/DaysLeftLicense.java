/*
 * Models a time-limited trial license. A pipe-separated string is parsed into flags, a start
 * instant and an optional parent license date. The expiry date and the days remaining are then
 * derived from the trial length. Parsing tries the six-field layout, then five, then three, and
 * marks the result read-only from the application properties. getStatus calls expireIfNeeded,
 * which fills in a missing expiry date from the start date. It also expires the license when that
 * date is past or too far ahead. getDaysRemaining depends on expiryDate being set and returns 0
 * when it is not.
 */
package t3.common.license2;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.chrono.ThaiBuddhistChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.EnumSet;
import java.util.Locale;
import java.util.function.Predicate;

import org.pmw.tinylog.Logger;

import app.utils.Edition;
import app.utils.settings.AppProperties;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.connman.version.LicenseDate;
import t3.utils.time.Clock2;

public final class DaysLeftLicense implements License  {

  public static final LicenseDate TRIAL_START_DATE = LicenseDate.of(2025, 12, 1);
  public static final int LONG_TRIAL_DAYS = 30;
  public static final int SHORT_TRIAL_DAYS = 14;
  public static final int EVALUATION_TRIAL_DAYS = 7;
  public static final int READ_ONLY_TRIAL_DAYS = 7;

  /**
   * Used both to write and to read the start instant; fixing the zone to UTC lets zone-less text
   * parse straight into an Instant.
   */
  private static final DateTimeFormatter DATE_FORMAT =
      DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss").withZone(ZoneOffset.UTC);
  private boolean expired;
  private boolean purchased;
  private boolean evaluation;
  private Instant startDate;
  private LicenseDate parentLicense;
  private LocalDate expiryDate;
  private boolean readOnly;
  private boolean suspended;

  public boolean isExpired() {
    return expired;
  }

  void setExpired(boolean expired) {
    this.expired = expired;
  }

  public boolean isPurchased() {
    return purchased;
  }

  public void setPurchased(Boolean purchased) {
    this.purchased = purchased;
  }

  public boolean isSuspended() {
    return suspended;
  }

  public void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  public Instant getStartDate() {
    return startDate;
  }

  void setStartDate(Instant startDate) {
    this.startDate = Instant.ofEpochSecond(startDate.getEpochSecond()); // get rid of the milliseconds
  }

  public boolean isEvaluation() {
    return evaluation;
  }

  void setEvaluation(boolean evaluation) {
    this.evaluation = evaluation;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public LicenseDate getParentLicense() {
    return parentLicense;
  }

  public boolean isCompatibleWith(LicenseDate version) {
    if (getParentLicense() == null) {
      // Without a parent license every version counts as compatible.
      if (version.isAtLeastParts(2018, 3, 0)) {
        return true;
      }
      return true;
    } else {
      // With a parent set, compatibility is whatever the parent date's isNotAtLeast check reports
      // for the given version.
      return getParentLicense().isNotAtLeast(version);
    }
  }

  void setParentLicense(LicenseDate parentLicense) {
    this.parentLicense = parentLicense;
  }

  public boolean isTrialOnly2() {
    return !isPurchased() && !isEvaluation();
  }

  public int getDaysRemaining() {
    if (null == expiryDate) {
      return 0;
    }
    // Counts whole calendar days between the expiry date and today's date in the system zone.
    int daysLeft = (int) (expiryDate.toEpochDay() - LocalDate.now().toEpochDay());

    // A positive count gains one so that the expiry day itself is counted: expiry tomorrow gives 1
    // + 1 = 2, while expiry today stays 0 and a past expiry stays negative.
    daysLeft = daysLeft >= 1 ? daysLeft + 1 : daysLeft;
    // Clamps the count to the range 0..trial length. For example, a 30-day trial whose expiry is
    // 40 days out reports min(30, 41) = 30, and a negative count reports 0.
    int r = Math.max(0, Math.min(getTrialLength(), daysLeft));

    // An expired license reports 0 whatever the dates say.
    if (expired) r = 0;
    return r;
  }

  public LocalDate getExpiryDate() {
    return this.expiryDate;
  }

  void setExpiryDate(LocalDate d) {
    this.expiryDate = d;
  }

  /**
   * Purchased and evaluation licenses both get EVALUATION_TRIAL_DAYS; anything else falls back to
   * the default, which depends on the parent license.
   */
  public int getTrialLength() {
    if (isPurchased()) return EVALUATION_TRIAL_DAYS;
    if (isEvaluation()) return EVALUATION_TRIAL_DAYS;
    return getDefaultTrialLength();
  }

  private int getDefaultTrialLength() {
    // With no parent license isCompatibleWith is always true, so such licenses get the long trial.
    return isCompatibleWith(TRIAL_START_DATE) ? LONG_TRIAL_DAYS : SHORT_TRIAL_DAYS;
  }

  /**
   * Needs a start date. The instant is turned into a date in the system zone, so a 30-day trial
   * starting on day D expires on D + 29.
   */
  public LocalDate computeExpiryDate() {
    return getStartDate()
        .atZone(ZoneId.systemDefault())
        .toLocalDate()
        .plusDays(getTrialLength() - 1); // When a license is issued, the first day counts.
  }

  private String formatExpiryDate() {
    return DATE_FORMATTER.format(getExpiryDate());
  }

  @Override
  public String toCrashReportEditionFieldText() {
    // The layout is expired|purchased|evaluation|start|parent|trial|days
    // remaining|expiry|suspended, and a missing start date or parent license becomes an empty
    // field.
    return String.format("%b|%b|%b|%s|%s|trial|%s|%s|%b",
            isExpired(),
            isPurchased(),
            isEvaluation(),
            getStartDate() != null ? DATE_FORMAT.format(getStartDate()) : "",
            getParentLicense() != null ? getParentLicense().toFullString() : "",
            getDaysRemaining(),
            formatExpiryDate(),
            isSuspended());
  }

  @Override
  public String toString() {
    // The field order matches the six-field layout that parseV6 reads:
    // expired|purchased|evaluation|start|parent|suspended.
    return String.format("%b|%b|%b|%s|%s|%b",
            isExpired(),
            isPurchased(),
            isEvaluation(),
            getStartDate() != null ? DATE_FORMAT.format(getStartDate()) : "",
            getParentLicense() != null ? getParentLicense().toFullString() : "",
            isSuspended());
  }

  /**
   * Each parser returns null when the field count does not match or the start date cannot be
   * parsed. The five- and six-field parsers also return null when the start lies more than a day
   * ahead. The first non-null result wins.
   */
  public static DaysLeftLicense parse3(String properties) {
    DaysLeftLicense ret = parseV6(properties);
    if (ret == null) {
      ret = parseV5(properties);
    }
    if (ret == null) {
      ret = parseV3(properties);
    }
    if (ret != null) {
      // The read-only flag mirrors the application's tamper flag and is applied whichever layout
      // matched.
      ret.setReadOnly(AppProperties.getInstance().isLicenseTampered());
    }
    return ret;
  }

  private static DaysLeftLicense parseV3(String values) {
    // Without a limit, split drops trailing empty fields, so "a|b|" counts as two fields here.
    String[] split = values.split("\\|");
    if (split.length != 3) {
      return null;
    }

    DaysLeftLicense ret = new DaysLeftLicense();

    try {
      // Boolean.valueOf reads any text other than a case-insensitive "true" as false.
      ret.setExpired(Boolean.valueOf(split[0]));
      ret.setPurchased(Boolean.valueOf(split[1]));
      ret.setEvaluation(false);
      ret.setStartDate(parseInstant(split[2]));
      ret.setParentLicense(null);
      ret.setSuspended(false);
    } catch (DateTimeParseException e) {
      Logger.error(e, "Date Formatting Issue");
      return null;
    }

    return ret;
  }

  private static DaysLeftLicense parseV5(String values) {
    // The -1 limit keeps trailing empty fields, so an empty parent field still counts toward the
    // five.
    String[] split = values.split("\\|", -1);
    if (split.length != 5) {
      return null;
    }

    DaysLeftLicense ret = new DaysLeftLicense();

    try {
      ret.setExpired(Boolean.valueOf(split[0]));
      ret.setPurchased(Boolean.valueOf(split[1]));
      ret.setEvaluation(Boolean.valueOf(split[2]));
      ret.setStartDate(parseInstant(split[3]));
      // When fromString yields nothing the parent stays null, which later selects the long default
      // trial.
      ret.setParentLicense(LicenseDate.fromString(split[4]).orElse(null));
      ret.setSuspended(false);
      // A start more than one day after the current instant rejects the whole string.
      if (ret.getStartDate().isAfter(Clock2.currentInstant().plus(Duration.ofDays(1)))) {
        return null;
      }
    } catch (DateTimeParseException e) {
      Logger.error(e, "Date Formatting Issue");
      return null;
    }

    return ret;
  }

  private static DaysLeftLicense parseV6(String values) {
    String[] split = values.split("\\|", -1);
    if (split.length != 6) {
      return null;
    }

    DaysLeftLicense ret = new DaysLeftLicense();

    try {
      ret.setExpired(Boolean.parseBoolean(split[0]));
      ret.setPurchased(Boolean.valueOf(split[1]));
      ret.setEvaluation(Boolean.parseBoolean(split[2]));
      ret.setStartDate(parseInstant(split[3]));
      ret.setParentLicense(LicenseDate.fromString(split[4]).orElse(null));
      // Only this layout carries the suspended flag; the shorter layouts always set it to false.
      ret.setSuspended(Boolean.parseBoolean(split[5]));
      if (ret.getStartDate().isAfter(Clock2.currentInstant().plus(Duration.ofDays(1)))) {
        return null;
      }
    } catch (DateTimeParseException e) {
      Logger.error(e, "Date Formatting Issue");
      return null;
    }

    return ret;
  }

  /**
   * First reads the text as UTC in the ISO calendar. If that instant is not after the start of
   * 2000 and before fifty years from now, it reparses with the Thai Buddhist calendar and keeps
   * that reading only if it is in range. Otherwise the first, out-of-range value is returned.
   * Parse failures surface as DateTimeParseException, which each caller logs before returning
   * null.
   */
  private static Instant parseInstant(String dateTimeText) {
    Predicate<Instant> isSaneValue = x -> {
      Instant y2k = LocalDate.of(2000, 1, 1).atStartOfDay().toInstant(ZoneOffset.UTC);
      Instant in50Years = LocalDateTime.now().plusYears(50).toInstant(ZoneOffset.UTC);
      return x.isAfter(y2k) && x.isBefore(in50Years);
    };
    Instant startInstant = DATE_FORMAT.parse(dateTimeText, Instant::from);
    if (!isSaneValue.test(startInstant)) {
      Instant newInstant = DATE_FORMAT.withChronology(ThaiBuddhistChronology.INSTANCE).parse(dateTimeText, Instant::from);
      if (isSaneValue.test(newInstant)) {
        startInstant = newInstant;
      }
    }
    return startInstant;
  }

  @Override
  public boolean isLimited() {
    return true;
  }

  @Override
  public String getName() {
    return "TRIAL";
  }

  @Override
  public String getDisplayName() {
    return "Quillbase - Full product trial";
  }

  @Override
  public String getDisplayInfoString() {
    // Expects a non-null expiry date and formats it in English full style, which spells out the
    // weekday and month name.
    DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
    String formattedDate = dateTimeFormatter.format(getExpiryDate());
    return String.format("%s\nExpiration date: %s", getDisplayName(), formattedDate);
  }

  @Override
  public boolean isTrialOnly() {
    return true;
  }

  @Override
  public Object accept(LicenseVisitor visitor) {
    return visitor.visit(this);
  }

  @Override
  public EnumSet getEditions() {
    return EnumSet.of(Edition.ENTERPRISE);
  }

  /**
   * Returns true once the license is expired. The expiry date is computed on first use. The
   * license expires if that date is before today or more than the default trial length plus five
   * days ahead. Expiring clears the expiry date, so getDaysRemaining then returns 0.
   */
  public boolean expireIfNeeded() {
    if (expired) return true;

    if (expiryDate == null)
      expiryDate = computeExpiryDate();

    LocalDate today = Clock2.today();
    int daysUntilExpiry = (int) (expiryDate.toEpochDay() - today.toEpochDay());
    // For example, with a 30-day default the limit is 35, so an expiry 36 days out expires the
    // license.
    int maxAutoExpiryDays = getDefaultTrialLength() + 5;

    if ((daysUntilExpiry < 0) || (daysUntilExpiry > maxAutoExpiryDays)) {
      setExpired(true);
      setExpiryDate(null);
      return true;
    }

    return false;
  }

  @Override
  public LicenseStatus getStatus() {
    // Expiry is checked before suspension, so a license that is both expired and suspended reports
    // expired.
    if (isExpired() || expireIfNeeded()) {
      return LicenseStatus.expired("Your trial license has expired.");
    }
    if (isSuspended()) {
      return LicenseStatus.disabledByUser();
    }
    String expirationStatusText;
    // Here expireIfNeeded has ensured an expiry date that is neither past nor too far ahead, so
    // zero remaining days means it expires today.
    if (getDaysRemaining() > 0) {
      expirationStatusText = String.format("Your trial license expires in %d days", getDaysRemaining());
    } else {
      expirationStatusText = "Your trial license expires in less than 24 hours";
    }
    return LicenseStatus.trial(expirationStatusText);
  }
}
