/*
 * Draws a connector line across the gap between the source and target trees for each source item
 * whose field has a counterpart item in the target tree, and recolours the text of both items.
 * paintControl pairs the non-identical items of the two trees through each field's counterpart and
 * hands each pair to paintLine, which maps the two row midpoints into the lines composite and
 * strokes between them. The owning container supplies both views, the composite and the name
 * matcher that suppresses some pairs.
 */
package app.compare.ui;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.TreeItemUtils;
import app.utils.document.DocumentField;
import t3.utils.gui.theming.ThemeSettings;

class ConnectorPaintListener implements PaintListener {
    ConnectorPaintListener(final SyncViewContainer owner) {
        this.owner = owner;
    }

    public void paintControl(PaintEvent e) {
        // Rows can only line up when both trees use the same item height; when they differ, both
        // tree parents are laid out again, including all descendants, before any line is computed.
        if (owner.sourceView.getTreeView().getTree().getItemHeight() != owner.targetView
                .getTreeView().getTree().getItemHeight()) {
            owner.sourceView.getTreeView().getParent().layout(true, true);
            owner.targetView.getTreeView().getParent().layout(true, true);
        }
        List left = TreeItemUtils.collectNonIdenticalItems(owner.sourceView.getTreeView().getTree()
                .getItems());
        Map right = TreeItemUtils.mapNonIdenticalItems(owner.targetView.getTreeView().getTree().getItems());
        for (Iterator j = left.iterator(); j.hasNext();) {
            TreeItem item = (TreeItem) j.next();
            DocumentField f = (DocumentField) item.getData();
            DocumentField f2 = f.getCounterpart();
            if (f2 == null)
                continue;
            // Target items are looked up by their field, so a counterpart with no entry in the
            // target map gets no line.
            TreeItem item2 = (TreeItem) right.get(f2);
            if (item2 == null)
                continue;
            // Labels matched by the source view's sort adapter are skipped entirely: no
            // recolouring and no line.
            if (owner.sourceView.sortAdapter.matchesName(f.getLabel()))
                continue;
            item.setForeground(owner.getDisplay().getSystemColor(2));
            item2.setForeground(owner.getDisplay().getSystemColor(2));
            paintLine(e, item, item2);
        }
    }

    private void paintLine(PaintEvent event, TreeItem left, TreeItem right) {
        Rectangle sb = left.getBounds();
        Rectangle rb = right.getBounds();
        Rectangle sr = owner.sourceView.getBounds();
        Rectangle tr = owner.targetView.getBounds();

        Point ts = owner.toDisplay(sr.x - 2, sr.y);
        Point tt = owner.toDisplay(tr.x, tr.y);
        DocumentField sourceField = (DocumentField) left.getData();

        // Each end sits at the vertical middle of its row: an item at y 40 with height 20 gives 40
        // + 10 = 50 in tree coordinates, then display coordinates through its tree.
        int sl = sb.height / 2;
        int tl = rb.height / 2;
        int sl2 = sb.y + sl;
        int tl2 = rb.y + tl;
        Point ss2 = owner.sourceView.getTreeView().getTree().toDisplay(0, sl2);
        Point tt2 = owner.targetView.getTreeView().getTree().toDisplay(0, tl2);

        // The start x is the source view's right edge less 2 pixels and the end x is the target
        // view's left edge; both points are then mapped into the lines composite, whose GC does
        // the drawing.
        Point p1 = owner.linesComposite
                .toControl(ts.x + sr.width, ss2.y);
        Point p2 = owner.linesComposite.toControl(tt.x, tt2.y);

        event.gc.setAntialias(SWT.ON);
        // With a theme applied the line is a single 5-pixel stroke in the field's sync colour,
        // with no rim.
        if (ThemeSettings.instance.isThemeApplied()) {
            event.gc.setForeground(sourceField.getDiffState()
                    .getSyncColour());
            event.gc.setLineWidth(5);
            event.gc.drawLine(p1.x, p1.y, p2.x, p2.y);
        } else {
            // gray outline under the state colour
            event.gc.setForeground(Display.getDefault().getSystemColor(
                    SWT.COLOR_GRAY));
            // Drawing 5 pixels of gray and then 3 pixels of the state colour on the same segment
            // leaves a 1-pixel gray rim along each side.
            event.gc.setLineWidth(5);
            event.gc.drawLine(p1.x, p1.y, p2.x, p2.y);
            event.gc.setForeground(sourceField.getDiffState()
                    .getSyncColour());
            event.gc.setLineWidth(3);
            event.gc.drawLine(p1.x, p1.y, p2.x, p2.y);
        }
    }

    final SyncViewContainer owner;
}
