/*
 * Each constant names one tutorial and carries a display label, which also serves as the text of
 * its dock tab and as the key for finding and restoring that tab. getInAppTutorial reads the
 * stored per-tutorial flag and, when allowed, calls createInAppTutorialTab. That method reuses or
 * creates a tab item, fills it with a TutorialTab built by the constant's own factory method and
 * reveals it. The TutorialTab calls back into dispose to close itself and into
 * saveTutorialDontShowAgain when disposed, so the saved flag and the auto-open check use the same
 * property for each constant.
 */
package t3.utils.dbops;

import static t3.utils.dbops.TutorialTab.createStep;

import java.util.function.Function;

import app.eldanex.gui.AppWindow;
import app.utils.FeatureFlags;
import app.utils.settings.AppProperties;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabContainer;
import t3.utils.dock.tabs.TabItem2;

public enum TutorialType {

  /**
   * These labels become tab texts and are matched by exact equality in findTab and
   * getTutorialTabControl, so they must stay distinct and unchanged for saved tabs to be found
   * again.
   */
  AGGREGATION("Aggregation tutorial"),
  DATA_MASKING("Data Masking tutorial"),
  MIGRATION_TO_SQL("Migration to SQL tutorial"),
  MIGRATION_FROM_SQL("Migration from SQL tutorial"),
  RESCHEMA("Reschema tutorial");

  /**
   * Compared with String.equals, so case and spacing must match the tab text exactly.
   */
  final String type;

  TutorialType(String type) {
    this.type = type;
  }

  /**
   * Maps a tab item back to its tutorial by comparing the item's text with each label in turn,
   * then builds a fresh TutorialTab inside the item's folder without attaching it to the item. For
   * example, an item titled Reschema tutorial yields the Reschema tab, while text that matches no
   * label returns null.
   */
  public static TutorialTab getTutorialTabControl(TabItem2 ti) {
    var type = ti.getText();

      // Each branch calls the factory on the matching constant, so the new tab's TutorialType,
      // used later for closing and saving, is that constant; the order of the branches does not
      // matter while the labels are distinct.
      if(t3.utils.dbops.TutorialType.AGGREGATION.type.equals(type))
          return t3.utils.dbops.TutorialType.AGGREGATION.createAggregationTutorialTab(ti);
      else if(t3.utils.dbops.TutorialType.DATA_MASKING.type.equals(type))
          return t3.utils.dbops.TutorialType.DATA_MASKING.createDataMaskingTutorialTab(ti);
      else if(t3.utils.dbops.TutorialType.MIGRATION_TO_SQL.type.equals(type))
          return t3.utils.dbops.TutorialType.MIGRATION_TO_SQL.createMigrationToSqlTutorialTab(ti);
      else if(t3.utils.dbops.TutorialType.MIGRATION_FROM_SQL.type.equals(type))
          return t3.utils.dbops.TutorialType.MIGRATION_FROM_SQL.createMigrationFromSqlTutorialTab(ti);
      else if(t3.utils.dbops.TutorialType.RESCHEMA.type.equals(type))
          return t3.utils.dbops.TutorialType.RESCHEMA.createReschemaTutorialTab(ti);
      else return null;
  }

  //CHECKSTYLE:OFF
  public void getInAppTutorial(TabContainer tabContainer) {
    // Holds this tutorial's stored flag. The switch has no default, so a constant left out of it
    // keeps false and counts as not yet dismissed.
    boolean showTutorial = false;
      switch(this)
      {
        case AGGREGATION:
          showTutorial = AppProperties.getInstance().isAggregationInstructions();
          break;
        case DATA_MASKING:
          showTutorial = AppProperties.getInstance().isDataMaskingInstructions();
          break;
        case MIGRATION_TO_SQL:
          showTutorial = AppProperties.getInstance().isMigrationToSqlInstructions();
          break;
        case MIGRATION_FROM_SQL:
          showTutorial = AppProperties.getInstance().isMigrationFromSqlInstructions();
          break;
        case RESCHEMA:
          showTutorial = AppProperties.getInstance().isReschemaInstructions();
          break;
      }

    // The tab opens only when the automation accessibility feature flag is off and the stored flag
    // is false. The tab saves true on disposal unless the page's checkbox link set false, so
    // closing it normally stops later automatic openings.
    if(!FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled() && !showTutorial) {
      createInAppTutorialTab(tabContainer);
    }
  }

