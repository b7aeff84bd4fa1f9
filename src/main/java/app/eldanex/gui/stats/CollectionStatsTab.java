/*
 * Shows one collection's statistics document as an expanded tree, loaded through the connection's
 * cache, with byte-sized fields given human-readable formatting. The load callbacks hop back to
 * the UI thread, format the document, wrap it in a CursorResult built from a find query on the
 * collection, and hand it to showResult. A tab is built either by create, which also activates it,
 * or from a saved config, which restores database and collection names and refreshes once the
 * connection is back.
 */
package app.eldanex.gui.stats;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.CursorResult;
import app.utils.TextUtils2;
import app.utils.connman.Connection3;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.HumanReadable;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mapping.aggregate.FindQuery;
import app.utils.state.AppState;
import app.utils.state.KeyValues;

public final class CollectionStatsTab extends StatsTab {
  /**
   * Each entry gets "$" appended and is matched with find against a field path, so an unanchored
   * name matches any path ending in it, while a "^" entry must match the whole path: "^dataSize"
   * becomes "^dataSize$" and matches only the path "dataSize", and "^indexSizes\\..*" matches
   * "indexSizes._id_". Matching is case-sensitive, so "size$" does not match "avgObjSize". Being a
   * set, order is irrelevant.
   */
  private static final List<Pattern> sizePatterns =
      Collections.unmodifiableList(
          Sets
              .newHashSet(
                  "fixed-record size",
                  "bytes written from cache",
                  "maximum internal page key size",
                  "maximum leaf page value size",
                  "checkpoint size",
                  "file bytes available for reuse",
                  "cursor-insert key and value bytes inserted",
                  "cursor-remove key bytes removed",
                  "maximum leaf page size",
                  "size",
                  "file size in bytes",
                  "maximum leaf page key size",
                  "leaf page key bytes discarded using prefix compression",
                  "bytes read into cache",
                  "file allocation unit size",
                  "maximum internal page size",
                  "internal page key bytes discarded using suffix compression",
                  "cursor-update value bytes updated",
                  "^avgObjSize",
                  "^dataSize",
                  "^storageSize",
                  "^indexSize",
                  "^fileSize",
                  "^maxSize",
                  "^extentFreeList.totalSize",
                  "^totalIndexSize",
                  "^indexSizes\\..*",
                  "^lastExtentSize")
          .stream()
          .map(it -> it + "$")
          .map(Pattern::compile)
          .collect(Collectors.toList()));

  public static CollectionStatsTab create(
      final Composite parent,
      final AppWindow appWindow,
      final Connection3 toConnection) {

    // The constructor alone does not activate the tab; create does both.
    final CollectionStatsTab tab = new CollectionStatsTab(parent, appWindow, toConnection);
    tab.activate();
    return tab;
  }

  /**
   * Private: tabs come only from create or from the config constructor.
   */
  private CollectionStatsTab(
      final Composite parent,
      final AppWindow appWindow,
      final Connection3 toConnection) {

    super(parent, appWindow, toConnection);
    this.titleLabel.setText("Collection Statistics");
  }

  private static final String TYPE = "CollectionStatsTab";

  CollectionStatsTab(final CollectionStatsTabConfig config, final KeyValues pv) {
    // A restored tab passes no connection, so the base constructor schedules no immediate read.
    this((Composite) pv.get("parent"), (AppWindow) pv.get("appWindow"), null);
    this.dbName = (String) config.get("database");
    this.collectionName = (String) config.get("collection");
    // restoreConnection has already set the connection before this action, so it only defers a
    // refresh.
    restoreConnection(config, (Consumer<Connection3>) c -> deferRunnable(this::refresh));
  }

  @Override
  public void onActivate() {
    if (!isInitialized()) {
      return;
    }
    super.onActivate();
    // Keeps the main window's tree selection on this tab's collection.
    AppWindow.getApplicationWindow().selectTreePath(getConnection(), getDbName(), getCollectionName());
  }

  @Override
  public void refresh() {
    if (busy) {
      MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
      return;
    }
    // The callbacks check this display for disposal and use asyncExec to reach the UI thread,
    // since they can arrive after the window has closed.
    final Display display = getDisplay();
    getConnection()
        .getCache()
        .loadStats(
            this.dbName,
            this.collectionName,
            (Consumer<DocumentField2>) (final DocumentField2 result) -> {
              if (display.isDisposed()) {
                return;
              }

              display.asyncExec(
                  () -> {
                    finishOperation();
                    // Formatting happens on the UI thread, just before the result is shown.
                    final DocumentField2 formattedResult = formatSizeStats(result);
                    final FindQuery findQuery = FindQuery.createWithConnection(
                        getConnection(),
                        this.dbName,
                        this.collectionName);

                    final CursorResult cursorResult = new CursorResult(findQuery);
                    cursorResult.addDocument(formattedResult);
                    // Label of the single document node in the view.
                    formattedResult.setDisplayName("(1) {collection stats}");
                    showResult(cursorResult, false);
                  });
            },
            (Consumer<Throwable>) e -> {
              if (display.isDisposed()) {
                return;
              }
              display.asyncExec(() -> reportError("Collection Statistics", e));
            });

    // The status is shown after the request is issued; clearing dirty stops onActivate from
    // requesting the same statistics again.
    showStatus("Reading statistics", true, false);
    this.dirty = false;
  }

  // Shows byte-sized statistics in human-readable form.
  private DocumentField2 formatSizeStats(final DocumentField2 doc) {
    doc
        .getAllFields(false)
        .forEach(
            (Consumer<DocumentField>) (final DocumentField it) -> {
              // Every field of the document is tested against every pattern; one match is enough
              // to attach a formatter.
              if (sizePatterns.stream().anyMatch(p -> p.matcher(it.getPath()).find())) {
                it.setAttachment(
                    HumanReadable.class,
                    (HumanReadable) () -> TextUtils2.formatBytesWithCount((Number) it.getValue()));
              }
            });
    // The same document is returned, changed in place.
    return doc;
  }

  @Override
  public void showResult(
      final CursorResult cursorResult,
      final boolean selectFirst) {
    // A result delivered after the tab was disposed is dropped.
    if (isDisposed()) {
      return;
    }

    super.showResult(cursorResult, selectFirst);
    // Expands after the base class has filled the tree, so every nested statistic is visible.
    expandAllTree();
  }

  /**
   * Connection info and children are written first; database and collection keys are written only
   * when set.
   */
  public final CollectionStatsTabConfig toConfig() {
    final CollectionStatsTabConfig result = new CollectionStatsTabConfig();
    addConnectionInfo(result);
    saveChildren(result);

    if (this.dbName != null) {
      result.put2("database", this.dbName);
    }

    if (this.collectionName != null) {
      result.put2("collection", this.collectionName);
    }

    return result;
  }

  @Override
  public AppState captureState() {
    return toConfig();
  }
}
