/*
 * Base for the nodes of the import tree. It gives empty defaults for every display property and a
 * shared background rule that highlights the node tied to the selected source and its ancestors.
 * Subclasses supply getNodeType and override the properties they need.
 */
package t3.eldanex.gui.migration2;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.Theme;
import app.utils.mongoimport.NodeState;

abstract class ImportTreeNode {
   final ImportTreeNode parent;
   final DatasetTreeInput state;

   public ImportTreeNode( DatasetTreeInput state, ImportTreeNode parent ) {
      this.state = state;
      this.parent = parent;
   }

   public final ImportTreeNode getParent() {
      return this.parent;
   }

   public List getChildren() {
      return Collections.emptyList();
   }

   public Image getIcon() {
      return null;
   }

   public String getDescription() {
      return "";
   }

   public Color getAccentColor() {
      return null;
   }

   public String getText() {
      return "";
   }

   public Color getTextColor() {
      return null;
   }

   public String getSubtitle() {
      return "";
   }

   public Color getTooltipColor() {
      return null;
   }

   public String getTooltipText() {
      return null;
   }

   public Color getForegroundColor() {
      return null;
   }

   /**
    * A node whose type equals the selected source gets the stronger blue. Nodes matching any
    * parent collection reached through the provider get the lighter blue, and all others get null.
    * For example, with selected source S inside P inside G, the S node is blue while the P and G
    * nodes are lighter blue.
    */
   public Color getBackgroundColor() {
      Color blue = Theme.resolveColorFrom("sql-import-main-blue", ColorUtil.rgb(0xBC, 0xCF, 0xDC));
      Color lighterBlue = Theme.resolveColorFrom("sql-import-lighter-blue", ColorUtil.rgb(0xDE, 0xE7, 0xED));

      NodeState selectedSelectedSource = state.selectedSource;

      if (getNodeType().equals(selectedSelectedSource)) {
         return blue;
      }

      // Nodes further up the lineage of the selected source get the lighter highlight
      if (selectedSelectedSource != null) {
         // Steps past the selected source first, so the loop tests only its ancestors.
         selectedSelectedSource = state.provider.parentCollectionOf(selectedSelectedSource);
      }

      while (selectedSelectedSource != null) {
         if (getNodeType().equals(selectedSelectedSource)) {
            return lighterBlue;
         }

         selectedSelectedSource = state.provider.parentCollectionOf(selectedSelectedSource);
      }

      return null;
   }

   public abstract NodeState getNodeType();
}
