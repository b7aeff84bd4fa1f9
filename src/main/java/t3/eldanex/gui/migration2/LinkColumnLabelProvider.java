/*
 * Labels each field mapping row with a link icon and text naming its dataset: the qualified table
 * name for a full table, or the query with its whitespace collapsed for a custom query.
 */
package t3.eldanex.gui.migration2;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import app.utils.mongoimport.CustomQueryDataset;
import app.utils.mongoimport.Dataset;
import app.utils.mongoimport.FieldMapping;
import app.utils.mongoimport.FullTableDataset;

class LinkColumnLabelProvider extends ColumnLabelProvider {

    final UnusedDatasetsComposite owner;

    LinkColumnLabelProvider(UnusedDatasetsComposite collectionKey) {
        this.owner = collectionKey;
    }

    @Override
    public Image getImage(Object element) {
        return IconRegistry2.getIcon(GuiIcon.Link);
    }

    @Override
    public String getText(Object element) {
        Dataset importType = ((FieldMapping) element).getDataset();
        // Any other dataset kind, and also a null dataset because instanceof is false for null,
        // gets an empty label.
        if (importType instanceof FullTableDataset) {
            return ((FullTableDataset) importType).getQualifiedName();
        } else if (importType instanceof CustomQueryDataset) {
            return TextUtils2.collapseWhitespace(((CustomQueryDataset) importType).getQuery());
        }

        return "";
    }

}
