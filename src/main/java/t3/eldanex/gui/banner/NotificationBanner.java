/*
 * SWT strip that shows one notification at a time out of a queue of pending ones, with a
 * background color chosen by level. The queue works as a stack, so the newest notification is the
 * one displayed, and each key appears in it at most once. Dismissing a persistent notification
 * records its key and license date in AppProperties, and later copies with an equal or earlier
 * date are skipped. show and dismiss route their widget work through SwtUtils, while
 * dismissCurrent redraws directly. The composite collapses to zero height when the queue is empty.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Strings;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FeatureFlags;
import t3.utils.connman.version.LicenseDate;
import app.utils.settings.AppProperties;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.LightIconSet;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * A banner for showing notifications to the user.
 */
public final class NotificationBanner extends Composite implements NotificationSink {

  /**
   * Used as a stack: push and pop work at the head and peek reads it, so the head is the displayed
   * notification; compound check-then-modify steps also lock on it so they don't interleave.
   */
  private final Deque<Notification> pendingQueue = new ConcurrentLinkedDeque<>();

  /**
   * Owned by this banner and released by the dispose listener, since SWT cursors are OS resources
   * that garbage collection does not free.
   */
  private final Cursor handCursor = new Cursor(Display.getDefault(), SWT.CURSOR_HAND);

  final Label titleLabel;
  final Label footerLabel;
  final Link messageLink;
  final StyledText hintText;
  final ToolBar closeToolBar;

  final List<Consumer> listeners;

  public NotificationBanner(final Composite parent, final int swtStyle) {
    this(parent, swtStyle, false);
  }

  public NotificationBanner(final Composite parent, final int swtStyle, boolean bannersNotAllowed) {
    super(parent, swtStyle);

    // Three columns: the title and footer strips span the first two, the message link and hint
    // panel share the middle row, and the close toolbar fills the third column across all three
    // rows.
    setLayout(GridLayoutBuilder.create()
            .columns(3)
            .margins(4, 0, 0, 0)
            .spacing(8, 0)
            .build());

    listeners = new LinkedList<>();

    titleLabel = new Label(this, SWT.NONE);
    titleLabel.setLayoutData(LayoutDataBuilder.create()
            .hint(0, 2)
            .span(2, 1)
            .build());

    closeToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createToolBar(this);
    closeToolBar.setLayoutData(LayoutDataBuilder.create()
            .span(1, 3)
            .grab(false, false)
            .alignment(SWT.END, SWT.TOP)
            .build());

    // With bannersNotAllowed set no close button is created; the same flag is passed to the
    // message link's listener.
    if (!bannersNotAllowed) {
      final ToolItem item = new ToolItem(closeToolBar, SWT.PUSH);
      item.setImage(new LightIconSet().getImage(GuiIcon.ClosePanel));
      item.addSelectionListener(new CollectionNode(this));
    }

    messageLink = new Link(this, SWT.WRAP);
    messageLink.setLayoutData(LayoutDataBuilder.create()
            .grab(true, true)
            .alignment(SWT.BEGINNING, SWT.CENTER)
            .build());
    messageLink.addSelectionListener(new QueryPanel(this, bannersNotAllowed));

    // The whole hint string is underlined and drawn in the theme's "links" color, with rgb(68,
    // 128, 234) as fallback, so it reads as a hyperlink; the style range length is taken from the
    // same string so the two stay in step.
    final var dontShowAgain = "(don't show again)";
    final var panel = new FieldValueDialog(this, this);
    hintText = new StyledText(panel, SWT.WRAP);
    hintText.setText(dontShowAgain);
    hintText.setBackground(panel.getBackground());
    hintText.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
    hintText.addListener(SWT.MouseEnter, (e) -> hintText.setCursor(handCursor));

    final var hyperlinkRange = new StyleRange();
    hyperlinkRange.start = 0;
    hyperlinkRange.length = dontShowAgain.length();
    hyperlinkRange.underline = true;
    hintText.setStyleRange(hyperlinkRange);
    hintText.setLayoutData(LayoutDataBuilder.create()
            .grab(false, true)
            .build());

    hintText.addMouseListener(new TargetTab(this));

    footerLabel = new Label(this, SWT.NONE);
    footerLabel.setLayoutData(LayoutDataBuilder.create()
            .hint(0, 2)
            .span(2, 1)
            .build());

    // starts collapsed until a notification is shown
    setLayoutData(LayoutDataBuilder.create()
            .hint(0, 0)
            .build());

    addDisposeListener((e) -> {
      if (!handCursor.isDisposed()) {
        handCursor.dispose();
      }
    });
  }

  final Notification peekCurrent() {
    return pendingQueue.peek();
  }

  /**
   * Removes all pending notifications with the given key.
   *
   * @param key
   */
  @Override
  public void dismiss(Messages key) {
    synchronized (pendingQueue) {
      pendingQueue.removeAll(pendingQueue.stream()
              .filter(k -> k.getKey() == key)
              .collect(Collectors.toList()));
    }
    // Every queued notification with this key is removed, not just the displayed one; the redraw
    // then runs through SwtUtils so the next one in the queue, if any, appears.
    SwtUtils.syncExecOnDisplay(this::refreshDisplay);
  }

  @Override
  public boolean contains(Messages key) {
    synchronized (pendingQueue) {
      return this.pendingQueue.stream().anyMatch(k -> k.getKey() == key);
    }
  }

