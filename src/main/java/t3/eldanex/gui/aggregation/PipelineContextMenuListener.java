/*
 * Repopulates a stage context menu every time it opens, so each item's enablement reflects the
 * stage selected at that moment. menuShown disposes the old items and reads the selected stage
 * once from the owning PipelineEditor. It then creates items whose listeners capture that stage
 * and this listener, through which they reach owner.pipeline. Running the pipeline and adding a
 * stage at the end stay enabled with no selection. The toggle, delete, copy, paste and save/load
 * items are added only when a stage is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

/**
 * <p>
 * Rebuilds the stage context menu of a {@link PipelineEditor} each time it is shown.
 * It offers running the whole pipeline, showing the input to or the output from a stage,
 * adding, duplicating, editing, moving, including or excluding and deleting stages, and
 * copying or pasting the aggregate query.
 */
class PipelineContextMenuListener extends MenuAdapter {
    /**
     * The menu being rebuilt; its items are disposed and recreated on each show.
     */
    final Menu menu;
    /**
     * Supplies the selected stage and the pipeline that every created listener acts on.
     */
    final PipelineEditor owner;

    PipelineContextMenuListener(PipelineEditor owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void menuShown(MenuEvent event) {
                  // Disposing first is required; otherwise each show would append another copy of
                  // every item.
                  MenuItem[] items = menu.getItems();
        for(MenuItem item : items) {
            item.dispose();
        }

        // Read once, so all items and listeners built in this pass refer to the same stage even if
        // the selection changes later; it may be null.
        StageEntry stage = owner.getSelectedStage();

        // run the entire pipeline
        ActionMenuItem showAllItem = new ActionMenuItem(menu, 0);
        showAllItem.setImage(IconRegistry2.getIcon(GuiIcon.Run));
        showAllItem.setText("&Run The Entire Pipeline");
        ShortcutBinder.setMenuAccelerator(showAllItem, ShortcutAction2.AGGREGATION_RUN_PIPELINE);
        showAllItem.setEnabled(true);
        showAllItem.addSelectionListener(new RunFullPipelineMenuListener(this));

        // show intermediate output
        ActionMenuItem intermediateItem = new ActionMenuItem(menu, 0);
        intermediateItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowInput));
        intermediateItem.setText("Show Input &To This Stage");
        // Needs a selected stage that is also included in the pipeline, so an excluded stage
        // disables this item as well as no selection does.
        intermediateItem.setEnabled(stage != null && stage.isEnabled());
        ShortcutBinder.setMenuAccelerator(intermediateItem, ShortcutAction2.AGGREGATION_SHOW_INPUT_TO_STAGE);
        intermediateItem.addSelectionListener(new ShowInputListener(this, stage));

        ActionMenuItem showIntermediateOutputItem = new ActionMenuItem(menu, 0);
        showIntermediateOutputItem.setImage(IconRegistry2.getIcon(GuiIcon.ShowOutput));
        showIntermediateOutputItem.setText("Show Output &From This Stage");
        ShortcutBinder.setMenuAccelerator(showIntermediateOutputItem, ShortcutAction2
            .AGGREGATION_SHOW_OUTPUT_FROM_STAGE);
        showIntermediateOutputItem.setEnabled(stage != null && stage.isEnabled());
        showIntermediateOutputItem.addSelectionListener(new IndexSelectListener(this, stage));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem addStageItem = new ActionMenuItem(menu, 0);
        addStageItem.setImage(IconRegistry2.getIcon(GuiIcon.Add));
        addStageItem.setText("&Add New Stage");
        ShortcutBinder.setMenuAccelerator(addStageItem, ShortcutAction2.AGGREGATION_ADD_NEW_STAGE);
        addStageItem.setEnabled(true);
        // Adding at the end needs no selection, so this item stays enabled.
        addStageItem.addSelectionListener(new AddStageAtEndListener(this));

        ActionMenuItem insertStageBeforeItem = new ActionMenuItem(menu, 0);
        insertStageBeforeItem.applyBlankImage();
        insertStageBeforeItem.setText("Add New Stage &Before Selected Stage");
        insertStageBeforeItem.setEnabled(stage != null);
        insertStageBeforeItem.addSelectionListener(new StageSelectListener(this, stage));
        insertStageBeforeItem.setEnabled(stage != null);

        ActionMenuItem insertStageAfterItem = new ActionMenuItem(menu, 0);
        insertStageAfterItem.applyBlankImage();
        insertStageAfterItem.setText("Add New Stage A&fter Selected Stage");
        insertStageAfterItem.setEnabled(stage != null);
        insertStageAfterItem.addSelectionListener(new AddStageAfterListener(this, stage));
        insertStageAfterItem.setEnabled(stage != null);

