/*
 * Holds immutable web links as URI values and defines the application's fixed set of them as
 * static constants. Each constructor passes the URI through normalizeUri, which ends the path with
 * a slash. Each with method copies the URI into a URIBuilder, changes one query parameter, the
 * fragment or the whole query, and wraps the result in a new instance, so a chain of calls builds
 * a link step by step and leaves the starting link untouched. Static fields initialize in textual
 * order, so a constant may derive only from constants above it. The string and html methods turn
 * the stored URI into text or an HTML anchor.
 */
package app.utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.utils.URIBuilder;

/**
 * Links to web pages opened from the application.
 * A link may carry UTM parameters (source, medium, campaign, content),
 * other query parameters and a fragment; its path always ends with a slash.
 */
public class DocLinks {

    /**
     * Each chained call returns a new link with one more UTM parameter added at the end of the
     * query, so the query reads
     * utm_source=global-toolbar&utm_medium=button&utm_campaign=inapp&utm_content=feedback.
     */
    public static final DocLinks globalToolbarFeedback = new DocLinks("https://acme.example/feedback/")
            .withSource("global-toolbar")
            .withMedium("button")
            .withCampaign("inapp")
            .withContent("feedback");

    /**
     * The fragment in the string survives every step: normalizeUri changes only the path, which
     * already ends with a slash, and URIBuilder keeps the fragment while it sets parameters, so
     * the text form puts the query before the #.
     */
    public static final DocLinks helpMenuTechnicalSupport = new DocLinks("https://acme.example/feedback/#technical-support")
            .withSource("help-menu")
            .withMedium("button")
            .withCampaign("inapp")
            .withContent("contact-support");

    public static final DocLinks helpMenuFeatureRequest = new DocLinks("https://acme.example/feedback/#feature-request")
            .withSource("help-menu")
            .withMedium("button")
            .withCampaign("inapp")
            .withContent("feature-request");

    public static final DocLinks helpMenuGetInTouch = new DocLinks("https://acme.example/feedback/#i-just-want-to-get-in-touch")
            .withSource("help-menu")
            .withMedium("button")
            .withCampaign("inapp")
            .withContent("get-in-touch");

    /**
     * Only three UTM parameters are set here, so utm_content is absent from the query altogether
     * rather than present with an empty value.
     */
    public static final DocLinks aggregationQueriesHelp = new DocLinks("http://acme-io.example/blog/mongodb-aggregation-queries-easily-legacy-client/")
            .withSource("MCHelpAggScreen")
            .withMedium("app")
            .withCampaign("inapp");

    public static final DocLinks intelliShellHelp = new DocLinks("http://acme-io.example/blog/getting-started-with-legacy-client-intellishell/")
            .withSource("MCHelpIntelliShell")
            .withMedium("app")
            .withCampaign("inapp");

    public static final DocLinks legacyUuidHelp = new DocLinks("https://acme.example/knowledge-base/articles/mongodb-best-practices-uuid-data/")
            .withSource("preferences")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("legacy-uuid-tab");

    public static final DocLinks licenseSetupHelp = new DocLinks("https://acme.example/knowledge-base/articles/acme-licenses-and-you/")
            .withSource("help-menu")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("license-setup");

    /**
     * This path has no trailing slash, and the constructor's normalizeUri appends one, so asString
     * yields a path ending in knowledge-base/ followed by the query.
     */
    public static final DocLinks knowledgeBaseLink = new DocLinks("https://acme.example/knowledge-base")
            .withSource("help-menu")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("knowledge-base");

    public static final DocLinks gettingStartedLink = new DocLinks("https://acme.example/knowledge-base/articles/getting-started/")
            .withSource("help-menu")
            .withMedium("redirect")
            .withCampaign("inapp")
            .withContent("getting-started");

    public static final DocLinks sqlQueryLink = new DocLinks("https://acme.example/knowledge-base/articles/sql-query/")
            .withSource("help-menu")
            .withMedium("redirect")
            .withCampaign("inapp")
            .withContent("sql-query");

    /**
     * A link built from a bare string has no query, so its text is the given address with only the
     * slash rule applied.
     */
    public static final DocLinks licenseSite = new DocLinks("https://license.acme.example/");

