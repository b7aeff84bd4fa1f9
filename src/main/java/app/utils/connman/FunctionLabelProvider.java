package app.utils.connman;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import app.connections.tree.SharedItemNode;

/**
 * Column label provider that takes its text from a function and its
 * foreground color from a color provider. Placeholder nodes get no text.
 */
class FunctionLabelProvider extends ColumnLabelProvider
{
    final ConnectionTreePanel colorProvider;
    final Function textFunction;

    FunctionLabelProvider(ConnectionTreePanel colorProvider, Function textFunction)
    {
        super();
        this.colorProvider = colorProvider;
        this.textFunction = textFunction;
    }

    @Override
    public Color getForeground(Object element)
    {
        // The color provider receives the default foreground so it can fall back to it.
        return colorProvider.foregroundFor(element, super.getForeground(element));
    }

    @Override
    public String getText(Object element)
    {
        // The column functions read shared items; other rows (such as the Local resources folder)
        // get empty text rather than a cast failure.
        if (element instanceof SharedItemNode)
        {
            final SharedItemNode node = (SharedItemNode) element;

            // Placeholder nodes show no text, so the text function is applied only to real nodes
            // and its result must be a String.
            if (node.isSpecial())
                return "";
            else
                return (String) textFunction.apply(node);
        }
        else
            return "";
    }
}
