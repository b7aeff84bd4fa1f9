/*
 * Supplies the text, tooltip and foreground colour for each row of a masking tree column. Config
 * and leaf nodes get empty text, masking nodes get either their masking method descriptions or a
 * masked-field count, and any other element falls back to the base provider.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Color;

import app.task2.DataMaskingUtils;
import app.utils.TextUtils2;
import app.utils.docsview.ColumnImageProvider;

class MaskingLabelProvider extends ColumnImageProvider {

    final FieldMaskingPanel owner;
    
    MaskingLabelProvider(FieldMaskingPanel owner) {
        super();
        this.owner=owner;
    }
        
    
    
    @Override
    public String getText(Object element) {
        
        if (element instanceof ConfigNode) return "";
        
        if (element instanceof MaskingNode) {
            MaskingNode node =(MaskingNode)element;
            // Such nodes list the distinct descriptions of their data types' masking methods,
            // comma-joined and cut by DataMaskingUtils.truncate with a limit of 50. All other
            // masking nodes show the count summary.
            if (!node.isSelectable() || node.hasMaskedMappings() || node.isIgnoreChildren() || node.isIgnoreIndices()) 
                return DataMaskingUtils.truncate(node.getDataTypes().stream().map(MaskedField::getMaskingMethod).distinct().map(MaskingMethod::getDescription).collect(Collectors.joining(", ")), 50);
            
            return maskedSummary(node);
        }
        if (element instanceof LeafNode) return "";
        return super.getText(element);
    }

    
    
    private String maskedSummary(MaskingNode node) {
        int leafCount = node.getLeafCount();
        // The leaf count feeds both the number and TextUtils2.pluralize of " field".
        return "("+ leafCount +  TextUtils2.pluralize(" field", leafCount) + " masked)";
    }
    
    
    @Override
    public Color getForeground(Object element) {
        // The owning panel's colorFilter gets the element and the default colour, and its result
        // is the one used.
        return owner.colorFilter.apply(element, super.getForeground(element));
    }


    @Override
    public String getToolTipText(Object element) {
        if (element instanceof ConfigNode) return "";
        
        if (element instanceof MaskingNode) {
            MaskingNode node =(MaskingNode)element;
            // Only unselectable or mapped nodes list their methods here, one per line and
            // untruncated. Nodes that only ignore children or indices fall through to the count
            // summary.
            if (!node.isSelectable() || node.hasMaskedMappings()) 
                return node.getDataTypes().stream().map(MaskedField::getMaskingMethod).distinct().map(MaskingMethod::getDescription).collect(Collectors.joining(System.lineSeparator()));
            
            return maskedSummary(node); 
        }
        if (element instanceof LeafNode) return "";
        return super.getToolTipText(element);
    }



}