        ActionMenuItem duplicateStageItem = new ActionMenuItem(menu, 0);
        duplicateStageItem.setImage(IconRegistry2.getIcon(GuiIcon.Duplicate));
        duplicateStageItem.setText("Duplicate Selected Stage");
        duplicateStageItem.setEnabled(stage != null);
        duplicateStageItem.addSelectionListener(new DuplicateStageListener(this, stage));

        ActionMenuItem editItem = new ActionMenuItem(menu, 0);
        editItem.setImage(IconRegistry2.getIcon(GuiIcon.Edit));
        editItem.setText("&Edit Selected Stage");
        editItem.setEnabled(stage != null);
        editItem.addSelectionListener(new StageSelectionListener(this, stage));

        ActionMenuItem moveStageUpItem = new ActionMenuItem(menu, 0);
        moveStageUpItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveUp));
        moveStageUpItem.setText("&Move Selected Stage Up");
        ShortcutBinder.setMenuAccelerator(moveStageUpItem, ShortcutAction2.AGGREGATION_MOVE_STAGE_UP);
        moveStageUpItem.setEnabled(stage != null);
        moveStageUpItem.addSelectionListener(new SetStageListener(this, stage));
        // Overrides the enablement set above. With stages numbered 1 to N, as these bounds assume,
        // moving up needs a number above 1; for three stages, only stages 2 and 3 can move up.
        moveStageUpItem.setEnabled(stage != null && stage.stageNumber > 1);

        ActionMenuItem moveStageDownItem = new ActionMenuItem(menu, 0);
        moveStageDownItem.setImage(IconRegistry2.getIcon(GuiIcon.MoveDown));
        moveStageDownItem.setText("Move Selected Stage &Down");
        ShortcutBinder.setMenuAccelerator(moveStageDownItem, ShortcutAction2.AGGREGATION_MOVE_STAGE_DOWN);
        moveStageDownItem.setEnabled(stage != null);
        moveStageDownItem.addSelectionListener(new MoveStageDownListener(this, stage));
        // Likewise, moving down needs a number below stageEntries.size(); with three stages, only
        // stages 1 and 2 can move down.
        moveStageDownItem.setEnabled(stage != null && stage.stageNumber < owner.pipeline.stageEntries.size());

        // Every item from here on exists only with a selected stage. With no selection the menu
        // ends at the move items and has no default item.
        if (stage != null) {
            ActionMenuItem toggleItem = new ActionMenuItem(menu, 0);
            toggleItem.applyBlankImage();

            // The label reflects the stage's current state, so the item offers the opposite
            // action.
            if (!stage.isEnabled())
                toggleItem.setText("Include Stage In Pipeline");
            else
                toggleItem.setText("Exclude Stage From Pipeline");

            // A stage whose restore failed cannot be toggled, although it can still be deleted.
            toggleItem.setEnabled(!stage.isFailedRestore());
            toggleItem.addSelectionListener(new StageEnableToggleListener(this, stage));

            ActionMenuItem deleteItem = new ActionMenuItem(menu, 0);
            deleteItem.setImage(IconRegistry2.getIcon(GuiIcon.Delete));
            deleteItem.setText("Dele&te Selected Stage");
            ShortcutBinder.setMenuAccelerator(deleteItem, ShortcutAction2.GENERAL_REMOVE_ITEM);
            // stage is non-null inside this block, so delete is always enabled here.
            deleteItem.setEnabled(stage != null);
            deleteItem.addSelectionListener(new SelectNodeListener(this, stage));

            new MenuItem(menu, SWT.SEPARATOR);

            ActionMenuItem copyAllItem = new ActionMenuItem(menu, 0);
            copyAllItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
            copyAllItem.setText("Cop&y Aggregate Query");
            copyAllItem.setEnabled(true);
            // The copy item is wired to PipelineRunListener. The paste listener checks
            // canPasteQuery itself, which is why paste can also be enabled unconditionally.
            copyAllItem.addSelectionListener(new PipelineRunListener(this));

            ActionMenuItem pasteItem = new ActionMenuItem(menu, 0);
            pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
            pasteItem.setText("&Paste Aggregate Query");
            pasteItem.setEnabled(true);
            pasteItem.addSelectionListener(new PasteAggregateQueryListener(this));

            // The pipeline appends its own save and load items to this menu after the fixed items.
            owner.pipeline.buildSaveAndLoadMenu(menu);
            // Editing becomes the menu's default item whenever a stage is selected.
            menu.setDefaultItem(editItem);
        }
    }
}