  /**
   * Removes the current notification and, unless keepDisplaying, stores its key and rule as dismissed.
   * @param keepDisplaying
   */
  final void dismissCurrent(boolean keepDisplaying) {
    // Popping the head removes the displayed notification; on an empty queue nothing is stored and
    // the display is just refreshed. Only when keepDisplaying is false are the key and license
    // date saved, which makes enqueue skip persistent repeats.
    synchronized (pendingQueue) {
      if (!pendingQueue.isEmpty()) {
        Notification top = pendingQueue.pop();
        if (! keepDisplaying) {
          AppProperties.getInstance().getDismissedNotifications().put(top.getKey(), top.getLicenseDate());
          AppProperties.getInstance().saveProperties();
        }
      }
    }
    // Called directly rather than through SwtUtils, so callers must already be on the display
    // thread.
    refreshDisplay();
  }

  private void refreshDisplay() {
    // With the automation accessibility flag on, the widgets are never updated, though the queue
    // still changes.
    if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
      return;
    }
    if (isDisposed()) {
      return;
    }
    final Notification note;
    synchronized (pendingQueue) {
      note = !pendingQueue.isEmpty() ? pendingQueue.peek() : null;
    }

    if (note != null) {
      render(note);
    } else {
      clearDisplay();
    }
  }

  private void enqueue(Notification notification) {
    // Check whether the notification has been dismissed previously
    if (notification.isPersistent()) {
      LicenseDate dismissed = (LicenseDate) AppProperties.getInstance().getDismissedNotifications().get(notification.getKey());
      if (dismissed != null && notification.getLicenseDate().isAtMost(dismissed)) {
        return;
      }
    }
    synchronized (pendingQueue) {
      // removeIf returns true when an older copy with the same key was queued, so telemetry logs
      // only the first showing of a key; the new copy is then pushed to the head and displayed.
      if (!pendingQueue.removeIf(k -> k.getKey().equals(notification.getKey()))) {  // ensure unique by key
        TelemetryLogger.INSTANCE.logInAppBannerShown(notification.getKey().toString(), notification.getMessage());
      }
      pendingQueue.push(notification);
    }
    refreshDisplay();
  }

  private void render(final Notification banner) {
    setRedraw(false);
    try {
      // Each RGB channel is lowered by the theme's icon offset, so HINT with offset 20 gives (220,
      // 200, 160); the offset must keep every channel within 0..255, the range SWT's RGB accepts.
      // Levels other than HINT, WARNING and ERROR take the default branch.
      final var brightnessOffset = ThemeSettings.instance.getIconOffset();
      switch (banner.getLevel()) {
        case HINT:
          setBackground(ColorUtil.getColor(new RGB(240 - brightnessOffset, 220 - brightnessOffset, 180 - brightnessOffset)));
          break;
        case WARNING:
          setBackground(ColorUtil.getColor(new RGB(193 - brightnessOffset, 228 - brightnessOffset, 255 - brightnessOffset)));
          break;
        case ERROR:
          setBackground(ColorUtil.getColor(new RGB(255 - brightnessOffset, 191 - brightnessOffset, 191 - brightnessOffset)));
          break;
        default:
          setBackground(ColorUtil.getColor(new RGB(190 - brightnessOffset, 240 - brightnessOffset, 190 - brightnessOffset)));
      }
      messageLink.setText(banner.getMessage());
      footerLabel.setBackground(getBackground());
      messageLink.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
      messageLink.setBackground(getBackground());
      hintText.setBackground(getBackground());
      titleLabel.setBackground(getBackground());
      closeToolBar.setBackground(getBackground());

      // exclude is set along with visibility so the hidden hint takes no grid space instead of
      // leaving an empty cell.
      if (banner.isPersistent()) {
        hintText.setVisible(true);
        ((GridData) hintText.getLayoutData()).exclude = false;
      } else {
        hintText.setVisible(false);
        ((GridData) hintText.getLayoutData()).exclude = true;
      }

      // A DEFAULT height hint lets the banner take its preferred height, undoing the zero-height
      // collapse; the parent is laid out too because the banner's own size changed.
      setLayoutData(LayoutDataBuilder.create()
              .hint(0, SWT.DEFAULT)
              .build());

      layout();

      getParent().layout();

      messageLink.redraw();
    } finally {
      // Redraw is turned back on in finally so an exception during rendering can't leave the
      // banner frozen.
      setRedraw(true);
    }
  }

  private void clearDisplay() {
    setRedraw(false);
    try {
      messageLink.setText("");
      setLayoutData(LayoutDataBuilder.create()
              .hint(0, 0)
              .build());

      getParent().layout();
    } finally {
      setRedraw(true);
    }
  }

  @Override
  public void show(final Notification banner) {
    // Null or empty messages are ignored; others are queued through SwtUtils.syncExecIfAlive with
    // this banner.
    if (!Strings.isNullOrEmpty(banner.getMessage())) {
      SwtUtils.syncExecIfAlive(this, () -> enqueue(banner));
    }
  }

  @Override
  public void addListener(Consumer<Notification> results) {
    listeners.add(results);
  }

  @Override
  public void removeListener(Consumer<Notification> results) {
    listeners.remove(results);
  }

  @Override
  public void refresh() {
    // Passing true, true flushes cached sizes and lays out every descendant, not just the direct
    // children.
    super.layout(true, true);
  }
}