  /**
   * Focuses existing tab if present, opens new tab if not present.
   */
  //CHECKSTYLE:OFF
  public void createInAppTutorialTab(TabContainer tabContainer) {
    // Reuses the open tab for this tutorial if there is one, so repeated calls focus the same tab
    // instead of adding another.
    TabItem2 item = getTabItem(tabContainer);

    // A tab is built only when the item has no content or its content is disposed; an item
    // returned by findTab already holds a TutorialTab, which is kept as it is.
    if (SwtUtils.isWidgetDisposedOrNull(item.getContent())) {
        TutorialTab tab;
          switch(this){
              case AGGREGATION:
                  tab = createAggregationTutorialTab(item);
                  break;
              case DATA_MASKING:
                  tab = createDataMaskingTutorialTab(item);
                  break;
              case MIGRATION_TO_SQL:
                  tab = createMigrationToSqlTutorialTab(item);
                  break;
              case MIGRATION_FROM_SQL:
                  tab = createMigrationFromSqlTutorialTab(item);
                  break;
              case RESCHEMA:
                  tab = createReschemaTutorialTab(item);
                  break;
              default:
                  // Reached only by a constant with no case above, so a new constant needs its own
                  // case here or opening its tab throws at run time.
                  throw new IncompatibleClassChangeError();
          }

      // The label becomes the item text, which lets findTab and getTutorialTabControl find and
      // rebuild this tab later.
      item.setControl(tab);
      item.setText(type);

      tab.activate();
    }

    // Revealing the item and activating its dock manager are queued on the display, so they run
    // later on the UI thread, whether the tab was just built or already existed.
    SwtUtils.asyncExecOnDisplay(
        () -> {
          item.reveal();
          AppWindow.getInstance().activateDockManager(item.getFolder().getDockManager());
        }
    );
  }

  /**
   * Searches the whole application window first. Only when no matching tab exists does it ask the
   * container's dock manager for a new item, which is given a close button.
   */
  private TabItem2 getTabItem(TabContainer tabContainer) {
    TabItem2 ti = findTab();
    if (ti == null) {
      ti = tabContainer.getDockManager().createTabItem(tabContainer, false);
      ti.setShowClose(true);
    }
    return ti;
  }

  /**
   * Closes this tutorial by disposing its tab item. It expects the tab to be open, because it
   * calls dispose directly on the result of findTab.
   */
  public void dispose() {
    findTab().dispose();
  }

  /**
   * A tab matches only when its content is a TutorialTab and its text equals this label, so a tab
   * with the same text but other content is skipped.
   */
  public TabItem2 findTab() {
    Function<TabItem2, Boolean> checkFunc = it -> it.getContent() instanceof TutorialTab
        && (type.equals(it.getText()));
    return AppWindow.getInstance().findTabItem(checkFunc);
  }

  //CHECKSTYLE:OFF
  public void saveTutorialDontShowAgain(boolean dontShowAgain) {
    switch(this) {
      case AGGREGATION:
        AppProperties.getInstance().setAggregationInstructions(dontShowAgain);
        break;
      case DATA_MASKING:
        AppProperties.getInstance().setDataMaskingInstructions(dontShowAgain);
        break;
      case MIGRATION_TO_SQL:
        AppProperties.getInstance().setMigrationToSqlInstructions(dontShowAgain);
        break;
      case MIGRATION_FROM_SQL:
        AppProperties.getInstance().setMigrationFromSqlInstructions(dontShowAgain);
        break;
      case RESCHEMA:
        AppProperties.getInstance().setReschemaInstructions(dontShowAgain);
    }
  }

