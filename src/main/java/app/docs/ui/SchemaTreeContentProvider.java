/*
 * Feeds the schema tree from an analysis result. The single top-level element is the result's
 * root; a node's children depend on its kind. Parent and has-children queries are left to the
 * DataNode itself. dispose and inputChanged do nothing, since no state is kept between calls.
 */
package app.docs.ui;

import java.util.Collection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.chart.data.AnalysisResult;
import app.chart.data.ArrayNode;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.chart.data.NumericNode;
import app.chart.data.ObjectNode;

public class SchemaTreeContentProvider implements ITreeContentProvider
{
    @Override
    public void dispose()
    {
        ;
    }

    @Override
    public void inputChanged(final Viewer arg0, final Object oldInput, final Object newInput)
    {
        ;
    }

    /**
     * Inputs other than an AnalysisResult, including null, give an empty array, so the tree shows
     * nothing.
     */
    public Object[] getElements(final Object inputElement)
    {
        Object[] result = new Object[0];

        if (inputElement instanceof AnalysisResult)
        {
            result = new Object[] { ((AnalysisResult)inputElement).root };
        }

        return result;
    }

    @Override
    public Object[] getChildren(final Object arg0)
    {
        Object[] result = new Object[0];

        if (arg0 instanceof ExampleValue)
        {
            ExampleValue example = (ExampleValue)arg0;

            // A root example value shows the child values of its object statistics, while a
            // non-root one shows its field nodes.
            if (example.isRoot())
            {
                ObjectNode objs = example.getObjectStats();

                // A root without object statistics has no rows to show, so it returns early with
                // an empty array.
                if (null == objs)
                {
                    return new Object[0];
                }

                result = objs.getChildValues().toArray();
            }
            else
            {
                Collection<FieldNode> children = example.getChildren();
                result = children.toArray();
            }
        }
        else if (arg0 instanceof ObjectNode)
        {
            ObjectNode objectNode = (ObjectNode)arg0;
            result = objectNode.getChildValues().toArray();
        }
        else if (arg0 instanceof ArrayNode)
        {
            ArrayNode arrayNode = (ArrayNode)arg0;
            result = arrayNode.getElements().toArray();
        }
        else if (arg0 instanceof NumericNode)
        {
            NumericNode numericNode = (NumericNode)arg0;
            // Numeric nodes expose their children through toArray2. Any kind not listed here gets
            // an empty array, even when hasChildren reports children.
            result = numericNode.toArray2();
        }

        return result;
    }

    @Override
    public Object getParent(final Object element)
    {
        if (element instanceof DataNode)
        {
            DataNode example = (DataNode)element;
            return example.getParent();
        }
        else
        {
            return null;
        }
    }

    /**
     * Relies on DataNode.hasChildren, so it must agree with getChildren above or the tree will
     * show expand arrows that open onto nothing.
     */
    @Override
    public boolean hasChildren(final Object element)
    {
        if (element instanceof DataNode)
        {
            DataNode example = (DataNode)element;
            return example.hasChildren();
        }
        else
        {
            return false;
        }
    }
}
