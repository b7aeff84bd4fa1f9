/*
 * A preview panel: a header row with a title, an optional preview-size combo, a document
 * navigator, an optional progress bar and an optional caller-filled area, above a separator and a
 * source viewer showing one string page at a time. setPages and setErrorMessage swap the page list
 * and the highlighting (JSON or plain) and then call refreshPage. refreshPage wraps currentPage
 * into range and shows that page with its 1-based number. The previous and next buttons step
 * currentPage and wrap around at either end.
 */
package t3.utils.export.connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;
import t3.utils.editor.LogLanguage;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public final class PageSizeSettings extends Composite {
  private final Composite navComposite;
  private final ProgressBar progressBar;
  private final Label pageNumberLabel;
  private final Label titleLabel;

  Combo previewSizeCombo;

  private int currentPage = 0;
  private final ContentAssistHelper sourceViewer;
  private List pages = new ArrayList();

  public PageSizeSettings(Composite parent, int style) {
    // null can only match the Consumer overload, so this builds a panel with no progress bar, no
    // preview-size combo and no stats area.
    this(parent, style, false, null);
  }

  public PageSizeSettings(
    Composite parent,
    int style,
    boolean showProgress,
    boolean showPreviewSize) {
    this(parent, style, showProgress, showPreviewSize, null);
  }

  public PageSizeSettings(
    Composite parent,
    int style,
    boolean showProgress,
    Consumer stats) {
    this(parent, style, showProgress, false, stats);
  }

  public PageSizeSettings(
    Composite parent,
    int style,
    boolean showProgress,
    boolean showPreviewSize,
    Consumer stats) {
    super(parent, style);

    // set layout for this widget
    setLayout(GridLayoutBuilder.withoutSpacing().build());

    final var container = new Composite(this, SWT.NONE);
    container.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
    // The column count only makes room for the optional combo; the navigator, progress bar and
    // stats area fill the remaining cells and wrap onto further rows as GridLayout places them.
    container.setLayout(
      GridLayoutBuilder.withPlatformSpacing()
        .marginSize(5, 5)
        .columns(showPreviewSize ? 3 : 2)
        .build());

    titleLabel = new Label(container, SWT.NONE);
    titleLabel.setText("JSON output preview");
    titleLabel.setLayoutData(
      LayoutDataBuilder.createDefault()
        .alignment(SWT.BEGINNING, SWT.CENTER)
        .grab(true, false)
        .build());

    if (showPreviewSize) {
      final Composite c = new Composite(container, SWT.NONE);
      c.setLayoutData(
        LayoutDataBuilder.createDefault()
          .alignment(SWT.RIGHT, SWT.CENTER)
          .grab(true, false)
          .build());
      c.setLayout(
        GridLayoutBuilder.withPlatformSpacing()
          .columns(2)
          .build());

      final Label label = new Label(c, SWT.NONE);
      label.setText("Preview size: ");

      previewSizeCombo =
        (Combo) WidgetFactory2.comboFactory.createWidget(c);
      // The combo's width is three times the font's text height, so it scales with the font
      // instead of using a fixed pixel count.
      final int h = previewSizeCombo.getTextHeight();
      previewSizeCombo.setLayoutData(
        LayoutDataBuilder.createDefault()
          .alignment(SWT.FILL, SWT.CENTER)
          .size(h * 3, SWT.DEFAULT)
          .build());

      // add listeners to the preview size combo
      previewSizeCombo.addVerifyListener(new NumericTextValidator(this));
      previewSizeCombo.addFocusListener(new PageSizeFocusListener(this));

      // populate the preview size combo
      previewSizeCombo.setItems(
        EnumSet
          .allOf(PageSizeOption.class)
          .stream()
          .map(PageSizeOption::getSizeAsString)
          .toArray(String[]::new));

      // select the default
      previewSizeCombo.select(PageSizeOption.getDefaultSize().getIndex());
    }

    navComposite = new Composite(container, SWT.NONE);
    navComposite.setLayoutData(LayoutDataBuilder.createDefault().build());
    navComposite.setLayout(
      GridLayoutBuilder.withPlatformSpacing()
        .columns(4)
        .build());

    final Label l = new Label(navComposite, SWT.NONE);
    l.setText("Document number: ");
    l.setLayoutData(
      LayoutDataBuilder.createDefault()
        .alignment(SWT.CENTER, SWT.CENTER)
        .grab(true, false)
        .build());

    createNavButton(navComposite, true, this::previousPage);

    pageNumberLabel = new Label(navComposite, SWT.NONE);
    pageNumberLabel.setText("-");
    // The label is measured while it shows "-" and made 4 times that width (6 on Linux).
    // refreshPage only relays out navComposite, so the label must already be wide enough for the
    // page numbers.
    final var newSize = pageNumberLabel.computeSize(SWT.DEFAULT,
      SWT.DEFAULT);
    pageNumberLabel.setLayoutData(
      LayoutDataBuilder.createDefault()
        .alignment(SWT.CENTER, SWT.CENTER)
        .size((Platform2.isLinux() ? 6 : 4) * newSize.x, SWT.DEFAULT)
        .build());
    pageNumberLabel.setAlignment(SWT.CENTER);

    createNavButton(navComposite, false, this::nextPage);

    if (showProgress) {
      // The indeterminate bar starts hidden until setProgressVisible(true). Without showProgress
      // the field stays null, and setProgressVisible skips null widgets.
      progressBar = new ProgressBar(container, SWT.INDETERMINATE);
      progressBar.setVisible(false);
    } else {
      progressBar = null;
    }

    if (stats != null) {
      // the widget filled in by the caller
      final Composite q = new Composite(container, SWT.NONE);
      q.setLayoutData(
        LayoutDataBuilder.createDefault()
          .alignment(SWT.END, SWT.CENTER)
          .grab(true, false)
          .build());
      q.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
      // The caller receives an empty composite on the header row and adds its own controls to it.
      stats.accept(q);
    }

    SwtUtils.createSeparator(this);

    // The viewer is built with no language and switched to JSON highlighting right away.
    sourceViewer = new ContentAssistHelper(
      this,
      SWT.NONE,
      LogLanguage.NO_LANGUAGE,
      1029);
    applyJsonLanguage();

    final var gd_sourceViewer = LayoutDataBuilder.createDefault()
      .grab(true, true)
      .build();
    sourceViewer.setLayoutData(gd_sourceViewer);
  }

  private void applyJsonLanguage() {
    configureSourceViewer(LogLanguage.JAVA_JSON);
  }

  private void applyPlainLanguage() {
    configureSourceViewer(LogLanguage.NO_LANGUAGE);
  }

  /**
   * Sets the language, connects a fresh partitioner to the viewer's current document and installs
   * it there, then unconfigures and reconfigures the viewer so the new configuration replaces the
   * old one.
   */
  private void configureSourceViewer(LogLanguage language) {
    sourceViewer.setLanguage(language);

    final var partitioner = sourceViewer.createPartitioner();

    partitioner.connect(sourceViewer.getDocument());

    sourceViewer.getDocument().setDocumentPartitioner(partitioner);

    // reconfigure the source viewer
    final var viewerConfig = sourceViewer.createViewerConfiguration(4);
    sourceViewer.getViewer().unconfigure();
    sourceViewer.getViewer().configure(viewerConfig);
  }

  public void setPages(List pages) {
    // currentPage is not reset; refreshPage wraps it into the new range, e.g. page index 7 with 3
    // new pages becomes 7 floorMod 3 = 1, shown as "2".
    this.pages = pages;
    applyJsonLanguage();
    refreshPage();
  }

  public void setErrorMessage(String err) {
    // The error text becomes the only page and is shown without JSON highlighting.
    pages = Collections.singletonList(err);
    applyPlainLanguage();
    refreshPage();
  }

  public void clear() {
    // An empty list makes refreshPage show "-" and blank text.
    setPages(Collections.emptyList());
  }

  public void setProgressVisible(boolean value) {
    if (!SwtUtils.isWidgetDisposedOrNull(progressBar))
      progressBar.setVisible(value);
  }

  public void addPreviewSizeListener(Runnable runnable) {
    // Only usable when the panel was built with showPreviewSize true, because previewSizeCombo is
    // assigned only then.
    previewSizeCombo.addModifyListener(e -> runnable.run());
  }

  public int getPreviewSize() {
    // The lambda cannot assign a local variable, so it writes into this one-element array, which
    // is read after the call returns.
    final var size = new int[1];
    SwtUtils.syncExecIfAlive(previewSizeCombo, () -> {
      try {
        final var item =
          previewSizeCombo.getText();
        if (StringUtils.isBlank(item)) {
          // Blank text gives the default size; text such as "abc" throws in parseInt, is logged,
          // and also gives the default.
          size[0] = PageSizeOption.getDefaultSizeAsInt();
        } else {
          size[0] = Integer.parseInt(item);
        }
      } catch (Exception ex) {
        Logger.error(ex);

        size[0] = PageSizeOption.getDefaultSizeAsInt();
      }
    });
    return size[0];
  }

  private void nextPage() {
    // With no pages the index is left alone, and refreshPage just shows "-".
    if (!pages.isEmpty()) {
      currentPage++;
    }
    refreshPage();
  }

  private void previousPage() {
    if (!pages.isEmpty()) {
      currentPage--;
    }
    refreshPage();
  }

  private void refreshPage() {
    // Late calls after the widgets are disposed do nothing.
    if (SwtUtils.anyDisposed(pageNumberLabel, sourceViewer, navComposite)) {
      // ignore the call
      return;
    }
    if (pages.isEmpty()) {
      pageNumberLabel.setText("-");
      sourceViewer.setText("");
    } else {
      // floorMod wraps both ways: with 3 pages, -1 becomes 2 (the last page) and 3 becomes 0. The
      // label adds 1 to show 1-based numbers.
      currentPage = Math.floorMod(currentPage, pages.size());
      sourceViewer.setText((String) pages.get(currentPage));
      pageNumberLabel.setText("" + (currentPage + 1));
    }
    // assumes that the controls were pre-sized appropriately
    navComposite.layout(true, true);
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
  }

  /**
   * Builds a one-item toolbar with the previous-page or next-page icon, and
   * RunnableSelectionAdapter runs the given action when the item is selected.
   */
  private static void createNavButton(
    Composite parent,
    boolean previousButton,
    Runnable runnable) {
    final ToolBar bar =
      (ToolBar) WidgetFactory2.toolBarFactory.createWidget(parent);
    bar.setLayoutData(LayoutDataBuilder.createDefault().build());
    final var item = new ToolItem(bar, SWT.PUSH);
    if (previousButton)
      item.setImage(IconRegistry.getIcon(GuiIcon.PrevPage));
    else
      item.setImage(IconRegistry.getIcon(GuiIcon.NextPage));
    item.addSelectionListener(new RunnableSelectionAdapter(runnable));
  }
}