  //CHECKSTYLE:ON


  private TutorialTab createAggregationTutorialTab(TabItem2 ti) {
      // Every setter only stores a value, so the order of the builder calls does not matter. All
      // texts end up inside single-quoted script literals, so they use typographic apostrophes or
      // &#39; instead of a plain one. setVideo("") makes appendVideo emit updateTutorialVideo();
      // with no argument.
      return TutorialTab.create(ti.getFolder(), this, "Aggregation Editor")
          .setSubtitle("Combine data in a processing pipeline to extract insight:")
          .setVideo("")
          .setSteps(
              createStep("Select a source collection:",
                  "Choose a collection in the Connection Tree and open Aggregate either from the "
                      + "toolbar or by right-clicking for Open Aggregation Editor. DataBench will open "
                      + "a new Aggregation Editor with an empty pipeline. You can now <a "
                      + "href=\"https://databench.example/knowledge-base/articles/build-mongodb-aggregation-queries/"
                      + "?utm_source=aggregation&utm_medium=tutorial&utm_campaign=inapp"
                      + "\">build a MongoDB aggregation query</a>."),
              createStep("Add a pipeline stage:",
                  "Click on the + to add a stage to the pipeline. Select the stage operator on the "
                      + "drop down menu. The editor will change to a template of an appropriate stage "
                      + "configuration. Complete the configuration as needed. For example, for a $match "
                      + "operator, enter \"{ fieldname: value }\" to match a particular value. Read more "
                      + "about operator configuration in <a href=\"https://databench.example/knowledge-base/articles/mongodb-aggregation-operators-stages"
                      + "/?utm_source=aggregation-editor&utm_medium=link&utm_campaign=inapp"
                      + "&utm_content=operator-quick-reference\">Supported MongoDB Aggregation Operators "
                      + "and Stages</a>."),
              createStep("Compare input and output to the stage:",
                  "Using the two views below the stage editor, you can view the incoming records to "
                      + "the stage in \"Stage Input\" and the result of applying the stage to them in \"Stage "
                      + "Output\". If you change the stage configuration, you will be prompted to "
                      + "refresh these views."),
              createStep("Continue adding stages:",
                  "Once you are happy with a pipeline stage, repeat the process by clicking on the "
                      + "+. The stage will be added to the end of the pipeline. You can also clone "
                      + "existing stages and rearrange the stages order in the pipeline."),
              createStep("Use the resulting aggregation:",
                  "When you have aggregated your data as needed, you can generate Query Code, use "
                      + "Visual Explain to check the aggregation’s performance, and save the aggregation"
                      + " to disk for later use. Aggregations, on their own, can write new collections "
                      + "and update data.  They can also be used as a source query for Exporting and,"
                      + " in turn, be scheduled as part of a task."))
          .setOrigin("aggregate")
          .build();
  }

