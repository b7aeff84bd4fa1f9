/*
 * Gives schema tree rows their text and icon. Text is the element's string form shortened by
 * SchemaExplorerPanel.truncate. A field node gets the icon of its own field type. A root example
 * value gets a collection icon chosen from the owner's read and write access checks. Any other
 * element gets no icon.
 */
package app.docs.ui;

import javafx.util.Pair;

import org.eclipse.swt.graphics.Image;

import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.ui.panel.SchemaExplorerPanel;
import app.utils.docsview.ColumnImageProvider;
import app.utils.document.FieldType;

class SchemaLabelProvider extends ColumnImageProvider
{
    final ExportView owner;

    SchemaLabelProvider(ExportView owner)
    {
        this.owner = owner;
    }

    @Override
    public String getText(final Object element)
    {
        if (element != null)
        {
            return SchemaExplorerPanel.truncate(element.toString());
        }
        else
        {
            return "";
        }
    }

    @Override
    public Image getImage(final Object element)
    {
        Image image = null;

        // Non-root example values fall through both branches and get a null image.
        if (element instanceof ExampleValue)
        {
            ExampleValue exampleValue = (ExampleValue)element;

            if (exampleValue.isRoot())
            {
                Pair<String, String> pair = exampleValue.getPathPair();
                // The checks return Boolean and may return null; Boolean.TRUE.equals treats null
                // the same as false.
                Boolean readAccess = this.owner.checkReadAccess(pair.getKey(), pair.getValue());

                // If read access is true, the timeseries collection icon is used and write access
                // is never checked.
                if (Boolean.TRUE.equals(readAccess))
                {
                    image = this.imageFor(FieldType.TIMESERIES_COLLECTION);
                }
                else
                {
                    // Write access is only asked for when read access was false or null; true here
                    // picks the clustered collection icon, anything else the plain one.
                    Boolean writeAccess = this.owner.checkWriteAccess(pair.getKey(), pair.getValue());

                    if (Boolean.TRUE.equals(writeAccess))
                    {
                        image = this.imageFor(FieldType.CLUSTERED_COLLECTION);
                    }
                    else
                    {
                        image = this.imageFor(FieldType.COLLECTION);
                    }
                }
            }
        }
        else if (element instanceof FieldNode)
        {
            FieldNode nameNode = (FieldNode)element;
            image = this.imageFor(nameNode.getType());
        }

        return image;
    }
}
