/*
 * Each time the add-stage menu opens, enables the insert-before and insert-after items only when
 * the pipeline editor has a selected stage, so with no selection both are greyed out. No other
 * menu items are changed.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import app.utils.gui.ActionMenuItem;

class StageMenuEnableListener extends MenuAdapter {
   final ActionMenuItem insertBeforeItem;
   final ActionMenuItem insertAfterItem;
   final PipelineEditor panel;

   StageMenuEnableListener(PipelineEditor panel, ActionMenuItem insertBeforeItem, ActionMenuItem insertAfterItem) {
      this.panel = panel;
      this.insertBeforeItem = insertBeforeItem;
      this.insertAfterItem = insertAfterItem;
   }

   @Override
   public void menuShown(MenuEvent event) {
      StageEntry stage = this.panel.getSelectedStage();
      this.insertBeforeItem.setEnabled(stage != null);
      this.insertAfterItem.setEnabled(stage != null);
   }
}