  /**
   * Builds the six-step data masking tutorial with origin dataMasking; here the subtitle and the
   * empty video are set after the steps.
   */
  private TutorialTab createDataMaskingTutorialTab(TabItem2 ti) {
      // The item's folder is the parent composite, so the tab is created there first and attached
      // to the item afterwards by setControl in createInAppTutorialTab.
      return TutorialTab.create(ti.getFolder(), this, "Data Masking")
          .setSteps(
            createStep("Select a source collection:", "Choose a collection in the Connection Tree "
                +
                "and open Data Masking either from the toolbar or by right-click. DataBench will " +
                "automatically create its corresponding data masking unit in the Overview tab. If " +
                "no connections are active when Data Masking is triggered, click on \"Select " +
                "source connection\" in the Overview tab."),
            createStep("Add more data masking units:", "Each data masking unit corresponds to a " +
                "collection to be obfuscated. Click on the Overview tab to view any " +
                "automatically-created units from Step 1. To add more units, click on \"Add " +
                "unit\" or drag and drop collections from the Connection Tree. Each unit will open"
                + " in a separate Data Masking Unit tab."),
            createStep("Apply a data masking method to each field:",
                "Open a Data Masking unit, right-click on a field, and choose Edit Mask – or click"
                    + " on the button in the toolbar – to <a href=\"https://databench.example/knowledge-base"
                    +
                "/articles/mongodb-data-masking-tool"
                +
                "/?utm_source=data-masking&utm_medium=tutorial&utm_campaign=inapp#apply-data-masking-techniques-to-fields"
                        +
                "\">apply a data masking technique to that field</a>. " +
                "Repeat as needed until you have masked the entire collection."),
            createStep("Choose a target collection or overwrite the source:", "By default, the " +
                "masked copy will be saved as a new target collection named \"«" +
                "source_collection_name»_masked\". You can also select a different target " +
                "collection or choose to overwrite the source collection."),
            createStep("Preview masked documents:",
                "The JSON Preview tab dynamically updates as you make changes. Double-check " +
                    "that your documents look correct and make adjustments as needed."),
            createStep("Run Data Masking – or save it as a task for future reuse:",
                "Click on \"Run all units\" to run all units or on \"Run enabled units\" to run " +
                    "the enabled units in the Overview tab. Alternatively, save the data masking " +
                    "job as a task that you can later run on-demand or schedule.")
          )
          .setOrigin("dataMasking")
          .setSubtitle("Protect sensitive data by masking collections in just a few steps:")
          .setVideo("")
          .build();
  }

  /**
   * Builds the five-step migration-to-SQL tutorial; its origin, sqlMigration, is the same as the
   * reverse migration tutorial's, so the page gets the same origin value for both directions.
   */
  private TutorialTab createMigrationToSqlTutorialTab(TabItem2 ti) {
      // The typographic quotes around Mappings need no escaping inside the single-quoted literals
      // that TutorialTab builds.
      return TutorialTab.create(ti.getFolder(), this, "Migrate from MongoDB to SQL")
          .setSubtitle("Export MongoDB collections to SQL tables or files in just a few steps:")
          .setVideo("")
          .setSteps(
            createStep("Choose your MongoDB migration source and SQL target destination:",
                "Select a MongoDB source connection and your SQL target server or folder."),
            createStep("Add one or more export units:", "Click on \"Add export units\" and choose"
                +
                " as many as you need. Each export unit corresponds to a MongoDB collection or " +
                "view to be exported to SQL."),
            createStep("Map MongoDB fields to SQL columns:",
                "Select an export unit and click on “Mappings” – or double-click on any unit – to "
                    + "<a href=\"https://databench.example/knowledge-base/articles/mongodb-to-sql-migration"
                    + "/?utm_source=mongodb-to-sql-migration&utm_medium=tutorial&utm_campaign=inapp"
                    + "#mappings\">configure how documents should be mapped to SQL tables</a> before"
                    + " exporting."),
            createStep("Preview SQL tables and statements:", "Click on the SQL Table Preview or " +
                "SQL Statement Preview tabs to double-check that your migration looks correct and"
                + " make mapping adjustments as needed."),
            createStep("Run your migration – or save it as a task for future reuse:",
                "Run selected export units or the entire migration. " +
                    "Alternatively, save the migration as a task that you can later run on-demand or schedule.")
          )
          .setOrigin("sqlMigration")
          .build();
  }

