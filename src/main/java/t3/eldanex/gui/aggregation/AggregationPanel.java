/*
 * Results view for aggregation queries, built on the live-cursor view. It puts a refresh button
 * ahead of the inherited pager items and always turns refresh on and import off in the context
 * menu. A refresh runs the Runnable supplied by the caller, and only while the feature is enabled
 * on the shell. It also binds two keyboard shortcuts, run pipeline and add stage, to the shared
 * pipeline composite, so they work from the results area as well as from the stage table. init
 * reads resultsView and pageSizeCombo, so both must already exist when it runs.
 */
package t3.eldanex.gui.aggregation;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.QueryKind;
import t3.utils.docsview.livecursor.AbstractLiveCursorView;
import t3.utils.findquery.ToolContext;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.mapping.aggregate.AggregateQuery;
import t3.utils.ad.enums.ViewMode;
import t3.utils.widgets.SwtUtils;

public class AggregationPanel extends AbstractLiveCursorView {
   protected AggregationComposite pipeline;
   /**
    * May be null, in which case refresh does nothing.
    */
   protected Runnable refreshAction;
   protected ToolItem refreshItem;

   public AggregationPanel(Composite parent, AggregateQuery baseQuery, AggregateQuery expandedQuery, MongoCursor cursor, ToolContext toolContext, AggregationComposite pipeline, Runnable refreshAction, ViewMode idFormat, int maxRecords) {
      super(parent, QueryKind.AGGREGATION, baseQuery, expandedQuery, cursor, toolContext, idFormat, null, maxRecords, AppFeature.AGGREGATION_EDITOR);
      this.pipeline = pipeline;
      this.refreshAction = refreshAction;
   }

   @Override
   protected void populateContextMenu(Menu menu, ColumnFlags flags) {
      // Refresh (the pipeline runs again) is always offered and import never, whatever flags the
      // caller passed.
      flags.setRefresh(true);
      flags.setImport(false);
      super.populateContextMenu(menu, flags);
   }

   @Override
   protected void createNavigationItems() {
      // Made before the inherited navigation items so refresh sits first on the pager toolbar,
      // followed by a spacer.
      this.refreshItem = new ToolItem(this.pagerToolBar, 8);
      this.refreshItem.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
      this.refreshItem.setToolTipText("Refresh");
      this.refreshItem.addSelectionListener(new NodeRunListener(this));
      this.pagerSeparators.add(SwtUtils.createSpacerToolItem(this.pagerToolBar, 8));
      super.createNavigationItems();
   }

   @Override
   public void refresh() {
      // With the feature disabled on the shell, refresh quietly does nothing.
      if (this.isFeatureEnabledOnShell()) {
         if (this.refreshAction != null) {
            this.refreshAction.run();
         }

      }
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // refreshItem is only assigned in createNavigationItems, so that must run before any call
      // here.
      this.refreshItem.setEnabled(enabled);
   }

   @Override
   protected void init() {
      ShortcutTable shortcuts = this.createShortcuts();
      ShortcutListeners.attachKeyListeners(this.resultsView.getTableView().searchBar, shortcuts);
      // The JSON viewer's text widget gets verify-key listeners, unlike the search bar, which gets
      // plain key listeners.
      ShortcutListeners.attachVerifyKeyListeners(this.resultsView.getJsonView().getViewer().getViewer().getTextWidget(), shortcuts);
      KeyListener listener = ShortcutListeners.keyListener(shortcuts);
      this.resultsView.getTableView().addListener(new PipelineKeyHandler(this, listener));
      // The combo gets its own listener instance built from the same shortcut table.
      this.pageSizeCombo.addKeyListener(ShortcutListeners.keyListener(shortcuts));
   }

   /**
    * The same two bindings are set up on the pipeline editor's stage table, so both places act on
    * the one pipeline.
    */
   protected ShortcutTable createShortcuts() {
      ShortcutTable shortcuts = new ShortcutTable();
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_RUN_PIPELINE).onInvoke(() -> {
         this.pipeline.runFullPipeline();
      });
      shortcuts.forBinding(ShortcutAction2.AGGREGATION_ADD_NEW_STAGE).onInvoke(() -> {
         this.pipeline.addStageAtEnd(true);
      });
      return shortcuts;
   }
}
