/*
 * Modal dialog that edits a FindOptions object in place. The disk-use checkbox and the collation
 * editor are filled from the options when the dialog area is built, and their values are written
 * back only when OK is pressed. Callers read the results from the same object through getOptions
 * once the dialog returns. If null is passed, a new FindOptions is created. Changes to the
 * checkbox mark the dialog dirty through MarkDirtyAdapter.
 */
package t3.utils.findquery;

import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import java.util.Objects;
import java.util.Optional;

import org.bson.Document;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.CollationOptionsComposite;
import app.utils.ConversionException;
import app.utils.MongoUtils;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class FindOptionsDialog extends BaseDialog2
{
    private final FindOptions options;

    private Button allowDiskUseBox;

    private CollationOptionsComposite collationEditor;

    /**
     * When true, isValid returns true without asking the collation editor whether the user edited
     * it.
     */
    boolean skipValidation = false;

    /**
     * Create the dialog.
     */
    public FindOptionsDialog(Shell parentShell,
        FindOptions options)
    {
        super(Objects.requireNonNull(parentShell));
        // A null options argument is replaced by a new FindOptions, so options is never null and
        // okPressed can write into it.
        this.options = Objects.requireNonNullElseGet(options, FindOptions::new);
    }

    /**
     * Create contents of the dialog.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.withPlatformSpacing()
            .marginSize(10, 10)
            .spacing(10, 5)
            .build());

        {
            container.setLayoutData(LayoutDataBuilder.fillDefaults()
                .align(4, 4)
                .grab(true, true)
                .create());
        }

        allowDiskUseBox = SwtUtils.createButton(container);
        {
            allowDiskUseBox.setLayoutData(LayoutDataBuilder.swtDefaults()
                .grab(true, false)
                .indent(0, 7)
                .create());
            allowDiskUseBox.setText("Allow disk use");
            // isAllowDiskUse returns a Boolean that may be null, meaning unset; in that case the
            // checkbox keeps its default unchecked state instead of unboxing null.
            if (options.isAllowDiskUse() != null) {
                allowDiskUseBox.setSelection(options.isAllowDiskUse());
            }
        }

        Label lblNewLabel = new Label(container, SWT.WRAP);
        lblNewLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
            .grab(true, false)
            .indent(20, 5)
            .create());
        lblNewLabel.setText(
            "Enables writing to temporary files. When selected, find"
                + " operations can write data to the _tmp subdirectory in"
                + " the dbPath directory. ");

        allowDiskUseBox.addSelectionListener(new MarkDirtyAdapter(this));

        // The collation editor starts empty and is filled only when the options already carry a
        // collation, which is converted to a Document first.
        collationEditor = CollationOptionsComposite.create(
            container, SWT.NONE, null);

        if (options.getCollation() != null) {
            collationEditor.setCollationDocument(
                MongoUtils.collationToDocument(options.getCollation()));
        }

        return container;
    }

    /**
     * Create contents of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
            IDialogConstants.CANCEL_LABEL, false);
    }

    public boolean isValid()
    {
        return skipValidation || collationEditor.isUserEdited();
    }

    @Override
    protected void okPressed()
    {
        // allowDiskUse is always written, so after OK an unset value becomes an explicit true or
        // false.
        options.allowDiskUse(allowDiskUseBox.getSelection());

        // Collation stays null when the editor gives no document or when its document fails to
        // convert. In both cases the options end up with no collation, which replaces any earlier
        // one.
        Collation collation = null;
        final Optional<Document> maybeCollation =
            collationEditor.getCollationDocument();
        if (maybeCollation.isPresent()) {
            final Document collationDocument = maybeCollation.get();
            try {
                collation = MongoUtils.toCollation(collationDocument);
            } catch (ConversionException ignored) {
                // collation options are incorrect
            }
        }

        options.collation(collation);
        super.okPressed();
    }

    /**
     * Configure the shell.
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Find Query Options");
    }

    public FindOptions getOptions()
    {
        return options;
    }
}
