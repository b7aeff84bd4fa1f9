/*
 * Rebuilds the tree's right-click menu each time it opens, based on the first selected row's data
 * node. It reads the result, tree and context menu from the ExportView it is given and clears the
 * old items first. It then adds an edit-comment entry and a divider, then explore entries chosen
 * by node kind. Explore entries call the owner's runSelectedAction with the node and an optional
 * element type to narrow the search; edit and not-containing entries use separate listener
 * classes.
 */
package app.docs.ui;

import java.util.Collection;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import app.chart.data.ArrayNode;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.utils.document.FieldType;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import org.eclipse.swt.events.SelectionListener;
import java.util.Optional;

class ContextMenuBuilder extends MenuAdapter
{
    final ExportView owner;

    ContextMenuBuilder(ExportView owner)
    {
        this.owner = owner;
    }

    /**
     * Runs just before the menu appears, so the menu always reflects the selection at the moment
     * of opening.
     */
    @Override
    public void menuShown(MenuEvent e)
    {
        // Returning here happens before the old items are disposed, so without a result the menu
        // keeps whatever it showed last time.
        if (this.owner.result == null)
        {
            return;
        }

        // Every existing item is disposed so that entries from the previous selection never pile
        // up with the new ones.
        MenuItem[] items = this.owner.contextMenu.getItems();

        for (int i = 0; i < items.length; ++i)
        {
            items[i].dispose();
        }

        TreeItem[] selection = this.owner.tree.getSelection();

        if (selection == null)
        {
            return;
        }
        else if (selection.length < 1)
        {
            return;
        }

        // Only the first selected row drives the menu, even when several rows are selected.
        Object data = selection[0].getData();

        if (!(data instanceof DataNode))
        {
            return;
        }

        // Every DataNode gets this entry first; the following item, created with a different
        // style, sits between it and the explore entries.
        MenuItem editItem = new MenuItem(this.owner.contextMenu, 0);
        editItem.setText("Edit Comment (see right pane after clicking)");
        editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        editItem.addSelectionListener(new EditCommentListener(this, data));
        new MenuItem(this.owner.contextMenu, 2);

        // The checks form an else-if chain, so a node matching more than one of these types only
        // gets the entries of the first branch it matches.
        if (data instanceof ArrayNode)
        {
            ArrayNode array = (ArrayNode)data;
            MenuItem arrayFind = new MenuItem(this.owner.contextMenu, 0);
            arrayFind.setText("Explore documents with selected field of type " + FieldType.ARRAY.toString());
            arrayFind.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));
            arrayFind.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> owner.runSelectedAction(array, Optional.empty())));
            // One extra entry is added per element type in the array's summary; for example, an
            // array holding int and string values yields two "... with elements of type" entries
            // under the main one.
            Collection<FieldNode> elements = array.getElementsSummary().getChildren();

            for (FieldNode element : elements)
            {
                MenuItem elementFind = new MenuItem(this.owner.contextMenu, 0);
                elementFind.setText("... with elements of type " + element.getType().toString());
                elementFind.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
                // Each lambda captures its own loop element, so every entry narrows the search to
                // the type shown on its label.
                elementFind.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> owner.runSelectedAction(array, Optional.of(element))));
            }
        }
        else if (data instanceof ExampleValue)
        {
            MenuItem thisFind = new MenuItem(this.owner.contextMenu, 0);
            thisFind.setText("Explore documents containing selected field");
            thisFind.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));
            thisFind.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> owner.runSelectedAction((DataNode) data, Optional.empty())));
            // The not-containing entry uses an ActionMenuItem and its own listener class instead
            // of a lambda, and its icon is replaced by applyBlankImage after setImage.
            ActionMenuItem notFind = new ActionMenuItem(this.owner.contextMenu, 0);
            notFind.setText("Explore documents not containing selected field");
            notFind.setImage(IconRegistry2.getIcon(GuiIcon.InTableSearch));
            notFind.applyBlankImage();
            notFind.addSelectionListener(new ItemSelectionListener(this, data));
            Collection<FieldNode> elements = ((ExampleValue)data).getChildren();

            // Per-type entries are only added when the field has more than one type; with a single
            // type the entry above already covers it.
            if (elements.size() > 1)
            {
                for (FieldNode element : elements)
                {
                    MenuItem elementFind = new MenuItem(this.owner.contextMenu, 0);
                    elementFind.setText("... of type " + element.getType().toString());
                    elementFind.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
                    elementFind.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> owner.runSelectedAction((DataNode) data, Optional.of(element))));
                }
            }
        }
        else if (data instanceof FieldNode)
        {
            FieldNode field = (FieldNode)data;
            MenuItem thisFind = new MenuItem(this.owner.contextMenu, 0);
            thisFind.setText("Explore documents with selected field of type " + field.getType().toString());
            thisFind.setImage(IconRegistry2.getIcon(GuiIcon.Blank));
            thisFind.addSelectionListener(SelectionListener.widgetSelectedAdapter(ev -> owner.runSelectedAction(field, Optional.empty())));
        }
    }
}