    /**
     * This path also lacks a trailing slash, so the stored URI ends in upgrade/ after
     * normalization; ACCOUNT_UPGRADE_MASKING below derives from this link.
     */
    public static final DocLinks licenseUpgradeUrl = new DocLinks("https://url.acme-io.example/acme/license/upgrade");

    public static final DocLinks licenseRenewUrl = new DocLinks("https://url.acme-io.example/acme/license/renew");

    public static final DocLinks buyUrl = new DocLinks("https://acme.example/buy/");

    public static final DocLinks buyEnterpriseInstall = new DocLinks("https://acme.example/buy/")
            .withSource("enterprise-install")
            .withMedium("dialog")
            .withCampaign("in-app");

    public static final DocLinks buyRegularLicense = new DocLinks("https://acme.example/buy/")
            .withSource("license-expiration")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("regular-license");

    /**
     * withParameter runs before the UTM calls, so product comes first in the query, followed by
     * the four utm_ parameters in the order they are set.
     */
    public static final DocLinks buyProjectLicense = new DocLinks("https://acme.example/buy/")
            .withParameter("product", "pro-project")
            .withSource("license-expiration")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("project-license");

    public static final DocLinks buyLicenseManager = new DocLinks("https://acme.example/buy/")
            .withSource("license-manager")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("link");

    public static final DocLinks buyLicenseSetup = new DocLinks("https://acme.example/buy/")
            .withSource("license-setup")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("get-started");

    public static final DocLinks buyTrialBanner = new DocLinks("https://acme.example/buy/")
            .withSource("license-expiration")
            .withMedium("banner")
            .withCampaign("inapp")
            .withContent("trial");

    public static final DocLinks buyProjectBanner = new DocLinks("https://acme.example/buy/")
            .withParameter("product", "pro-project")
            .withSource("license-expiration")
            .withMedium("banner")
            .withCampaign("inapp")
            .withContent("project-license");

    public static final DocLinks buyConnectionLimit = new DocLinks("https://acme.example/buy/")
            .withSource("connection-manager")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("three-connection-limit");

    public static final DocLinks buyGetLicense = new DocLinks("https://acme.example/buy/")
            .withSource("quickstart-tab")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("get-a-license");

    public static final DocLinks buyRenewLicense = new DocLinks("https://acme.example/buy/")
            .withSource("quickstart-tab")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("renew-your-license");

    public static final DocLinks buyBasicPro = new DocLinks("https://acme.example/buy/")
            .withSource("import-export")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("basic-pro");

    public static final DocLinks buyProFeature = new DocLinks("https://acme.example/buy/")
            .withParameter("product", "pro")
            .withSource("pro-feature")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("pro-feature-basic-user");

    public static final DocLinks buyUltimateFeature = new DocLinks("https://acme.example/buy/")
            .withParameter("product", "ultimate")
            .withSource("ultimate-feature")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("ultimate-feature-basic-pro-user");

    /**
     * Only the campaign is set, so links derived from this one, such as salesLicenseUpgrades,
     * inherit utm_campaign=inapp.
     */
    public static final DocLinks salesSupport = new DocLinks("https://acme.example/sales-support/")
            .withCampaign("inapp");

    /**
     * withFragment returns a copy with the fragment set and leaves salesSupport unchanged. This
     * works only because salesSupport is declared above: read any earlier during static
     * initialization, it would still be null and the call would throw.
     */
    public static final DocLinks salesLicenseUpgrades = salesSupport.withFragment("license-upgrades");

    /**
     * This link is built from the string, not from salesSupport, so it has the fragment but no
     * query parameters at all.
     */
    public static final DocLinks salesLicenseRenewals = new DocLinks("https://acme.example/sales-support/")
            .withFragment("license-renewals");

    /**
     * The fragment is set last here, but the text form still places it after the query, because a
     * URI fixes the order of its parts whatever order the calls come in.
     */
    public static final DocLinks salesExpirationBanner = new DocLinks("https://acme.example/sales-support/")
            .withSource("license-expiration")
            .withMedium("banner")
            .withCampaign("inapp")
            .withFragment("license-renewals");

    public static final DocLinks salesExpiredLicense = new DocLinks("https://acme.example/sales-support/")
            .withSource("check-for-updates")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("expired-license")
            .withFragment("license-renewals");

