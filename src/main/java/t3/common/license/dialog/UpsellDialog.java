/*
 * Shows an upsell window that lists four commercial features and offers a button that opens the
 * buy page. Each feature is an icon beside a bold title and a wrapped description.
 * createDialogArea builds a fixed-size column whose width depends on the platform, adds the
 * features through addFeature, then adds a separator after the column. The button bar holds a
 * spacer, the buy button wired to BuyLinkListener, and a Close button that is the default. The
 * window cannot be resized.
 */
package t3.common.license.dialog;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import app.utils.StudioTool;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * A dialog for in-app purchase website linking.
 */
public class UpsellDialog extends BaseDialog2 {

    public UpsellDialog(final Shell parentShell) {
        super(parentShell, true);
        // The window title is the name of StudioTool.WANT_MORE.
        setTitle(StudioTool.WANT_MORE.getName());
    }

    @Override
    protected Control createDialogArea(final Composite parent) {

        final Composite composite = new Composite(parent, SWT.NONE);
        // The size hints fix the content at preferredWidth() by 410 pixels. Setting grab to false
        // stops it from stretching with the shell.
        composite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(false, false).size(preferredWidth(), 410).build());
        composite.setLayout(GridLayoutBuilder.withPlatformSpacing()
                .margins(20, 20, 15, 15)
                .spacing(SWT.DEFAULT, 15).build());

        final Label titleLabel = new Label(composite, SWT.NONE);
        titleLabel.setText("Start getting more value from MongoDB today");
        titleLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.BEGINNING, SWT.CENTER).build());
        // The heading uses a font from FontManager, looked up by a FontKeys key, rather than the
        // JFace bold font that the feature titles use.
        titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay()));

        final Label descriptionLabel = new Label(composite, SWT.WRAP);
        descriptionLabel.setText("Upgrade to one of our commercial editions to gain access to our advanced tools so you can work faster, smarter and easier:");
        descriptionLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

        addFeature(composite, GuiIcon.AiHelperUpsell, "Write faster, better queries instantly","Use the uniquely intuitive Visual Query Builder and AI Helper to quickly create effective queries using the language and syntax you’re comfortable with.");
        addFeature(composite, GuiIcon.DatabaseExportUpsell, "Work seamlessly with multiple data sources","Improve workflows by easily importing and exporting data not just within MongoDB but also including SQL instances, as well as other formats (JSON, CSV).");
        addFeature(composite, GuiIcon.QueryProfilerUpsell, "Quickly optimize slow running queries","Effortlessly identify and fix slow running queries to remove bottlenecks, mitigate deployment risks and improve performance.");
        addFeature(composite, GuiIcon.LargeAggregateBookmark, "Easily build advanced aggregations", "Simplify building complex yet accurate aggregations, even without MongoDB experience.");

        // The separator goes into parent rather than composite, so it sits after the whole content
        // block instead of inside its column.
        SwtUtils.createSeparator(parent);
        return composite;
    }

    /**
     * Picks the content width by platform: 463 on Windows, 560 on Linux and 493 on any other
     * platform. For example, on Linux the Windows check fails, the Linux branch sets 560, and 560
     * is returned.
     */
    private static int preferredWidth() {
        int preferredWidth = 493;
        if (Platform2.isWindows()) {
            preferredWidth = 463;
        } else if (Platform2.isLinux()) {
            preferredWidth = 560;
        }
        return preferredWidth;
    }

    private void addFeature(final Composite parent, final GuiIcon icon, final String title, final String description) {
        final Composite featureComposite = new Composite(parent, SWT.NONE);
        featureComposite.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());
        // Uses two columns: the icon sits in the first, and the title and description are stacked
        // in the second.
        featureComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(15, 3).build());

        final Label iconLabel = new Label(featureComposite, SWT.NONE);
        // The icon spans two rows, so it sits beside both the title and the description, centered
        // horizontally in its column.
        iconLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.CENTER, SWT.FILL).grab(false, false).span(1, 2).build());
        iconLabel.setImage(IconRegistry2.getIcon(icon));

        final Label titleLabel = new Label(featureComposite, SWT.NONE);
        titleLabel.setText(title);
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Label descriptionTextLabel = new Label(featureComposite, SWT.WRAP);
        // Grabbing horizontal space lets the wrapped description use the full width of the second
        // column.
        descriptionTextLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());
        descriptionTextLabel.setText(description);

    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        addSpacer(parent);
        // 13 is a custom button id. The BuyLinkListener added next launches the buy URL when this
        // button is clicked.
        final Button settings = createButton(parent, 13, "Buy Studio 3T", false);
        settings.addSelectionListener(new BuyLinkListener(this));

        // Close is the default button, so the Enter key activates Close rather than the buy
        // button.
        createButton(parent, CANCEL, "Close", true);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

}
