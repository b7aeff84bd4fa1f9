/*
 * Modal dialog that collects a first name, last name, email and legacy license key, checks the key
 * through its own LicenseManager2 and, when the key yields an active license, replaces the locally
 * stored licenses with it and submits the registration details. create builds the form, renames OK
 * to Submit and sets its initial state, and every field change calls updateOkButton so Submit is
 * enabled only while all four fields are non-empty. okPressed runs validateAndImport and closes
 * only on success; each rejection shows a modal message with clickable links and keeps the
 * entries.
 */
package t3.common.importdialog;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseManager2;
import t3.common.license.LicenseRequest;
import t3.common.license.NoLicense;
import t3.common.c.license.LegacyLicense;
import t3.common.c.license.LicenseText;
import app.utils.DateFormatting;
import app.utils.DocLinks;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ImportLicenseDialog extends TrayDialog {
    private Text firstNameField;
    private Text lastNameField;
    private Text emailField;
    /**
     * Package-private, unlike the other fields, so code in the same package can reach the key
     * field.
     */
    Text licenseKeyField;
    /**
     * Each dialog owns its manager; lookup, install, clearing and the validity check in
     * validateAndImport all go through it.
     */
    private final LicenseManager2 licenseManager = new LicenseManager2();

    public ImportLicenseDialog(final Shell shell) {
        super(shell);
        // Blocking on open makes open() return only after the dialog closes.
        setBlockOnOpen(true);
        setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite dialogAreaComposite = new Composite(parent, SWT.NONE);
        dialogAreaComposite.setLayout(
                GridLayoutBuilder.withPlatformSpacing()
                        .marginSize(0, 0)
                        .build());
        dialogAreaComposite.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
        createFormContents(dialogAreaComposite);
        return dialogAreaComposite;
    }

    /**
     * Lays out, top to bottom, the title and intro, the three pre-filled detail rows, a separator,
     * the key label with its paste button, the key text area and the privacy notice.
     */
    protected void createFormContents(final Composite parent) {
        final Composite compMain = new Composite(parent, SWT.NONE);
        compMain.setLayout(
                GridLayoutBuilder.withPlatformSpacing()
                        .margins(15, 15, 12, 5)
                        .build());
        compMain.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

        final Composite infoComposite = new Composite(compMain, SWT.NONE);
        infoComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 8).build());
        infoComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Label labelTitle = new Label(infoComposite, SWT.NONE);
        labelTitle.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay()));
        labelTitle.setText("Import a Studio 3T legacy license");

        final Label labelInfo = new Label(infoComposite, SWT.WRAP);
        labelInfo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        labelInfo.setText("To import your legacy license into Studio 3T, please type your details in the boxes below:");

        final Composite fieldsComposite = new Composite(compMain, SWT.NONE);
        fieldsComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 5).columns(2).build());
        fieldsComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        // Rows start with the user details stored in AppProperties; a null stored value is simply
        // not set.
        firstNameField = createLabeledField(fieldsComposite, "First Name", AppProperties.getInstance().getUserFirstName());
        lastNameField = createLabeledField(fieldsComposite, "Last Name", AppProperties.getInstance().getUserLastName());
        emailField = createLabeledField(fieldsComposite, "Email", AppProperties.getInstance().getUserEmail());
        SwtUtils.createSeparator(compMain);

        final Composite keyArea = new Composite(compMain, SWT.NONE);
        keyArea.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        keyArea.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, true).build());

        final Label keyLabel = new Label(keyArea, SWT.NONE);
        keyLabel.setText("License key:");
        keyLabel.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(true, false).build());

        final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(keyArea);
        final ToolItem button = new ToolItem(toolBar, SWT.PUSH);
        button.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
        button.setToolTipText("Paste");
        // This paste button receives the dialog and the outer composite, not a single field as the
        // detail rows' buttons do.
        button.addSelectionListener(new ClipboardPasteListener(this, parent));

        licenseKeyField = new Text(keyArea, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
        licenseKeyField.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, true).build());
        // Keeps the field's current font height but switches to Courier, so the key shows in a
        // fixed-width face.
        licenseKeyField.setFont(new Font(parent.getDisplay(), new FontData("Courier", licenseKeyField.getFont().getFontData()[0].getHeight(), SWT.NORMAL)));
        // Typing or pasting a key re-evaluates whether Submit is enabled.
        licenseKeyField.addModifyListener(event -> updateOkButton());

        final Composite privacyPolicyComposite = new Composite(compMain, SWT.NONE);
        privacyPolicyComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 3).build());
        privacyPolicyComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        final Link privacyPolicyLbl = new Link(privacyPolicyComposite, SWT.NONE);
        privacyPolicyLbl.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        privacyPolicyLbl.setText(
                "Thanks for registering your license. We will retain your information for future license inquiries and license management. We may also contact you in the future via email for customer service and sales purposes, e.g. to inform you about renewal and upgrade options. " +
                        "You will be able to unsubscribe from such emails directly inside those emails or by letting us know at " + DocLinks.privacyEmail.toHtmlLink() + " at any time.\n\n" +
                        "If you have any questions, please see our <a href=\"" + DocLinks.privacyPolicy.asString() + "\">privacy policy</a> or contact us at " +
                        DocLinks.privacyEmail.toHtmlLink() + "."
        );
        // Selections on the anchors in this text go to LinkLaunchListener.
        privacyPolicyLbl.addSelectionListener(new LinkLaunchListener(this));

        // Added to the outer parent, so it sits below the whole form rather than inside it.
        SwtUtils.createSeparator(parent);
    }

    /**
     * Fills both columns of the details grid: the label on the left, and on the right a
     * sub-composite holding the text field and its own paste button. Returns the text field for
     * the caller to store.
     */
    private Text createLabeledField(final Composite parent, final String labelText, final String value) {
        final Label titleLbl = new Label(parent, SWT.NONE);
        titleLbl.setText(labelText + ":");
        final Composite subComposite = new Composite(parent, SWT.NONE);
        subComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(3, 0).columns(2).build());
        subComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        final Text field = (Text) WidgetFactory2.textFactory.createWidget(subComposite);
        field.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.CENTER).grab(true, false).build());
        // The listener is attached before the initial setText, so pre-filling fires updateOkButton
        // while the field being built is not yet assigned; the null checks there make that call do
        // nothing.
        field.addModifyListener(event -> updateOkButton());
        if (value != null) {
            field.setText(value);
        }

        final ToolBar toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(subComposite);
        toolBar.setLayoutData(LayoutDataBuilder.create().build());
        final ToolItem button = new ToolItem(toolBar, SWT.PUSH);
        button.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
        button.setToolTipText("Paste");
        // Pastes into this row's field only.
        button.addSelectionListener(new TextPasteListener(this, field));
        return field;
    }

    @Override
    protected void okPressed() {
        // On false the dialog stays open with everything the user typed.
        if (validateAndImport()) {
            super.okPressed();
        }
    }

    private boolean validateAndImport() {
        final String firstName = firstNameField.getText();
        final String lastName = lastNameField.getText();
        final String email = emailField.getText();
        // The key used for lookup, install and the later validity check is the payload extracted
        // from the raw field text, not the text itself.
        final String key = LicenseText.extractPayload(licenseKeyField.getText());

        // The email is validated before any license lookup; the names only need to be non-empty,
        // which the Submit button already enforces.
        if (!EmailValidator.getInstance().isValid(email)) {
            showError("Please enter a valid email address.");
            return false;
        }

        try {
            License license = this.licenseManager.findLicenseByKey(key);

            // An inactive license is rejected, checked in this order: no license found, deprecated
            // type, then for legacy licenses an expiry message for subscriptions or a renewal
            // message otherwise. Any other inactive license returns false with no message.
            if (!license.getStatus().isActive()) {
                if (license instanceof NoLicense) {
                    showError("We could not find any license on your system.");
                    return false;
                }
                if (license.getStatus().isDeprecated()) {
                    showError("This type of license is no longer supported in this version of Studio 3T");
                    return false;
                }
                if (license instanceof LegacyLicense) {
                    if (((LegacyLicense) license).isSubscription()) {
                        showExpiredMessage((LegacyLicense) license);
                    } else {
                        showRenewalMessage();
                    }
                }
                return false;
            }
            // Local licenses are cleared before the key is installed, so the imported key replaces
            // them; the registration request is sent only after installation.
            licenseManager.clearLocalLicenses();
            this.licenseManager.installKey(key);
            new LicenseRequest().submit(firstName, lastName, email, license);
        } catch (final SecurityException ex) {
            // A SecurityException from lookup, install or submission is reported as a corrupted
            // key.
            Logger.error(ex, "import of the registered license failed");
            showError("Your license key seems to be corrupted. Make sure you have copied all text between and" +
                    " including the --- markers at the start and end of the license key.");
            return false;
        } catch (final Exception ex) {
            // Any other exception shows a message only when the manager still calls the key valid;
            // otherwise the method returns false silently.
            if (licenseManager.isKeyValid(key)) {
                showError("This license key is only recognized by newer versions of Studio 3T.");
            }
            return false;
        }
        return true;
    }

    private void showError(final String message) {
        // Shows the text in a wrapping Link with a link handler, so anchors in messages such as
        // the expiry text are clickable; the dialog offers a single OK button.
        MessageDialogs.showMessage(getShell(), "Error", parent -> {
            final Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
            final Link textLbl = new Link(composite, SWT.WRAP);
            textLbl.setLayoutData(LayoutDataBuilder.create().alignment(4, SWT.BEGINNING).grab(true, false).build());
            textLbl.setText(message);
            SwtUtils.addLinkHandler(textLbl);
            return composite;
        }, 1, new String[]{"OK"}, 0);
    }

    private void showExpiredMessage(final LegacyLicense legacyLicense) {
        // Both links get the same tracking parameters on their own base link.
        final DocLinks buyLinkWithTracking = DocLinks.buyUrl.withSource("license-manager").withMedium("dialog").withCampaign("inapp").withContent("expired-standalone-license-import");
        final DocLinks contactSalesWithTracking = DocLinks.salesSupport.withSource("license-manager").withMedium("dialog").withCampaign("inapp").withContent("expired-standalone-license-import");
        // The expiry date comes from the license's validUntil, formatted as a short date.
        final String message = "Thank you for using Studio 3T. This license expired on " + DateFormatting.formatShortDate(legacyLicense.getValidUntil()) + ".\n\n" +
                "To continue using Studio 3T, you will need to purchase a license key.\n" +
                "Please visit " + buyLinkWithTracking.htmlAnchor("studio3t.com") + " to find out more about available licensing options.\n\n" +
                "If you need more time, please " + contactSalesWithTracking.htmlAnchor("reach our sales team") + " and we’ll help you out.";
        showError(message);
    }

    private void showRenewalMessage() {
        final String message = "It looks like you are trying to use a version of Studio 3T which was released after the expiration date of your free updates period.\n\n" +
                "To continue using this version and future new versions of Studio 3T, you will need to renew your license. Please email us at " +
                DocLinks.salesEmail + " to receive your renewal discount.";
        showError(message);
    }

    /**
     * Enables Submit only when all four fields are non-empty. The null-or-disposed checks skip the
     * update while the form is still being built, before the OK button exists, and after the
     * widgets are disposed.
     */
    private void updateOkButton() {
        if (!SwtUtils.isWidgetDisposedOrNull(firstNameField) && !SwtUtils.isWidgetDisposedOrNull(lastNameField) && !SwtUtils.isWidgetDisposedOrNull(emailField)
                && !SwtUtils.isWidgetDisposedOrNull(licenseKeyField)) {
            getButton(IDialogConstants.OK_ID).setEnabled(
                    !firstNameField.getText().isEmpty() && !lastNameField.getText().isEmpty() &&
                            !emailField.getText().isEmpty() && !licenseKeyField.getText().isEmpty());
        }
    }

    @Override
    public void create() {
        // super.create builds the shell, form and buttons; only then can OK be renamed and its
        // initial state set, which also covers details pre-filled while the button did not yet
        // exist.
        super.create();
        getButton(IDialogConstants.OK_ID).setText("Submit");
        updateOkButton();
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        // The dialog reuses the parent shell's icons when the parent has any.
        final Image[] parentImages = getParentShell().getImages();
        if (null != parentImages) {
            shell.setImages(parentImages);
        }
        shell.setText("License Management - Import new license");
        // The minimum size equals the initial size, so the user can only enlarge the dialog.
        shell.setMinimumSize(getInitialSize());
    }

    @Override
    protected Point getInitialSize() {
        // 500 by 630, scaled by SwtUtils for the display.
        return new Point(SwtUtils.scaleX(500), SwtUtils.scaleY(630));
    }

    @Override
    protected Point getInitialLocation(final Point initialSize) {
        Rectangle parentBounds = getParentShell().getBounds();
        // Centres the dialog on its parent: for a parent at x 100 with width 1200 and a dialog
        // width of 500, x is (1200 - 500) / 2 + 100 = 450, and y is found the same way.
        int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
        int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
        return new Point(x, y);
    }
}