    public static final DocLinks salesLicenseFallback = new DocLinks("https://acme.example/sales-support/")
            .withSource("license-setup")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("fallback")
            .withFragment("license-renewals");

    public static final DocLinks salesTrialBanner = new DocLinks("https://acme.example/sales-support/")
            .withSource("license-expiration")
            .withMedium("banner")
            .withCampaign("inapp")
            .withContent("trial")
            .withFragment("license-renewals");

    public static final DocLinks salesProjectBanner = new DocLinks("https://acme.example/sales-support/")
            .withSource("license-expiration")
            .withMedium("banner")
            .withCampaign("inapp")
            .withContent("project-license")
            .withFragment("license-renewals");

    public static final DocLinks renewBasic = new DocLinks("https://acme.example/renew/basic/")
            .withSource("license-manager")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("renew-basic-license");

    public static final DocLinks renewPro = new DocLinks("https://acme.example/renew/pro/")
            .withSource("license-manager")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("renew-pro-license");

    public static final DocLinks renewUltimate = new DocLinks("https://acme.example/renew/ultimate/")
            .withSource("license-manager")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("renew-ultimate-license");

    public static final DocLinks renewBasicStartup = new DocLinks("https://acme.example/renew/basic/")
            .withSource("startup")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("renewal-reminder");

    public static final DocLinks renewProStartup = new DocLinks("https://acme.example/renew/pro/")
            .withSource("startup")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("renewal-reminder");

    public static final DocLinks renewUltimateStartup = new DocLinks("https://acme.example/renew/ultimate/")
            .withSource("startup")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("renewal-reminder");

    public static final DocLinks renewBasicQuickstart = new DocLinks("https://acme.example/renew/basic/")
            .withSource("quickstart-tab")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("renew-basic-license");

    public static final DocLinks renewProQuickstart = new DocLinks("https://acme.example/renew/pro/")
            .withSource("quickstart-tab")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("renew-pro-license");

    public static final DocLinks renewUltimateQuickstart = new DocLinks("https://acme.example/renew/ultimate/")
            .withSource("quickstart-tab")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("renew-ultimate-license");

    public static final DocLinks globalToolbarTooltipBuy = new DocLinks("https://acme.example/buy/")
            .withSource("global-toolbar-tooltip")
            .withMedium("link")
            .withCampaign("inapp");

    public static final DocLinks nonCommercialDiscount = new DocLinks("https://acme.example/discount/non-commercial/");

    public static final DocLinks nonCommercialRenew = new DocLinks("https://acme.example/discount/non-commercial/")
            .withSource("license-setup")
            .withMedium("button")
            .withCampaign("inapp")
            .withContent("renew");

    public static final DocLinks nonCommercialBanner = new DocLinks("https://acme.example/discount/non-commercial/")
            .withSource("license-expiration")
            .withMedium("banner")
            .withCampaign("inapp")
            .withContent("non-commercial");

    public static final DocLinks upgradeMsi = new DocLinks("https://acme.example/upgrade/")
            .withSource("msi-installation")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("no-ultimate-license");

    public static final DocLinks upgradeNow = new DocLinks("https://acme.example/upgrade/")
            .withSource("license-setup")
            .withMedium("button")
            .withCampaign("inapp")
            .withContent("upgrade-now");

    public static final DocLinks ldapKerberosBuy = new DocLinks("https://acme.example/buy/")
            .withParameter("product", "ultimate")
            .withSource("connection-manager")
            .withMedium("authentication-tab")
            .withCampaign("inapp")
            .withContent("ldap-kerberos");

    public static final DocLinks downloadPage = new DocLinks("https://acme.example/download/");

    public static final DocLinks downloadOldVersion = new DocLinks("https://acme.example/download/")
            .withSource("license-manager")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("old-version");

    /**
     * Here the three UTM values are the only query; no utm_content is added.
     */
    public static final DocLinks atlasSignupReferral = new DocLinks("https://www.mongodb.com/atlas-signup-from-s3t/")
            .withSource("Acme")
            .withMedium("referral")
            .withCampaign("console");

    public static final DocLinks feedbackPage = new DocLinks("https://acme.example/feedback/");

    public static final DocLinks homePage = new DocLinks("https://acme.example/");

    public static final DocLinks aboutDialog = new DocLinks("https://acme.example/")
            .withSource("about")
            .withMedium("dialog")
            .withCampaign("inapp");

