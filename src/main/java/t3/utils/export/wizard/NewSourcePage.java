/*
 * Wizard page where the user picks an export source, with one radio option for each ExportSource,
 * and the choice is written into the shared WizardState. addContent builds the header, the option
 * group and, if needed, an upgrade prompt, then selects the option for the state's current source.
 * Choosing an enabled option stores that source in the state and in the preference substore.
 * refresh and the prompt's callback can dispose the page's widgets and call addContent again.
 */
package t3.utils.export.wizard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.TextUtils2;
import app.utils.gui.FeatureMessages;
import app.utils.settings.KeyValueStore;
import app.utils.settings.PreferenceManager;
import t3.utils.export.connection.UpgradePrompt;
import t3.utils.export.gui.wizard.WizardState;
import t3.utils.export.source.ExportFormat;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.OptionGroup;
import t3.utils.export.source.RadioOption;
import t3.utils.export.source.RadioOptionBuilder;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class NewSourcePage extends BaseWizardPage {
   private WizardState exportConfig;
   private ExportFormat exportFormat = null;
   private Map<ExportSource, RadioOption> optionsBySource = new HashMap<>();
   private final KeyValueStore preferences;
   private static final String LAST_SELECTED_KEY = "lastSelectedNewSourceType";
   private Composite container;
   /**
    * Set from AppInfo.getInstance().isRestricted() on each build. True adds the upgrade prompt and
    * stops per-option upgrade links from being created.
    */
   private boolean aggregationSupported;

   public NewSourcePage(WizardState exportConfig, ExportFormat exportFormat) {
      super("new_source_page");
      this.setTitle("Export source");
      this.setDescription("Please choose an export source");
      this.exportConfig = exportConfig;
      this.exportFormat = exportFormat;
      this.preferences = PreferenceManager.getInstance().subStore("ExportWizard");
   }

   public NewSourcePage(WizardState exportConfig) {
      this(exportConfig, null);
   }

   public boolean isCurrent() {
      return this.isCurrentPage();
   }

   @Override
   public void addContent(Composite parent) {
      this.container = parent;
      this.getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
      parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
      this.createHeader(parent, this.getTitle(), this.getDescription());
      OptionGroup group = new OptionGroup(parent, 0);
      group.setLayout(GridLayoutBuilder.create().margins(15, 15, 0, 6).spacing(-1, 15).build());
      group.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
      this.aggregationSupported = AppInfo.getInstance().isRestricted();
      if (this.aggregationSupported) {
         new UpgradePrompt(group, "export aggregation queries", this::rebuildIfAggregationChanged);
      }

      // Cleared because a rebuild calls addContent again, and the map must hold only the new
      // widgets.
      this.optionsBySource.clear();
      this.populateOptions(group);
      RadioOption aggregate = this.optionsBySource.get(ExportSource.AGGREGATE_QUERY);
      if (aggregate != null) {
         // This keeps any disabling done in populateOptions and also disables aggregation for
         // MONGODUMP; a null exportFormat leaves the option as it is.
         aggregate.setEnabled(aggregate.isEnabled() && !ExportFormat.MONGODUMP.equals(this.exportFormat));
      }

      // Precondition: sourceType must be one of the sources just populated. setSelected notifies
      // no listener, so the preference is not written here.
      this.optionsBySource.get(this.exportConfig.sourceType).setSelected(true);
      if (this.exportConfig.sourceType == ExportSource.CONNECTION_TREE_ITEM) {
         this.optionsBySource.get(ExportSource.CONNECTION_TREE_ITEM).requestFocus();
      }

      this.setControl(parent);
   }

   private void populateOptions(OptionGroup group) {
      ExportSource[] exportSources;
      // With the ROBO flag on, AGGREGATE_QUERY gets no option at all rather than a disabled one.
      if (FeatureFlags.ROBO.isEnabled()) {
         exportSources = Arrays.stream(ExportSource.values()).filter(it -> it != ExportSource.AGGREGATE_QUERY).toArray(ExportSource[]::new);
      } else {
         exportSources = ExportSource.values();
      }

      for (ExportSource exportSource : exportSources) {
         String linkText = "";
         boolean hasFeature = exportSource.getAppFeature() == null || AppInfo.hasFeature(exportSource.getAppFeature());
         // A null feature counts as available. Upgrade link text is added only for an unavailable
         // source while aggregationSupported is false.
         if (!this.aggregationSupported && !hasFeature) {
            linkText = TextUtils2.collapseNewlines(FeatureMessages.getUpgradeMessage(exportSource.getAppFeature(), "export-wizard"));
         }

         RadioOption option = new RadioOption(group, RadioOptionBuilder.of(exportSource.getDescriptionTitle(), exportSource.getDescriptionExtra()).linkText(linkText).build());
         // Unavailable options are disabled and get no listener that writes the state.
         if (hasFeature) {
            option.addSelectionListener((Consumer<RadioOption>) ((it) -> {
               this.exportConfig.sourceType = exportSource;
               // Stores the enum name, for example FIND_QUERY.
               this.preferences.put("lastSelectedNewSourceType", exportSource.toString());
            }));
         } else {
            option.setEnabled(false);
         }

         this.optionsBySource.put(exportSource, option);
      }

   }

   // Rebuilds the page once the restriction shown at creation time no longer applies.
   private void rebuildIfAggregationChanged() {
      // Returns at once unless the page was built with aggregationSupported true and AppInfo no
      // longer reports restricted.
      if (!this.aggregationSupported || AppInfo.getInstance().isRestricted()) {
         return;
      }

      // Every child is disposed, the header included, because addContent recreates all of them in
      // the same container.
      for (Control child : this.container.getChildren()) {
         child.dispose();
      }

      this.addContent(this.container);
      this.container.layout(true, true);
   }

   @Override
   public void refresh() {
      this.rebuildIfAggregationChanged();
      // The option may be missing or disabled, for example when its source lacks the feature.
      RadioOption option = this.optionsBySource.get(this.exportConfig.sourceType);
      if (option != null && option.isEnabled()) {
         option.setSelected(true);
         option.requestFocus();
      } else {
         // Fall back to the first enabled source.
         for (ExportSource possible : ExportSource.values()) {
            // Works in enum order. If no option is enabled, nothing is selected.
            RadioOption option2 = this.optionsBySource.get(possible);
            if (option2 != null && option2.isEnabled()) {
               // Selecting here notifies no listener, so exportConfig.sourceType keeps its earlier
               // value.
               option2.setSelected(true);
               option2.requestFocus();
               break;
            }
         }

      }
   }
}
