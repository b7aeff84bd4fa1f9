/*
 * Edits one IntelliShell script unit of a job in place: the upper row picks the unit's source (by
 * dialog or by dropping a tree node) and its target file, and the lower area hosts a live shell
 * tab opened on the source's connection. Each source change updates the model, refreshes the
 * picker label and reopens the shell tab through refreshEditor. Every edit is reported through
 * onChange, which the suppressUpdates flag silences during construction and while a new shell tab
 * is bound, so programmatic setup does not count as a user change.
 */
package t3.eldanex.gui.intellishell.tab;

import java.util.List;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.scriptjob.model.JobUnit;
import t3.eldanex.gui.scriptjob.model.ScriptTarget;
import t3.eldanex.gui.util.ScriptUtils;
import app.utils.Clipboard2;
import app.utils.FileFilter;
import app.utils.NameValidator;
import app.utils.TextUtils;
import app.utils.connman.Connection3;
import app.utils.connman.Connection4;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.cache.CachedConnectionProvider;
import t3.utils.connman.cache.ConnectionProviders;
import app.utils.export.ExportOptions;
import app.utils.export.FileContentSource;
import t3.utils.export.source2.CollectionSource;
import t3.utils.export.source2.ConnectionTreeSource;
import t3.utils.export.source2.DatabaseSource;
import t3.utils.export.source2.ExportSource;
import t3.utils.export.source2.ExportSourceRules;
import app.utils.gui.Lifecycle;
import app.utils.gui.TokenizedTextField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Composite for editing an IntelliShell script unit inside a tab. Edits the unit
 * model directly.
 */
public class IntelliShellScriptComposite extends Composite implements Lifecycle {
  private DragAndDropComposite sourcePicker;
  private JobUnit model;
  private TokenizedTextField targetFileField;
  /**
   * Yields the current ExportOptions on every call, supplying the default path, invalid-character
   * replacement and file placeholder used for target paths.
   */
  private Supplier dataSupplier;
  private IntelliShellTab editor;
  /**
   * Latest path the unit reported to its listener; when present it seeds the file dialog instead
   * of the built default path.
   */
  private Optional targetFileOverride = Optional.empty();
  private Runnable onChange;
  private Composite editorArea;
  private Connection3 connection;
  /**
   * Owns the connection held in the field above; it is released before a new connection is opened
   * and on close.
   */
  private CachedConnectionProvider connectionHandle;
  /**
   * True while the composite sets values itself; onChange, onEditorChanged and refreshTargetText
   * check it.
   */
  private boolean suppressUpdates = false;
  private final String unitTabKey = "intellishellScriptUnitTab";

  public IntelliShellScriptComposite(Composite parent, JobUnit job,
      Runnable onScriptUpdate, Supplier data) {
    super(parent, 0);
    // Updates are suppressed for the whole build, so filling in the picker and target field does
    // not report the unit as changed.
    this.suppressUpdates = true;
    this.model = job;
    this.onChange = () -> {
      if (!this.suppressUpdates) {
        onScriptUpdate.run();
      }

    };
    this.dataSupplier = data;
    this.buildLayout();
    this.refreshSource();
    this.suppressUpdates = false;
  }