    public static final DocLinks privacyPolicy = new DocLinks("https://acme.example/privacy-policy/");

    public static final DocLinks privacyLicenseImport = new DocLinks("https://acme.example/privacy-policy/")
            .withSource("license-setup")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("license-import");

    public static final EmailLink salesEmail = new EmailLink("sales@acme.example");

    public static final EmailLink supportEmail = new EmailLink("support@acme.example");

    public static final EmailLink privacyEmail = new EmailLink("privacy@acme.example");

    public static final EmailLink legacyEmail = new EmailLink("legacy@acme.example");

    public static final DocLinks telemetryLearnMore = new DocLinks("http://inapp.acme-io.example/acme/telemetry/learn-more/");

    public static final DocLinks mapReduceManual = new DocLinks("http://inapp.acme-io.example/legacy-client/map-reduce/manual/");

    public static final DocLinks shellMethodsReference = new DocLinks("http://inapp.acme-io.example/legacy-client/intellishell/shell-methods-reference/");

    public static final DocLinks sqlTutorial = new DocLinks("https://acme.example/knowledge-base/articles/sql-query/")
            .withSource("sql-query")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("acme-sql-tutorial");

    /**
     * Only a fragment is added, so the text form is the normalized address followed by
     * #dns-seedlist-connection-format, with no query.
     */
    public static final DocLinks dnsSeedlistFormat = new DocLinks("https://docs.mongodb.com/manual/reference/connection-string/")
            .withFragment("dns-seedlist-connection-format");

    public static final DocLinks aggregationOperatorsRef = new DocLinks("https://acme.example/knowledge-base/articles/mongodb-aggregation-operators-stages/")
            .withSource("aggregation-editor")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("operator-quick-reference");

    public static final DocLinks aggregationTutorial = new DocLinks("https://acme.example/knowledge-base/articles/build-mongodb-aggregation-queries/")
            .withSource("aggregation-editor")
            .withMedium("link")
            .withCampaign("inapp")
            .withContent("aggregation-tutorial");

    public static final DocLinks sqlToMongoInstructions = new DocLinks("https://acme.example/knowledge-base/")
            .withSource("sql-migration")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("sql-to-mongodb-instructions");

    public static final DocLinks collectionsTour = new DocLinks("https://acme.example/knowledge-base/articles/collections-tab/")
            .withSource("feature-tour")
            .withMedium("link")
            .withCampaign("inapp");

    public static final DocLinks intelliShellTour = new DocLinks("https://acme.example/knowledge-base/articles/mongo-shell-intellishell/")
            .withSource("feature-tour")
            .withMedium("link")
            .withCampaign("inapp");

    public static final DocLinks sqlQueryTour = new DocLinks("https://acme.example/knowledge-base/articles/sql-query/")
            .withSource("feature-tour")
            .withMedium("link")
            .withCampaign("inapp");

    public static final DocLinks aggregationTour = new DocLinks("https://acme.example/knowledge-base/articles/build-mongodb-aggregation-queries/")
            .withSource("feature-tour")
            .withMedium("link")
            .withCampaign("inapp");

    public static final DocLinks sqlToMongoMigration = new DocLinks("https://acme.example/knowledge-base/articles/sql-to-mongodb-migration/")
            .withSource("help-menu")
            .withMedium("redirect")
            .withCampaign("inapp")
            .withContent("migration-from-sql");

    public static final DocLinks mongoToSqlMigration = new DocLinks("https://acme.example/knowledge-base/articles/mongodb-to-sql-migration/")
            .withSource("sql-migration")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("mongodb-to-sql-instructions");

    /**
     * utm_content and the fragment carry the same value but sit in different parts of the URI: one
     * in the query, the other after the #.
     */
    public static final DocLinks addImportUnits = new DocLinks("https://acme.example/knowledge-base/articles/sql-to-mongodb-migration/")
            .withSource("sql-migration")
            .withMedium("dialog")
            .withCampaign("inapp")
            .withContent("add-import-units")
            .withFragment("add-import-units");

    public static final DocLinks methodReference = new DocLinks("https://docs.mongodb.com/manual/reference/method/");

    public static final DocLinks aggregationOperatorReference = new DocLinks("https://www.mongodb.com/docs/manual/reference/operator/aggregation/");

