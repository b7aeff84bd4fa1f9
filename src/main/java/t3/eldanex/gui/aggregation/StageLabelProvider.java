/*
 * Builds the label for each row of the pipeline editor's stage table, and fades the text of
 * disabled stages using the table's own foreground colour as the base.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import app.utils.gui.ColorUtil;

class StageLabelProvider extends StyledColumnLabelProvider {
   final PipelineEditor panel;

   StageLabelProvider(PipelineEditor panel) {
      this.panel = panel;
   }

   public StyledString getStyledText(Object element) {
      StageEntry stage = (StageEntry)element;
      // Stage number 2, operator "$match" and name "filter" give "Stage 2: $match - filter", with
      // the name in italics; a null or empty name leaves out the dash and the name.
      StyledString text = new StyledString("Stage " + stage.stageNumber + ": " + stage.getOperator());
      if (stage.getStageName() != null && !stage.getStageName().isEmpty()) {
         text.append(" - ");
         text.append(stage.getStageName(), new ItalicStyler(this));
      }

      return text;
   }

   @Override
   public Color getForeground(Object element) {
      // Disabled stages are drawn in a faded colour.
      return ((StageEntry)element).isEnabled() ? null : ColorUtil.shift(this.panel.stageViewer.getTable().getForeground(), 100);
   }
}