  private void buildLayout() {
    this.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0, 5, 0).build());
    // Two equal-width columns: the source picker on the left, the target file row added by
    // pickTargetPathRow on the right.
    Composite pickerComposite = new Composite(this, 0);
    pickerComposite.setLayoutData(
        LayoutDataBuilder.fillDefaults().grab(true, false).create());
    pickerComposite
        .setLayout(GridLayoutBuilder.fillDefaults().equalWidthColumns(true).margins(8, 8, 0, 5).columns(2)
            .build());
    Composite sourceTitleLayout = new Composite(pickerComposite, 0);
    sourceTitleLayout.setLayoutData(
        LayoutDataBuilder.fillDefaults().grab(true, false).create());
    sourceTitleLayout.setLayout(
        GridLayoutBuilder.fillDefaults().spacing(0, 8).build());
    Label sourceTitle = new Label(sourceTitleLayout, 0);
    sourceTitle.setText("IntelliShell Script Source");
    sourceTitle.setFont(JFaceResources.getFontRegistry()
        .getBold("org.eclipse.jface.defaultfont"));
    this.sourcePicker = new DragAndDropComposite(sourceTitleLayout,
        ChangeSourceAction.CHANGE_SOURCE, () -> {
      // Label shown by the picker; empty when the unit has no source yet.
      if (null != this.model && null != this.model.getSource()) {
        return this.model.getSource().getStyledLabel();
      }
      else
        return new StyledString("");
    }, () -> {
      Shell parentShell = this.getShell();
      ExportSource dbCursor =
            null == this.model ? null : this.model.getSource();
      ConnectionSelectionDialog dialog =
            new ConnectionSelectionDialog(parentShell, dbCursor);
      // On OK with a source chosen, the model is updated first, then the picker is refreshed and
      // the shell tab is reopened on the new connection.
      if (dialog.open() == 0) {
        ExportSource connectionSource =
              dialog.getSelectedSource();
        if (null != connectionSource) {
          this.model.setSource(connectionSource);
          this.onEditorChanged();
          this.refreshEditor();
        }
      }
    }, null, null, () -> {
      Clipboard2.copyTextSafely(this.model.getSource().getDisplayName());
    }, (nodes) -> {
      ExportSource target =
            null == this.model ? null : this.model.getSource();
      // Only single-node drops are handled; dropping several nodes does nothing.
      if (((List) nodes).size() == 1) {
        ConnectionTreeSource newTarget =
              ExportSourceRules.toExportSource((TreeNode) ((List) nodes).get(0));
        boolean validSource = false;
        // Accepts only database or collection nodes; a connection node or an unconvertible node
        // shows an error and leaves the source unchanged.
        if (null != newTarget && newTarget instanceof DatabaseSource
              || newTarget instanceof CollectionSource) {
          validSource = true;
        }

        if (!validSource) {
          MessageDialogs.showError(this.getShell(), "Invalid source",
                "Invalid source selected, please select a valid one.");
        }
        else {
          this.model.setSource(newTarget);
          this.onEditorChanged();
          this.refreshEditor();
        }
      }

    }, false, false, false);
    this.pickTargetPathRow(pickerComposite);
    SwtUtils.createSeparator(this);
    // Fills the remaining height and receives the embedded shell tab.
    this.editorArea = new Composite(this, 0);
    this.editorArea
        .setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    this.editorArea.setLayout(GridLayoutBuilder.fillDefaults().build());
    this.refreshEditor();
    this.refreshSource();
  }

  /**
   * Replaces the embedded shell tab: disposes the old tab, releases the old connection, then
   * resolves the unit's source id to a connection and opens a new tab inside editorArea. An
   * unknown id is only logged and a failed connect shows an error; both leave the area without a
   * tab.
   */
  private void refreshEditor() {
    if (!SwtUtils.isWidgetDisposedOrNull(this.editor)) {
      this.editor.dispose();
    }

    if (null != this.connection) {
      this.connectionHandle.release();
      this.connection = null;
    }

    Connection4 data = (Connection4)ConnectionManager.getInstance().findConnection(this.model.getSourceId());
    if (data == null) {
      Logger.error("Could not resolve source connection for executing IntelliShell script: "
          + this.model.getSourceId());
    }
    else {
      try {
        this.connectionHandle =
              ConnectionProviders.createProvider(data);
        this.connection = this.connectionHandle.getConnection();
      }
      catch (Exception e) {
        MessageDialogs.showError(this.getShell(), "Error Opening File",
            "Could not connect to the Source: " + this.model.getSource().getDisplayName());
        if (null != this.connection) {
          this.connectionHandle.release();
        }

        return;
      }

      try {
        if (null != this.connection) {
          // The script is saved before opening so a change made by binding, which runs while
          // updates are suppressed, can be reported afterwards.
          String previousText = this.model.getScript();
          AppWindow.getInstance().openShellTab(
              AppWindow.getInstance().getTabArea().getActiveFolder(),
              this.connection, this.model.getSource().getDatabaseName(), null,
              this.model.getSource().getCollectionName(), null, null,
              (t) -> {
                AppWindow.getInstance().bindUnitToHost(
                  AppWindow.getInstance().getTabArea(), t,
                  this.model, this.onChange);
              }, (ex) -> {
              },
              this.editorArea, (tab) -> {
                // Binding the unit to the new tab runs with updates suppressed, so script text
                // loaded into the tab is not reported as a user edit.
                this.suppressUpdates = true;
                tab.setLayoutData(LayoutDataBuilder.fillDefaults()
                  .grab(true, true).create());
                AppWindow.getInstance().bindUnitToTab(
                  tab, this.model, this.onChange);
                tab.disableQueryAssistInEditor();
                tab.layout(true, true);
                this.editorArea.getParent().layout(true, true);
                this.editor = tab;
                this.suppressUpdates = false;
              },
              "intellishellScriptUnitTab");
          // Reports a change only when both texts are non-blank and differ, e.g. 'db.a.find()'
          // before and 'db.b.find()' after; a blank old or new script reports nothing.
          if (StringUtils.isNotBlank(previousText)
                && StringUtils.isNotBlank(this.model.getScript())
                && !previousText.equals(this.model.getScript())) {
            this.onChange.run();
          }
        }
      }
      catch (Exception e) {
        // Clears the flag in case the failure happened inside the tab callback, and drops the
        // connection so the next refresh does not release it again.
        this.suppressUpdates = false;
        Logger.warn(
            "Unable to edit the script from intellishell script task tab");
        if (null != this.connection) {
          this.connectionHandle.release();
          this.connection = null;
        }
      }

    }
  }

  public IntelliShellTab getEditor() {
    return this.editor;
  }

  @Override
  public boolean close(boolean force) {
    // Releases the shell connection's handle when one is held.
    if (null != this.connection) {
      this.connectionHandle.release();
    }

    return false;
  }

  private void pickTargetPathRow(Composite container) {
    Composite titleLayout = new Composite(container, 0);
    titleLayout.setLayoutData(
        LayoutDataBuilder.fillDefaults().grab(true, false).create());
    titleLayout.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 8).build());
    Label title = new Label(titleLayout, 0);
    title.setLayoutData(
        LayoutDataBuilder.swtDefaults().align(4, 16777216).create());
    title.setText("IntelliShell Script Target File");
    title.setFont(JFaceResources.getFontRegistry()
        .getBold("org.eclipse.jface.defaultfont"));
    // Keeps the latest path the unit reports as the file dialog's starting point, ignoring reports
    // after this composite is disposed.
    this.model.addListener((path) -> {
      if (!SwtUtils.isWidgetDisposedOrNull(this)) {
        this.targetFileOverride = Optional.ofNullable(path);
      }

    });
    // The three callbacks handle typed text, the browse action and supplying the default path.
    this.targetFileField = new TokenizedTextField(titleLayout,
        (newtext) -> {
      this.onTargetChanged((String) newtext);
    }, () -> {
      return this.pickTargetPath(this.model);
    }, () -> {
      return ScriptUtils.resolveOutputPath(
        ((ExportOptions)this.dataSupplier.get()).getDefaultPath(), this.model,
            ((ExportOptions)this.dataSupplier.get()).invalidCharReplacement,
            ((ExportOptions)this.dataSupplier.get()).getDefaultFilePlaceholder());
    });
    this.targetFileField.addValidListener((trim) -> {
      if (this.model.getTarget() != null) {
        this.model.getTarget().setValid(trim);
      }

    });
    // Two invalid listeners: the first stores the bad path on the target, the second still reports
    // the unit as changed.
    this.targetFileField.addInvalidListener((paterr) -> {
      if (this.model.getTarget() != null) {
        this.model.getTarget().setInvalidPath(paterr);
      }

    });
    this.targetFileField.addInvalidListener((newtext2) -> {
      this.onChange.run();
    });
    this.targetFileField.setErrorMessage(NameValidator.PATH_HELP_FILE);
    this.targetFileField.setSeparator(this.model.getFileExtension());
    // Units with no target or a default-path target start with the path built from the export
    // options, split into segments with the invalid-character replacement and rejoined with the
    // platform separator; others show their saved template.
    if (null == this.model.getTarget() || this.model.getTarget().usesDefaultPath()) {
      String defaultPath = ScriptUtils.buildOutputPath(
          ((ExportOptions)this.dataSupplier.get()).getDefaultPath(), this.model,
              ((ExportOptions)this.dataSupplier.get()).invalidCharReplacement,
              ((ExportOptions)this.dataSupplier.get()).getDefaultFilePlaceholder());
      defaultPath = String.join(File.separator,
          ScriptUtils.splitPathSegments(defaultPath,
              ((ExportOptions)this.dataSupplier.get()).invalidCharReplacement));
      this.targetFileField.setValue(defaultPath);
    }
    else {
      this.targetFileField.setValue(this.model.getTarget().getTemplate());
    }

    if (SwtUtils.isWidgetAlive(container)) {
      container.layout(true, true);
    }

  }

  /**
   * Opens a save dialog seeded from the override or the built default. E.g. '/out/orders.js' gives
   * file name 'orders.js'; the filter path gets the full string, and the dialog's chosen path is
   * returned.
   */
  private String pickTargetPath(JobUnit unit) {
    Path initialPath =
      Paths.get((String)this.targetFileOverride.orElse(
        ScriptUtils.buildOutputPath(((ExportOptions)this.dataSupplier.get()).getDefaultPath(),
              unit, ((ExportOptions)this.dataSupplier.get()).invalidCharReplacement,
              ((ExportOptions)this.dataSupplier.get()).getDefaultFilePlaceholder())));
    FileSaveDialog dialog =
      ((new FileSaveDialog(this.getShell(),
              "Select target file")).setFilters(new FileFilter("Text Files",
                  "*" + unit.getFileExtension()), FileFilter.ALL_FILES))
        .setFileName(TextUtils.stringOf(initialPath.getFileName()));
    return dialog.setFilterPath(initialPath.toString()).saveFile();
  }

  /**
   * Applies typed text unless updates are suppressed, but always when the unit has no target yet
   * so one is created. Segments are rejoined with the platform separator before a new ScriptTarget
   * replaces the old one.
   */
  private void onTargetChanged(String newValue) {
    if (!this.suppressUpdates || this.model.getTarget() == null) {
      newValue = String.join(File.separator, ScriptUtils
          .splitPathSegments(newValue, ((ExportOptions)this.dataSupplier.get()).invalidCharReplacement));
      this.model
          .setTarget(new ScriptTarget(FileContentSource.fromPathString(newValue)));
      this.onChange.run();
    }
  }

  /**
   * Pushes the model's source to the picker and lays out the composite again.
   */
  public void refreshSource() {
    this.sourcePicker.setSource(this.model.getSource());
    this.layout(true, true);
  }

  protected void onEditorChanged() {
    if (!this.suppressUpdates) {
      this.refreshSource();
      this.onChange.run();
    }
  }

  /**
   * Outside suppression the field is reset to the resolved default path; while suppressed it shows
   * the target's own description.
   */
  protected void refreshTargetText() {
    String defaultText = ScriptUtils.resolveOutputPath(
        ((ExportOptions)this.dataSupplier.get()).getDefaultPath(), this.model,
        ((ExportOptions)this.dataSupplier.get()).invalidCharReplacement,
        ((ExportOptions)this.dataSupplier.get()).getDefaultFilePlaceholder());
    if (!this.suppressUpdates) {
      this.targetFileField.setValue(defaultText);
    }
    else {
      this.targetFileField
          .setValue(null != this.model ? this.model.getTarget().describe() : defaultText);
    }

  }
}