    /**
     * FeatureFlags.ROBO is read once, when this class initializes, and the chosen address stays
     * fixed for the life of the class even if the flag changes later.
     */
    public static final DocLinks ermUrl = new DocLinks(FeatureFlags.ROBO.isEnabled()
            ? "https://er-ce.acme-io.example/"
            : "https://er.acme-io.example/");

    /**
     * This address is chosen the same way as ermUrl, from the same flag read once at class
     * initialization.
     */
    public static final DocLinks lrUrl = new DocLinks(FeatureFlags.ROBO.isEnabled()
            ? "https://lr-ce.acme-io.example/"
            : "https://lr.acme-io.example/");

    public static final DocLinks increaseHeapSize = new DocLinks("https://acme.example/knowledge-base/articles/increase-memory-heap-size/");

    public static final DocLinks activationTroubleshoot = new DocLinks("https://url.acme-io.example/activation-troubleshoot");

    public static final DocLinks securityChecklist = new DocLinks("https://docs.mongodb.com/manual/administration/security-checklist/");

    // WelcomeFeed links
    static final DocLinks buildWelcomeFeed() {
        // welcomeFeed calls this once during class initialization, so it keeps the value the
        // environment had at that moment; a later direct call reads the environment again.
        final String env = System.getenv("USE_TEST_RESOURCES");

        // Calling equals only on a non-null env avoids a NullPointerException when the variable is
        // unset. Only the exact, case-sensitive value test selects the test feed, so TEST selects
        // the quickstart feed.
        final boolean useTestResources = (null != env && env.equals("test"));

        return useTestResources
                ? new DocLinks("https://welcome-feed-backend.acme-io.example/whats-new/category/test/feed/")
                : new DocLinks("https://welcome-feed-backend.acme-io.example/whats-new/category/quickstart/feed/");
    }

    /**
     * Holds whichever of the two feed links buildWelcomeFeed selected when the class initialized.
     */
    public static final DocLinks welcomeFeed = buildWelcomeFeed();

    public static final DocLinks compareUrl = new DocLinks("http://acme.example/compare/");

    public static final DocLinks atlasConnect = new DocLinks("https://acme.example/knowledge-base/articles/connect-to-mongodb-atlas/");

    public static final DocLinks connectionStringReference = new DocLinks("https://www.mongodb.com/docs/manual/reference/connection-string/");

    public static final DocLinks mongoShellUpdates = new DocLinks("https://url.acme-io.example/acme/mongoshellupdates/");

    public static final DocLinks robomongoSite = new DocLinks("https://community-edition.example/");

    /* The links under the names their callers use. */

    public static final DocLinks LICENSE_HOWTO_LEGACY_LINK = licenseSetupHelp.withoutParameters();
    /**
     * withContent goes through URIBuilder.setParameter, which replaces the existing utm_content.
     * This link therefore keeps knowledgeBaseLink's source, medium and campaign, but has
     * utm_content=preferences instead of knowledge-base.
     */
    public static final DocLinks PREFERENCES_HELP = knowledgeBaseLink.withContent("preferences");
    public static final DocLinks keyboardShortcuts = knowledgeBaseLink.withContent("keyboard-shortcuts");
    /**
     * blogUrl, instance and INSTANCE are the very same objects as legacyUuidHelp and
     * collectionsTour, not copies. Because these aliases read earlier fields, they must stay below
     * them in the class.
     */
    public static final DocLinks blogUrl = legacyUuidHelp;
    public static final DocLinks instance = collectionsTour;
    public static final DocLinks INSTANCE = collectionsTour;
    /**
     * licenseUpgradeUrl has no query, so this link ends up with a single parameter,
     * utm_content=data-masking, after the slash-ended path.
     */
    public static final DocLinks ACCOUNT_UPGRADE_MASKING = licenseUpgradeUrl.withContent("data-masking");

    // Actual URI link
    private final URI uri;

    /**
     * A URI given here still passes through normalizeUri, so neither constructor lets a path
     * without a trailing slash reach the field.
     */
    public DocLinks(URI uri) {
        this.uri = normalizeUri(uri);
    }

