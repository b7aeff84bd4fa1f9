/*
 * Abstract base that joins the column image provider with JFace's styled label interface, so
 * subclasses supply the styled text.
 */
package t3.eldanex.gui.reschema;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

import app.utils.docsview.ColumnImageProvider;

public abstract class AbstractStyledLabelProvider extends ColumnImageProvider implements IStyledLabelProvider {

    protected AbstractStyledLabelProvider() {
    }

}