  /**
   * Builds the five-step migration-from-SQL tutorial, also with origin sqlMigration; the second
   * step contains <br> and <i> markup, which is passed to the page as it is.
   */
  private TutorialTab createMigrationFromSqlTutorialTab(TabItem2 ti) {
      // The step texts use escaped double quotes and a typographic apostrophe, never a plain one,
      // which keeps the single-quoted script literals intact.
      return TutorialTab.create(ti.getFolder(), this, "Migrate from SQL to MongoDB")
          .setSubtitle("Import SQL tables to MongoDB collections in just a few steps:")
          .setVideo("")
          .setSteps(
            createStep("Choose your SQL migration source and MongoDB target destination:", 
                "Connect to your source SQL server and your target MongoDB connection."),
            createStep("Add one or more import units:", "Click on \"Add import units\" and select" +
                " as many as you need. Each import unit corresponds to a SQL table or a custom " +
                "SQL query to be imported to a MongoDB collection."
                + "<br><i>Warning: The use of destructive statements at this step can lead to data loss</i>."),
            createStep("Map SQL columns to MongoDB fields:",
                "Choose an import unit and click on \"Mappings\" – or double-click on any unit – to "
                    + "<a href=\"https://databench.example/knowledge-base/articles/sql-to-mongodb-migration"
                    + "/?utm_source=sql-to-mongodb-migration&utm_medium=tutorial&utm_campaign=inapp"
                    + "#relationships-between-datasets\">configure how the source SQL columns should"
                    + " be mapped to MongoDB fields</a> before importing."),
              createStep("Preview MongoDB documents:", "The JSON output preview panel updates as " +
                      "you make changes to mappings, so you can double-check your MongoDB document’s "
                      + "schema is correct before migration."),
              createStep("Run your migration – or save it as a task for future reuse:",
                "Run selected export units or the entire migration. " +
                    "Alternatively, save the migration as a task that you can later run on-demand or schedule."))
          .setOrigin("sqlMigration")
          .build();
  }

  /**
   * Builds the six-step Reschema tutorial with origin reschema. Its title is shown only on the
   * page, while the tab item shows the constant's label set in createInAppTutorialTab.
   */
  private TutorialTab createReschemaTutorialTab(TabItem2 ti) {
    // The title and steps use &#39; rather than an apostrophe because they are placed inside
    // single-quoted script strings.
    return TutorialTab.create(ti.getFolder(), this, "Update your collection&#39;s schema")
        .setSubtitle("Move existing collections or views to a new schema in just a few steps:")
        .setVideo("")
        .setSteps(
            createStep("Add a Reschema unit:", 
            "Each Reschema unit corresponds to a source collection whose schema you&#39;ll modify. " +
                "Add as many units as you need. The easiest way is to drag and drop collections " +
                "from the Connection Tree."),
            createStep("Select a scan method:", 
            "Choose Quick to scan the first 200 documents, Full to scan the entire collection, or " + 
                "Custom for granular control."),
            createStep("Configure the source collection:", 
            "Need documents from other collections? " +
                "<a href=\"https://databench.example/knowledge-base/articles/mongodb-schema"
                + "/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp#merge-collections\">" +
                "Merge them with your chosen source collection</a> until you have all the raw " +
                "source data you need."),
            createStep("Add a target collection:", 
            "The target collection is where you&#39;ll apply the new schema to. Choose an existing "
                +
                "collection or create a new one directly from the toolbar."),
            createStep("Configure the new schema:", 
            "This is where the transformation happens. Select the fields to be included in the "
                + "new schema. Add or remove fields, move them up or down, embed fields, flatten "
                + "objects and arrays, change field types, or extract fields to a new collection. "
                + "<a href=\"https://databench.example/knowledge-base/articles/mongodb-schema"
                + "/?utm_source=reschema&utm_medium=tutorial&utm_campaign=inapp\">"
                + "Repeat as needed.</a> Changes should appear in the Preview tab below as you go."),
              createStep("Run Reschema:", "Once ready, click on Run in the toolbar. " +
                  "Your target collection should be created or updated with the new schema.")
          )
          .setOrigin("reschema")
          .build();
  }

}
