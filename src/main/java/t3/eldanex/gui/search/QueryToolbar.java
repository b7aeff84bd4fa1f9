/*
 * Toolbar and editor for a find query: it builds a history bar, copy and paste buttons and a
 * QueryBar, and exposes the QueryBar's filter, projection, sort, skip and limit. Queries come in
 * from the clipboard, a script file or a saved bookmark. Text input is either a lone JSON
 * document, taken as the filter, or a find script parsed by ScriptParser. Each successful change
 * runs the onChange callback given to the constructor, and copying either puts a full find script
 * on the clipboard or shows which expressions have syntax errors.
 */
package t3.eldanex.gui.search;

import com.mongodb.client.model.Collation;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.LoadFileItem;
import t3.eldanex.gui.aggregation.ErrorDialog;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Clipboard2;
import app.utils.ExpressionKind;
import app.utils.FileFilter;
import app.utils.IndexSpecType;
import app.utils.MongoUtils;
import app.utils.QueryBar;
import app.utils.ScriptType;
import t3.utils.extjson.ExtendedJsonParser;
import t3.utils.findquery.QueryHistory;
import t3.utils.findquery.SavedQuery;
import t3.utils.findquery.ScriptParser;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeRegistrar;
import t3.utils.history.QueryController;
import t3.utils.history.TabType;
import t3.utils.history.ToolbarMode;
import t3.utils.mapping.aggregate.FindQuery;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class QueryToolbar {
  Composite container;
  private QueryBar queryPanel;
  /**
   * Read on each copy; its result is cast to String and passed first to the find script builder.
   */
  private Supplier querySupplier;
  private Runnable onChange;
  // matches a query given as a single JSON document (DOTALL)
  private final Pattern jsonPattern;
  private LoadFileItem historyBar;
  private ToolItem pasteItem;

  public QueryToolbar(Composite parent, Runnable onChange, Supplier querySupplier) {
    // \A and \z anchor the whole input and DOTALL lets .* span lines, so "  {\n a: 1\n}\n" matches
    // while "db.c.find({})" does not and goes to ScriptParser.
    this.jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", 32);
    this.querySupplier = querySupplier;
    // The callbacks must be set before build, which passes onChange to the QueryBar; assigning
    // them afterwards would hand it null.
    this.onChange = onChange;
    build(parent);
  }

  public void build(Composite parent) {
    container = new Composite(parent, 0);
    container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
    container.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).span(2, 1).build());
    container.setBackground(ThemeRegistrar.getAlternateBackground());
    ToolBar historyToolbar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(container);
    historyToolbar.setBackground(ThemeRegistrar.getAlternateBackground());
    historyBar = new LoadFileItem(historyToolbar, ResourceRegistry.secondary, 
    		this::openSavedQueries, this::loadFromFile, (Consumer<SavedQuery>) this::applyBookmark);
    ToolItem copyItem = new ToolItem(historyToolbar, 8);
    copyItem.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
    copyItem.setText("Copy query to clipboard");
    copyItem.addSelectionListener(new CopyQueryListener(this));
    // The paste item is kept in a field so setEnabled can switch it; the copy item is only a
    // local.
    pasteItem = new ToolItem(historyToolbar, 8);
    pasteItem.setImage(IconRegistry2.getIcon(GuiIcon.Paste));
    pasteItem.setText("Paste query from clipboard");
    pasteItem.addSelectionListener(new PasteQueryListener(this));
    SwtUtils.createSeparator(container);
    queryPanel = new QueryBar(container, true, false, this.onChange, ThemeRegistrar.getAlternateBackground(), null);
  }

  public void loadFromFile() {
	  // Without the value search feature no file dialog opens.
	  if (!AppInfo.checkFeature(container.getShell(), AppFeature.VALUE_SEARCH))
		  return;
		  ScriptType scriptType = ScriptType.FIND_SCRIPT;
		  FileFilter[] filters = scriptType.getContexts();
		  try {
			  FileOpenDialog dialog = new FileOpenDialog(
					  SwtUtils.getDisplay().getActiveShell(), "Open " + scriptType.getName())
					  .setFilters(filters);
			  File inFile = dialog.openFile();
			  // A null file means the dialog gave no file; the content step is skipped but
			  // onChange still runs.
			  if (inFile != null) {
				  // The whole file is read at once with the platform's default charset.
				  String content = Files.readString(inFile.toPath(), Charset.defaultCharset());
				  applyQuery(content);
			  }
		    this.onChange.run();
		  } catch (Exception ex) {
			  // Only dialog and file-read failures land here; applyQuery catches its own parse
			  // errors and shows its own dialog.
			  MessageDialogs.showError(
					  SwtUtils.getDisplay().getActiveShell(), "Execution Error",
					  "Could not execute the operation. Please try again.", ex);
			  Logger.error(ex, "Could not execute the operation. Please try again.");
		  }
  }

  final void applyQuery(String content) {
	  try {
		  // A lone JSON document replaces only the filter; projection, sort, skip, limit, disk use
		  // and collation are read back from the panel so they stay as they were.
		  if (this.jsonPattern.matcher(content).matches()) {
			   // validates the JSON before it is applied as the filter
			   new ExtendedJsonParser().parseSimple(content, true);
			   this.queryPanel.setValues(content, this.queryPanel.getProjectionText(), this.queryPanel.getSortText(), 
					   this.queryPanel.getSkip(), this.queryPanel.getLimit(), 
					   this.queryPanel.isDiskUseAllowed(), this.queryPanel.getCollation());
		  } else {
			   // Anything else is treated as a find script; a null parse result is turned into an
			   // exception so it reaches the same error dialog.
			   FindQuery fq = ScriptParser.parse(content);
			  if (fq == null)
				  throw new Exception(); 
			  this.queryPanel.setFromDocument(fq);
		  }
		  // Reached only when one of the two branches succeeded.
		  this.onChange.run();
	  } catch (Exception ex) {
		  // The dialog shows the exception text and, as its last argument, the content that failed
		  // to apply.
		  Logger.error("A paste from clipboard error occured");
		  (new ErrorDialog(SwtUtils.getDisplay().getActiveShell(), "Failed to paste", "Failed to paste query\n\nSyntax Error:\n" + ex, content)).open();
	  } 
  }
  
  public void copyQuery() {
    // With any validation error nothing is copied; only query, projection and sort errors are
    // gathered for the dialog.
    Map<ExpressionKind, String> errors = this.queryPanel.currentErrors();
    if (!errors.isEmpty()) {
      // With errors in query and sort, text becomes "<query>, <sort>" and errorText holds each
      // description and message on its own line; with no errors the else branch copies a find
      // script built from every panel value.
      String text = "", errorText = "";
      if (errors.containsKey(ExpressionKind.QUERY)){
        text += this.queryPanel.getQueryText();
        errorText += ExpressionKind.QUERY.getDescription() + ": " + errors.get(ExpressionKind.QUERY);
      }
      if (errors.containsKey(ExpressionKind.PROJECTION)) {
        text += (text.isEmpty() ? "" : ", ") + this.queryPanel.getProjectionText();
        errorText += (errorText.isEmpty() ? "" : "\n") + ExpressionKind.PROJECTION.getDescription() + ": "
            + errors.get(ExpressionKind.PROJECTION);
      }
      if (errors.containsKey(ExpressionKind.SORT)) {
        text += (text.isEmpty() ? "" : ", ") + this.queryPanel.getSortText();
        errorText += (errorText.isEmpty() ? "" : "\n") + ExpressionKind.SORT.getDescription() + ": "
            + errors.get(ExpressionKind.SORT);
      }
      (new ErrorDialog(SwtUtils.getDisplay().getActiveShell(), "Failed to copy", "Failed to copy query\n\nSyntax Error:\n"
    		  + errorText, text)).open();
    } else 
      Clipboard2.copyText(
          IndexSpecType.buildFindScript((String)this.querySupplier.get(), this.queryPanel.getQueryText(),
              this.queryPanel.getProjectionText(), this.queryPanel.getSortText(), this.queryPanel.getSkip(),
              this.queryPanel.getLimit(), this.queryPanel.isDiskUseAllowed(), this.queryPanel.getCollation()));
  }

  public void dispose() {
    // Skips a container that is null or already disposed, so calling dispose twice is harmless.
    if (!SwtUtils.isWidgetDisposedOrNull(this.container))
      this.container.dispose(); 
  }

  public void setQuery(String query, String projection, String sort, int skip, int limit, boolean allowDiskUse, Collation collation) {
	  this.queryPanel.setValues(query, projection, sort, skip, limit, allowDiskUse, collation);
  }

  public String getFilter() {
	  return this.queryPanel.getQueryText();
  }

  public String getProjection() {
	  return this.queryPanel.getProjectionText();
  }

  public String getSort() {
	  return this.queryPanel.getSortText();
  }

  public int getSkip() {
	  return this.queryPanel.getSkip();
  }

  public int getLimit() {
	  return this.queryPanel.getLimit();
  }

  public void setReadOnly(boolean readOnly) {
	  this.queryPanel.setReadOnly(readOnly);
  }

  public Map<ExpressionKind, String> getValidationErrors() {
	  return this.queryPanel.currentErrors();
  }

  public void setEnabled(boolean enabled) {
	  // The copy item is not switched here, so copying stays possible while editing is disabled.
	  historyBar.setEnabled(enabled);
	  this.pasteItem.setEnabled(enabled);
	  this.queryPanel.setButtonsEnabled(enabled);
  }

  private void applyBookmark(SavedQuery savedQuery) {
	  // The bookmark's collation goes through MongoUtils.parseCollation before it reaches the
	  // panel.
	  this.queryPanel.setValues(savedQuery.getQuery(), savedQuery.getProjection(), 
			  savedQuery.getSort(), savedQuery.getSkip(), 
			  savedQuery.getLimit(), savedQuery.isAllowDiskUse(),
			  MongoUtils.parseCollation(savedQuery.getCollation()));
    // Unlike applyQuery, no validation runs here; the bookmark's values are set as they are and
    // onChange follows.
    this.onChange.run();
  }
  
  public void openSavedQueries() {
	  // hasFeature, unlike checkFeature, takes no shell; without the feature the call simply
	  // returns.
	  if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY))
		  return;
		  // Opens a QueryController in BOOKMARK mode over the shared QueryHistory; a chosen item
		  // is cast to SavedQuery and applied, and the Boolean argument is ignored.
		  new QueryController(
				  this.container.getShell(), TabType.EXPORT_QUERY_TAB, ToolbarMode.BOOKMARK, Optional.empty(),
				  QueryHistory.getInstance(),
				  ResourceRegistry.secondary, (BiConsumer<HistoryItem, Boolean>) (HistoryItem item, Boolean b) -> applyBookmark((SavedQuery) item),
				  null, null
		   	).open();
	  }
}
