package t3.utils.export.csvoptions;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportPreferences;
import app.utils.export.FileContentSource;
import t3.utils.export.content.ItemContent;
import t3.utils.export.tab.ExportPaths;

/**
 * When the file option is picked, an empty or invalid path field falls back to the resolved
 * default export path.
 */
class FileSourceSelectionListener extends SelectionAdapter
{
    final FileSourcePanel owner;

    FileSourceSelectionListener(FileSourcePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (owner.fileButton.getSelection())
        {
            owner.pathField.setEnabled(true);

            if (Strings.isNullOrEmpty(owner.pathField.getPathText())
                    || !owner.pathField.isPathValid())
            {
                // No usable path entered: fall back to the default export path
                String defaultPath = ExportPaths.resolveExportPath(((ExportPreferences) owner.optionsSupplier.get()).getDefaultPath(), owner.item, ((ExportPreferences) owner.optionsSupplier.get()).invalidCharReplacement,
                                ((ExportPreferences) owner.optionsSupplier.get()).getDefaultFilePlaceholder());

                // Joins the split parts with the platform separator, so each part gets the
                // configured invalid-character replacement.
                Path path = Paths.get(String.join(File.separator,
                    ExportPaths.splitPathParts(defaultPath, ((ExportPreferences) owner.optionsSupplier.get()).invalidCharReplacement)));

                owner.item.setContent(new ItemContent(FileContentSource.fromPath(path)));
            }
            else
            {
                // A valid typed path is used as given; the change callback runs here and again
                // after resetOptions below.
                owner.item.setContent(new ItemContent(FileContentSource.fromPath(Paths.get(owner.pathField.getPathText()))));
                owner.changeListener.run();
            }

            // Runs for both branches, so options reset whenever the file source is chosen.
            owner.resetOptions();
            owner.changeListener.run();
        }
    }
}
