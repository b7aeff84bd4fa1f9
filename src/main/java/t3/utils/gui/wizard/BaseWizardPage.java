/*
 * Base for wizard pages that supplies the page container, a finish check, per-page settings and
 * optional header and message widgets. createControl builds a container laid out by createLayout
 * and hands it to the subclass's addContent, so subclasses add their widgets only there. tryFinish
 * asks getValidationError for a message. It then shows that message as an error dialog, or lets a
 * thrown WizardValidationException resolve the problem, and saves the page's settings store only
 * when finishing proceeds normally. setVisible runs refresh before showing when refresh-on-show is
 * enabled, and records the visibility that isShown reports.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.export.StatusPanel;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class BaseWizardPage extends WizardPage {

    /**
     * Shared parent store used when a page is built without its own store; each page then gets a
     * sub-store under it.
     */
    private static final KeyValueStore DEFAULT_PROPERTY_STORE =
            PreferenceManager.getDefault().subStore("T3WizardPage");

    /**
     * Page-local settings: a sub-store named after the page name, or after the title for the
     * three-argument constructor. A null name becomes the empty key, so unnamed pages share one
     * sub-store.
     */
    private final KeyValueStore propertyStore;
    /**
     * Null until createMessageArea runs; the message helpers check for this and then do nothing.
     */
    private StatusPanel messageArea;
    private boolean refreshOnShow = false;
    private boolean visible = false;

    private Label titleLabel;
    private GridTable descriptionLabel;

    protected BaseWizardPage(final String pageName) {
        this(pageName, null);
    }

    protected BaseWizardPage(final String pageName, final KeyValueStore store) {
        // The page name doubles as the title, and no title image is set.
        super(pageName, pageName, null);
        this.propertyStore = store != null
                ? store.subStore(Strings.nullToEmpty(pageName))
                : DEFAULT_PROPERTY_STORE.subStore(Strings.nullToEmpty(pageName));
    }

    protected BaseWizardPage(final String pageName, final String title, final ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        // Keyed by the title rather than the page name, and always under the default store.
        this.propertyStore = DEFAULT_PROPERTY_STORE.subStore(Strings.nullToEmpty(title));
    }

    /**
     * Returns the unbuilt builder so subclasses can add settings such as a column count before
     * building.
     */
    protected GridLayoutBuilder createLayout() {
        return GridLayoutBuilder.withPlatformSpacing()
                .marginSize(10, 10)
                .spacing(5, 5);
    }

    @Override
    public final void createControl(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(createLayout().build());

        addContent(container);

        setControl(container);
    }

    /**
     * The default has nothing to report, and a null or empty result means the page is valid.
     * Overrides may throw WizardValidationException when the problem can be fixed through further
     * UI.
     */
    public String getValidationError() throws WizardValidationException {
        return null;
    }

    /**
     * Returns false when an error message is shown. When the exception is thrown, its resolve
     * result decides, and on that path the settings store is not saved even if resolve returns
     * true.
     */
    public boolean tryFinish() {
        try {
            String errorMessage = getValidationError();
            if (!Strings.isNullOrEmpty(errorMessage)) {
                MessageDialogs.showError(getShell(), "Error", errorMessage);
                return false;
            }

        } catch (WizardValidationException e) {
            // Exception gives the opportunity for page to present UI, e.g. a modal sub-dialog.
            return e.resolve(getShell());
        }

        KeyValueStore store = getPropertyStore();
        if (store != null) {
            store.save();
        }

        return true;
    }

    public boolean canAdvance() {
        return true;
    }

    public boolean canCancel() {
        return true;
    }

    /**
     * Asks only when needsCloseConfirmation is overridden to return true, and the OK/Cancel answer
     * then decides. Otherwise closing is allowed.
     */
    public boolean confirmClose() {
        if (needsCloseConfirmation()) {
            return MessageDialogs.confirmOkCancel(getShell(), getTitle(), "Are you sure you want to close this wizard?");
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // Refreshing before super.setVisible updates the content before the page appears.
        if (visible && refreshOnShow) refresh();
        super.setVisible(visible);
        // Assigned after the superclass call, so isShown still reports the old state while
        // super.setVisible runs.
        this.visible = visible;
    }

    public boolean isShown() {
        return visible;
    }

    /**
     * Hook for subclasses to reload page content; it runs on show only after
     * setRefreshOnShow(true).
     */
    public void refresh() {}

    protected boolean needsCloseConfirmation() {
        return false;
    }

    protected abstract void addContent(final Composite parent);

    public void setRefreshOnShow(boolean refreshOnShow) {
        this.refreshOnShow = refreshOnShow;
    }

    public KeyValueStore getPropertyStore() {
        return propertyStore;
    }

    public boolean canSaveSettings() {
        return true;
    }

    protected Control createHeader(Composite parent, String title, String description) {
        return createHeader(parent, title, new StyledString(description));
    }

    /**
     * Builds an outer column holding a padded title-and-description block with a separator beneath
     * it. The title and description widgets are kept in fields so setDescription2 can replace the
     * text later.
     */
    protected Control createHeader(Composite parent, String title, StyledString description) {

        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .marginSize(0, 0)
                .margins(0, 0, 0, 9)
                .spacing(0, 0)
                .build()
        );

        container.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .build());

        final Composite header = new Composite(container, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create()
                .columns(1)
                .margins(14, 14, 16, 15)
                .spacing(0, 3)
                .build());
        header.setLayoutData(
                LayoutDataBuilder.create()
                        .alignment(SWT.FILL, SWT.FILL)
                        .grab(true, false)
                        .build()
        );

        // Title
        titleLabel = new Label(header, SWT.LEFT);
        Font ulFont = FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, Display.getDefault());
        titleLabel.setFont(ulFont);
        titleLabel.setText(title);
        titleLabel.setLayoutData(LayoutDataBuilder.create().grab(true,false).build());

        // Description
        descriptionLabel = new GridTable(header, SWT.NONE);
        descriptionLabel.resetMargin();
        descriptionLabel.installOverlay();
        descriptionLabel.setStyledText(description);
        Font listFont = FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault());
        descriptionLabel.setFont(listFont);
        descriptionLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        SwtUtils.createSeparator(container);

        return container;
    }

    /**
     * Requires createHeader to have run first, otherwise descriptionLabel is null. Lays out the
     * parent again so the header resizes to a longer or shorter description.
     */
    public void setDescription2(StyledString description) {
        descriptionLabel.setStyledText(description);
        descriptionLabel.getParent().layout();
    }

    protected void createMessageArea(Composite parent) {
        messageArea = new StatusPanel(parent, SWT.NONE);
    }

    /**
     * Null or empty messages are ignored rather than clearing the area; clearMessage hides it.
     */
    protected void showMessage(String message) {
        if (Strings.isNullOrEmpty(message) || messageArea == null) return;
        messageArea.showMessage(message);
    }

    protected void clearMessage() {
        if (messageArea != null) {
            messageArea.hide();
        }
    }

    /**
     * False when no message area was created.
     */
    protected boolean hasMessage() {
        if (messageArea == null) {
            return false;
        }
        return messageArea.isShowing();
    }

}
