/*
 * Selection handler for the file target choice: when the file radio is selected it enables the
 * path chooser and points the export job at a file, using the typed path when it is valid or else
 * a default path built from the export options.
 */
package t3.utils.export.csvoptions;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.tab.ExportPaths;

class FileSourceSelectionListener extends SelectionAdapter
{
    final ExportTargetPanel owner;

    FileSourceSelectionListener(ExportTargetPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (owner.fileRadio.getSelection())
        {
            owner.pathChooser.setEnabled(true);

            if (Strings.isNullOrEmpty(owner.pathChooser.getValue())
                    || !owner.pathChooser.isValueValid())
            {
                // No usable path entered: fall back to the default export path
                String defaultPath = ExportPaths.resolveExportPath(((ExportOptions) owner.sourceSupplier.get()).getDefaultPath(), owner.exportJob, ((ExportOptions) owner.sourceSupplier.get()).invalidCharReplacement,
                                ((ExportOptions) owner.sourceSupplier.get()).getDefaultFilePlaceholder());

                // The default path is split into parts, with invalid characters replaced by the
                // options' replacement, and rejoined with the platform separator before becoming a
                // Path.
                Path path = Paths.get(String.join(File.separator,
                    ExportPaths.splitPathParts(defaultPath, ((ExportOptions) owner.sourceSupplier.get()).invalidCharReplacement)));

                owner.exportJob.setTarget(new ExportDestination(FileContentSource.fromPath(path)));
            }
            else
            {
                owner.exportJob.setTarget(new ExportDestination(FileContentSource.fromPath(Paths.get(owner.pathChooser.getValue()))));
                // On this branch onPathChanged runs twice, once here and once after revalidatePath
                // below.
                owner.onPathChanged.run();
            }

            owner.revalidatePath();
            owner.onPathChanged.run();
        }
    }
}
