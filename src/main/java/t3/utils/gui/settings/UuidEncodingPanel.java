/*
 * Lets the user pick one legacy UUID (binary subtype 0x03) encoding from four option rows and
 * stores it in the app properties. Each row's callback clears the other three rows and records its
 * encoding in uuidEncoding. refresh loads the stored value and selects the matching row, and
 * onShow writes uuidEncoding back. A blog link is added at the bottom only when the ROBO feature
 * flag is off.
 */
package t3.utils.gui.settings;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.utils.AppInfo;
import app.utils.DocLinks;
import app.utils.FeatureFlags;
import t3.utils.gui.proxy.OptionRow;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.ad.enums.UuidEncoding;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * The panel for selecting the legacy binary subtype encodings
 */
public class UuidEncodingPanel extends PreferenceSection {
    private OptionRow rawEncodingOption;
    private OptionRow csuuidEncodingOption;
    private OptionRow juuidEncodingOption;
    private OptionRow pythonEncodingOption;
    /**
     * Encoding currently chosen; it is set by refresh from the properties and by each row's
     * callback, and written out by onShow.
     */
    private UuidEncoding uuidEncoding;

    public UuidEncodingPanel(Composite parent) {
        super(parent);
    }

    @Override
    protected void createContent(Composite parent) {
        content = new Composite(parent, SWT.NONE);
        // Content grabs space in both directions so that section3 can push the link to the bottom.
        content.setLayout(GridLayoutBuilder.create().spacing(-1, 5).marginSize(25, 0).build());
        content.setLayoutData(LayoutDataBuilder.create().grab(true, true).alignment(SWT.FILL, SWT.FILL).build());

        Composite section1 = new Composite(content, SWT.NONE);
        section1.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        section1.setLayoutData(LayoutDataBuilder.create().grab(true, false).span(2, 1).build());

        addItem(() -> {
            Label descriptionLabel = new Label(section1, SWT.NONE);
            descriptionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            String text = "Legacy UUID (0x03) encoding";
            descriptionLabel.setText(text);
            return new Pair<>(text, descriptionLabel);
        });

        Composite section2 = new Composite(content, SWT.NONE);
        section2.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 10).marginSize(5, 5).build());
        section2.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        buildEncodingOptions(section2);

        Composite section3 = new Composite(content, SWT.NONE);
        section3.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
        // END alignment with vertical grab places the link at the bottom of the leftover space.
        section3.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.END).grab(true, true).build());
        buildBlogLink(section3);

        // Called after the rows exist, since refresh selects them.
        refresh();
    }

    /**
     * Adds the link only when the ROBO flag is disabled. The anchor wraps DocLinks.blogUrl, and
     * clicks go to a LaunchUrlListener that receives this panel.
     */
    private void buildBlogLink(Composite parent) {
        if (!FeatureFlags.ROBO.isEnabled()) {
            addItem(() -> {
                Link blogLink = new Link(parent, SWT.WRAP);
                String text = "Best Practices for UUID Data in Your MongoDB Database (blog.example)";
                blogLink.setText("<a href=\"" + DocLinks.blogUrl  + "\">" + text + "</a>");
                blogLink.addSelectionListener(new LaunchUrlListener(this));
                return new Pair<>(text, blogLink);
            });
        }
    }

    /**
     * The four rows are kept mutually exclusive by hand: each callback deselects the other three.
     * The callbacks read the other row fields when they run, so all four suppliers must have run
     * before any row is selected.
     */
    private void buildEncodingOptions(Composite parent) {
        addItem(() -> {
            rawEncodingOption = new OptionRow(parent, "No encoding/Raw data", "No conversion is being performed. Data is read, stored and displayed in the existing byte order.", () -> {
                csuuidEncodingOption.setSelected(false);
                juuidEncodingOption.setSelected(false);
                pythonEncodingOption.setSelected(false);
                uuidEncoding = UuidEncoding.RAW;
            });

            return rawEncodingOption.toPair();
        });

        addItem(() -> {
            csuuidEncodingOption = new OptionRow(parent, "Legacy .NET/C# encoding", "The default encoding used by the .NET/C# driver." + " " + AppInfo.getName() + " will read, store and display the UUID the same way a ." + "NET" + " application would do.", () -> {
                rawEncodingOption.setSelected(false);
                juuidEncodingOption.setSelected(false);
                pythonEncodingOption.setSelected(false);
                uuidEncoding = UuidEncoding.CSUUID;
            });

            return csuuidEncodingOption.toPair();
        });

        addItem(() -> {
            juuidEncodingOption = new OptionRow(parent, "Legacy Java encoding", "The default encoding used by the Java driver." + " " + AppInfo.getName() + " will read, store and display the UUID the same way a Java application would do.", () -> {
                rawEncodingOption.setSelected(false);
                csuuidEncodingOption.setSelected(false);
                pythonEncodingOption.setSelected(false);
                uuidEncoding = UuidEncoding.JUUID;
            });

            return juuidEncodingOption.toPair();
        });

        addItem(() -> {
            pythonEncodingOption = new OptionRow(parent, "Legacy Python encoding", "The default encoding used by the Python driver." + " " + AppInfo.getName() + " will read, store and display the UUID the same way a Python application would do.", () -> {
                rawEncodingOption.setSelected(false);
                csuuidEncodingOption.setSelected(false);
                juuidEncodingOption.setSelected(false);
                uuidEncoding = UuidEncoding.PYUUID;
            });

            return pythonEncodingOption.toPair();
        });
    }

    /**
     * Persists whichever encoding is currently held, whether it came from the stored value or from
     * a user selection.
     */
    @Override
    protected void onShow() {
        AppProperties.getInstance().setEncodingUuid(uuidEncoding);
    }

    @Override
    protected void refresh() {
        rawEncodingOption.setSelected(false);
        csuuidEncodingOption.setSelected(false);
        juuidEncodingOption.setSelected(false);
        pythonEncodingOption.setSelected(false);
        uuidEncoding = AppProperties.getInstance().getEncodingUuid();
        switch (uuidEncoding) {
            case RAW:
                rawEncodingOption.setSelected(true);
                break;
            case JUUID:
                juuidEncodingOption.setSelected(true);
                break;
            case PYUUID:
                pythonEncodingOption.setSelected(true);
                break;
            case CSUUID:
                csuuidEncodingOption.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void resetToDefaults() {
        // Reloads the stored encoding instead of writing a fixed default, so unsaved selections
        // are dropped and the properties stay unchanged.
        refresh();
    }
}
