/*
 * Orders rows in the index tree by whichever column the tree currently marks as its sort column,
 * and negates the result when the tree's sort direction is down. Key child rows always compare
 * equal, and with no sort column or an unmatched one the score stays 0, so the order is left
 * unchanged.
 */
package app.eldanex.gui.index;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.eldanex.gui.index.model.IndexInfo;
import app.eldanex.gui.index.model.IndexTreeNode;
import t3.utils.datefilter.InstantParser;
import t3.utils.time.TimeUtils;

class IndexViewerComparator extends ViewerComparator {
    final TreeColumn nameColumn;
    final TreeColumn typeColumn;
    final TreeColumn keysColumn;
    final TreeColumn sizeColumn;
    final TreeColumn statsColumn;
    final IndexManagerTab panel;

    IndexViewerComparator(IndexManagerTab parentComposite,
            TreeColumn iNameColumn, TreeColumn iTypeColumn,
            TreeColumn iKeysColumn, TreeColumn iSizeColumn,
            TreeColumn iColumn) {
        panel = parentComposite;
        nameColumn = iNameColumn;
        typeColumn = iTypeColumn;
        keysColumn = iKeysColumn;
        sizeColumn = iSizeColumn;
        statsColumn = iColumn;
    }

    @Override
    public int compare(Viewer viewer, Object o1, Object o2) {
        int score = 0;
        Tree tree = panel.treeViewer.getTree();
        TreeColumn sortColumn = tree.getSortColumn();

        // Key rows under an index compare equal to anything, so the viewer keeps them in the order
        // the content provider returns.
        if (o1 instanceof IndexTreeNode || o2 instanceof IndexTreeNode) {
            return 0;
        }
        
        IndexInfo m1 = (IndexInfo) o1;
        IndexInfo m2 = (IndexInfo) o2;

        if (sortColumn == nameColumn) {
            score = m1.getName().compareTo(m2.getName());
        } else if (sortColumn == typeColumn) {
            score = m1.getType().compareTo(m2.getType());    
        } else if (sortColumn == keysColumn) {
            score = m1.getKeysAsString().compareTo(m2.getKeysAsString());    
        } else if (sortColumn == sizeColumn) {
        	// Sizes are compared as doubles, so different Number subclasses, for example a Long
        	// 2048 and a Double 512.0, still compare by value.
        	Number s1 = m1.getSize();
        	Number s2 = m2.getSize();
        	score = Double.compare(s1.doubleValue(), s2.doubleValue());    
        } else if (sortColumn == statsColumn) {
        	String s1 = m1.getAccessInfo();
        	String s2 = m2.getAccessInfo();
        	String separator = " since ";
        	
        	try {
	        	// Usage text of the form count since timestamp is compared by count first; for
	        	// example, '3 since T1' against '12 since T2' gives a negative score from 3 < 12,
	        	// whereas plain string order would put '12' first.
	        	if (StringUtils.contains(s1, separator) && StringUtils.contains(s2, separator)) {
		            String[] sStats1 = s1.split(separator);
		            String[] sStats2 = s2.split(separator);
		
		            score = Long.valueOf(Long.parseLong(sStats1[0])).compareTo(
						Long.valueOf(Long.parseLong(sStats2[0])));
		            if (score == 0) {
		                // Equal counts fall back to comparing the timestamps after the separator,
		                // each parsed as an ISO instant.
		                score = TimeUtils.compareNullable(
		                		InstantParser.parseIso(sStats1[1]), 
		                		InstantParser.parseIso(sStats2[1]));
		            }
	        	} else {
            		// When either text lacks the separator, for example a status placeholder, the
            		// two strings are compared as they are.
            		score = s1.compareTo(s2);
            	}
        	} catch (NumberFormatException ex) {
        		score = s1.compareTo(s2);
	        }
        }

        // If sorting is set to descending, invert the
        // result of the comparison
        if (tree.getSortDirection() == SWT.DOWN) {
            score = -1 * score;
        }

        return score;
    }
}