    /**
     * A malformed string raises URISyntaxException, which is rethrown unchecked. The constants are
     * built through this constructor during static initialization, so a bad literal makes class
     * loading fail with ExceptionInInitializerError, and then no link in the class can be used.
     */
    public DocLinks(String url) {
        try {
            this.uri = normalizeUri(new URI(url));
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The four UTM helpers only fix the parameter name and hand off to withParameter, so each one
     * replaces an earlier value of its parameter rather than adding a second one.
     */
    public DocLinks withSource(String sourceValue) {
        return withParameter("utm_source", sourceValue);
    }

    public DocLinks withMedium(String mediumValue) {
        return withParameter("utm_medium", mediumValue);
    }

    public DocLinks withCampaign(String campaignValue) {
        return withParameter("utm_campaign", campaignValue);
    }

    public DocLinks withContent(String contentValue) {
        return withParameter("utm_content", contentValue);
    }

    /**
     * Copies the current URI into a builder, sets one parameter and wraps the built URI in a new
     * instance, which normalizes it again. setParameter drops any earlier values of the same name
     * before adding the new one at the end, so calling withSource twice leaves only the second
     * source.
     */
    public DocLinks withParameter(String param, String value) {
        try {
            return new DocLinks(new URIBuilder(this.uri)
                                        .setParameter(param, value)
                                        .build());
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Replaces any existing fragment and keeps the query. The new instance is normalized again,
     * which leaves the already slash-ended path as it is.
     */
    public DocLinks withFragment(String fragment) {
        try {
            return new DocLinks(new URIBuilder(this.uri)
                                        .setFragment(fragment)
                                        .build());
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Clears the query parameters but keeps the path and the fragment; LICENSE_HOWTO_LEGACY_LINK
     * and htmlLinkWithoutParameters are built this way.
     */
    public DocLinks withoutParameters() {
        try {
            return new DocLinks(new URIBuilder(this.uri)
                                        .clearParameters()
                                        .build());
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the stored URI as text, including its query and any fragment; toString and all the
     * html methods go through this method.
     */
    public String asString() {
        return this.uri.toString();
    }

    /**
     * Puts the URI text and the label into the anchor exactly as they are, with no escaping;
     * htmlAnchorEscaped is the variant that escapes both.
     */
    public String htmlAnchor(String label) {
        return String.format("<a href=\"%s\">%s</a>", asString(), label);
    }

    /**
     * Uses the full address, query included, both as the href and as the visible text.
     */
    public String htmlLink() {
        return htmlAnchor(asString());
    }

    /**
     * Strips the query first, so neither the href nor the visible text carries the UTM parameters;
     * the fragment stays.
     */
    public String htmlLinkWithoutParameters() {
        return withoutParameters().htmlLink();
    }

    /**
     * Escaping turns each & between query parameters into &amp;, for example
     * utm_source=x&amp;utm_medium=y. Browsers decode this back when following the link.
     */
    public String htmlAnchorEscaped(String label) {
        // Escaping also covers characters such as < and the double quote in the address, so the
        // href attribute's quotes stay intact.
        String href = StringEscapeUtils.escapeHtml4(asString());
        // Unlike in htmlAnchor, the label is escaped too, so its text is shown literally instead
        // of being parsed as markup.
        String labelEscaped = StringEscapeUtils.escapeHtml4(label);
        return String.format("<a href=\"%s\">%s</a>", href, labelEscaped);
    }

    /* Access and building under the names their callers use. */

    public String getSalesEmail() {
        // Returns the EmailLink's own text form. This is an instance method, but it reads only the
        // static salesEmail, so every DocLinks instance returns the same string.
        return salesEmail.toString();
    }

    @Override
    public String toString() {
        // Lets a link be concatenated or formatted directly, giving the same text as asString.
        return asString();
    }

    /**
     * Rebuilds the URI with a slash appended to its path unless the path already ends with one: /a
     * becomes /a/, /a/ stays as it is, and an address with an empty path gets /. URIBuilder
     * carries the query and fragment over.
     */
    private static URI normalizeUri(URI uri) {
        try {
            return new URIBuilder(uri)
                    .setPath(StringUtils.appendIfMissing(uri.getPath(), "/"))
                    .build();
        } catch (URISyntaxException ex) {
            // Wrapped as unchecked, like the other builders, so neither callers nor static
            // initializers need a try block.
            throw new RuntimeException(ex);
        }
    }
}
