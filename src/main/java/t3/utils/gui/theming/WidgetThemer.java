/*
 * Resolves a style node for each SWT widget and keeps it on the widget, so each widget's node is
 * built once and then reused. findStyle reads the node stored under ThemeRegistrar.primaryDataKey
 * and, on a miss, calls buildTheme, which tests three static predicates in order. A widget matched
 * by plainWidgets gets a NullStyleNode; any other gets a ColorTheme that keeps its background and
 * foreground properties only when backgroundWidgets or foregroundWidgets match it. The predicates
 * are built once when the class initializes, so their platform and dark-theme checks reflect the
 * system at that moment.
 */
package t3.utils.gui.theming;

import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.OwnedComposite;
import app.eldanex.gui.LinkPanel;
import app.eldanex.gui.ThemedComposite;
import app.task.ui.DayOfWeekBar;
import app.task.ui.ThemeableText;
import app.task.ui.ToolItemPanel;
import app.utils.Platform2;
import app.utils.Predicates2;
import app.utils.gui.FilterTextBox;
import app.utils.gui.RotatedTextCanvas;
import t3.utils.widgets.SwtUtils;
import t3.compare.ui.SizedComposite;
import t3.eldanex.gui.activation.PlainComposite;
import t3.eldanex.gui.banner.FieldValueDialog;
import t3.eldanex.gui.banner.NotificationBanner;
import t3.eldanex.gui.migration.SimpleComposite;
import t3.eldanex.gui.migration2.StyledComposite;
import t3.eldanex.gui.popup.ActionPanel;
import t3.eldanex.gui.quickstart.QuickstartTab;
import t3.eldanex.gui.tour.TourComposite;
import t3.eldanex.gui.fields.FieldBase;
import t3.eldanex.mongodb.filter.AbstractDropPanel;
import t3.eldanex.mongodb.filter.panels.CollectionTabBase;
import t3.eldanex.mongodb.filter.panels.CompletionWorker;
import t3.eldanex.mongodb.filter.SpacedComposite;
import t3.eldanex.mongodb.filter.AbstractValueEditor;
import t3.eldanex.mongodb.filter.ConditionGroupComposite;
import t3.utils.crypto.ResetDialogArea;
import t3.utils.editor2.ContentAssistHelper;
import t3.utils.export.tab.ExportComposite;
import t3.utils.gui.dialogs2.BasePanel;
import t3.utils.gui.dialogs2.ContentPanel;
import t3.utils.gui.dialogs2.HolderPanel;
import t3.utils.gui.dialogs2.WrapperPanel;
import t3.utils.gui.licensing.LicenseStatusPanel;
import t3.utils.gui.preferences.ProfileContainer;
import t3.utils.gui.proxy.OptionRow;
import t3.utils.gui.proxy.NoticeComposite;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.TriStateCheckbox;

/**
 * Provides a default {@link StyleResolver} for finding style information for widgets based on type and style.
 */
public class WidgetThemer implements StyleResolver {
  /**
   * Holds no state: all matching rules live in static fields, so every instance resolves the same
   * widget to the same kind of node.
   */
  public WidgetThemer() {
  }
  /**
   * Returns empty for anything that is not a live widget; otherwise it returns a node, built on
   * the first request for that widget.
   */
  @Override public Optional<StyleNode> findStyle(Object node) {
    // buildTheme and the predicate lambdas cast their argument to Widget, so this check keeps
    // non-widgets from reaching them.
    if (!(node instanceof Widget)) return Optional.empty();
    Widget widget = (Widget) node;
    // Checked before getData because SWT throws when getData is called on a disposed widget; a
    // disposed widget also gets no new node stored.
    if (widget.isDisposed()) return Optional.empty();
    /*
     * Reuse the style node stored on the widget, or build and store one.
     */
    Object candidate = widget.getData(ThemeRegistrar.primaryDataKey);
    // instanceof is false for null, so the first request for a widget builds its node; a value
    // under the same key that is not a StyleNode is replaced.
    if (!(candidate instanceof StyleNode)) {
      candidate = buildTheme(widget);
      // Storing the result, NullStyleNode included, lets later calls skip the predicate tests; a
      // later change to a widget's style bits, lines-visible flag or parent does not rebuild its
      // node.
      widget.setData(ThemeRegistrar.primaryDataKey, candidate);
    }
    // The cast holds because candidate is either the StyleNode already stored or the one just
    // built.
    return Optional.of((StyleNode) candidate);
  }
  /*
   * Build theme on demand
   */
  private StyleNode buildTheme(Widget widget) {
    /*
     * Check if this widget doesn't require theming.
     */
    if (plainWidgets.test(widget)) {
      // Tested before the color predicates, so a widget matched here never gets a ColorTheme, even
      // if backgroundWidgets or foregroundWidgets also match it; the node is given this resolver.
      return new NullStyleNode(this);
    }
    // The two tests below only remove properties from this theme by name, so anything not removed
    // stays as ColorTheme set it up for the widget.
    ColorTheme theme = new ColorTheme(widget);
    // Background and foreground are tested independently; a widget may keep both properties, one,
    // or none of them, besides its other color properties.
    if (!backgroundWidgets.test(widget)) {
      // Example: a widget matched by typeMatcher(FilterTextBox.class, Text.class) but by no
      // background entry loses background here and keeps foreground below.
      theme.unregisterProperty("background");
    }
    if (!foregroundWidgets.test(widget)) {
      // Example: a widget matched by typeMatcher(NoticeComposite.class, Label.class), which is
      // listed in both fields, keeps both properties; one matched only by
      // typeMatcher(QuickstartTab.class) keeps background and loses foreground.
      theme.unregisterProperty("foreground");
    }
    return theme;
  }
  /**
   * Each predicate field chains entries onto Predicates2.alwaysFalse() with or, so one matching
   * entry makes the whole field match. An entry joined with and to a lambda is narrowed by a check
   * made at match time, such as hasStyleBit or getLinesVisible. The ternaries pick an entry or
   * alwaysFalse once, at class initialization. For example, the Button style-bit-8 entry of
   * plainWidgets exists only off Windows, and the Label style-bit-2 entry exists only on Linux.
   */
  @SafeVarargs
  private static Predicate typeMatcher(Class... classes) {
    // The classes reach TypeMatchPredicate in the order given, and the fields pass between one and
    // six of them. The raw Predicate type lets the fields add lambdas over Object, which is why
    // those lambdas cast their argument to Widget, Table or Tree.
    return new TypeMatchPredicate(classes);
  }
  /*
   * Some widgets do not require theming.
   */
  private static final Predicate
  plainWidgets = Predicates2.alwaysFalse()
  .or(typeMatcher(ConditionGroupComposite.class, Label.class)
  .or(typeMatcher(AbstractDropPanel.class, Label.class))
  .or(typeMatcher(CollectionTabBase.class, Label.class))
  .or(typeMatcher(AbstractDropPanel.class, ToolBar.class))
  .or(typeMatcher(ConditionGroupComposite.class, ToolBar.class))
  .or(typeMatcher(ConditionGroupComposite.class, TriStateCheckbox.class))
  .or(typeMatcher(ConditionGroupComposite.class, TriStateCheckbox.class, Button.class))
  .or(typeMatcher(SpacedComposite.class, AbstractValueEditor.class))
  .or(typeMatcher(SpacedComposite.class, Button.class))
  .or(typeMatcher(AbstractDropPanel.class))
  .or(typeMatcher(ConditionGroupComposite.class))
  .or(typeMatcher(CollectionTabBase.class))
  .or(typeMatcher(SpacedComposite.class))
  )
  /*
   * Buttons with style bit 8, except on Windows.
   */
  .or(Platform2.isWindows() ? Predicates2.alwaysFalse() : typeMatcher(Button.class).and(widget -> hasStyleBit((Widget) widget, 8))
  )
  /*
   * Labels with style bit 2, only on Linux.
   */
  .or(Platform2.isLinux() ? typeMatcher(Label.class).and(widget -> hasStyleBit((Widget) widget, 2)) : Predicates2.alwaysFalse()
  )
  .or(typeMatcher(ToolItemPanel.class))
  .or(typeMatcher(DayOfWeekBar.class))
  .or(typeMatcher(ToolItemPanel.class, ToolBar.class))
  .or(typeMatcher(DayOfWeekBar.class, ToolBar.class))
  .or(typeMatcher(SizedComposite.class, Label.class))
  .or(typeMatcher(NotificationBanner.class, Link.class))
  .or(typeMatcher(ExportComposite.class))
  .or(typeMatcher(HolderPanel.class))
  .or(typeMatcher(HolderPanel.class, Label.class))
  .or(typeMatcher(ContentAssistHelper.class, Composite.class, Canvas.class, Canvas.class, Canvas.class))
  .or(typeMatcher(FieldValueDialog.class, StyledText.class))
  .or(typeMatcher(TourComposite.class))
  .or(typeMatcher(LicenseStatusPanel.class))
  .or(typeMatcher(LicenseStatusPanel.class, Composite.class))
  .or(typeMatcher(LicenseStatusPanel.class, Composite.class, Label.class))
  .or(typeMatcher(LicenseStatusPanel.class, Composite.class, Link.class))
  .or(Platform2.isMac() ? typeMatcher(Shell.class, ToolBar.class) : Predicates2.alwaysFalse()
  );
  /*
   * Widgets whose background is themed.
   */
  private static final Predicate
  backgroundWidgets = Predicates2.alwaysFalse()
  .or(Platform2.isMac() && Display.isSystemDarkTheme() ? typeMatcher(Table.class).and(x -> ((Table) x).getLinesVisible())
      .or(typeMatcher(Tree.class).and(x -> ((Tree) x).getLinesVisible())) : Predicates2.alwaysFalse()
  )
  .or(Platform2.isMac() ? typeMatcher(Group.class).or(typeMatcher(Group.class, Widget.class)) : Predicates2.alwaysFalse()
  )
  .or(Platform2.isMac()
      ? typeMatcher(ThemeableText.class, Widget.class).and(Predicates2.negatePredicate(typeMatcher(Text.class)))
      .or(((Predicate<Widget>) ThemeRegistrar::isInTabFolder).and(Predicates2.negatePredicate(typeMatcher(Button.class).and(widget -> hasStyleBit((Widget) widget, 8))
          .or(typeMatcher(Spinner.class))
          .or(typeMatcher(Table.class))
          .or(typeMatcher(Tree.class))
          .or(typeMatcher(List.class))
          .or(typeMatcher(Text.class))
          .or(typeMatcher(StyledText.class))
          .or(typeMatcher(ContentAssistHelper.class, Widget.class, Widget.class, Widget.class, Widget.class).and(typeMatcher(Composite.class)))
          .or(typeMatcher(ContentAssistHelper.class, Widget.class, Widget.class, Widget.class, Widget.class, Widget.class, Widget.class).and(typeMatcher(Composite.class)))
          )))
      : Predicates2.alwaysFalse()
  )
  .or(typeMatcher(ThemedComposite.class))
  .or(typeMatcher(ThemedComposite.class, ToolBar.class))
  .or(typeMatcher(ThemedComposite.class, ToolBar.class, Composite.class))
  .or(typeMatcher(ActionPanel.class))
  .or(typeMatcher(ActionPanel.class, Composite.class))
  .or(typeMatcher(t3.eldanex.gui.popup.SidebarTab.class))
  .or(typeMatcher(t3.eldanex.gui.popup.SidebarTab.class, RotatedTextCanvas.class))
  .or(typeMatcher(t3.eldanex.gui.popup.SidebarTab.class, ToolBar.class))
  .or(typeMatcher(AbstractDropPanel.class, Link.class))
  .or(typeMatcher(AbstractDropPanel.class, Composite.class).and(Predicates2.negatePredicate(typeMatcher(Combo.class))))
  .or(typeMatcher(AbstractDropPanel.class, Widget.class, Label.class))
  .or(typeMatcher(AbstractDropPanel.class, Composite.class, Composite.class).and(Predicates2.negatePredicate(typeMatcher(Combo.class))))
  .or(typeMatcher(AbstractDropPanel.class, Composite.class, Composite.class, Label.class))
  .or(typeMatcher(SpacedComposite.class, Composite.class, Composite.class, Composite.class).and(Predicates2.negatePredicate(typeMatcher(Combo.class))))
  .or(typeMatcher(SpacedComposite.class, Composite.class, Composite.class, Composite.class, Button.class))
  .or(typeMatcher(SpacedComposite.class, Composite.class).and(Predicates2.negatePredicate(typeMatcher(Combo.class))))
  .or(typeMatcher(SpacedComposite.class, Widget.class, Composite.class).and(Predicates2.negatePredicate(typeMatcher(Combo.class))))
  .or(typeMatcher(SpacedComposite.class, Widget.class, Label.class))
  .or(typeMatcher(CompletionWorker.class))
  .or(typeMatcher(CompletionWorker.class, Label.class))
  .or(typeMatcher(CompletionWorker.class, Composite.class, TriStateCheckbox.class))
  .or(typeMatcher(CompletionWorker.class, Composite.class, TriStateCheckbox.class, Button.class))
  .or(typeMatcher(QuickstartTab.class))
  .or(typeMatcher(FieldBase.class))
  .or(typeMatcher(BasePanel.class))
  .or(typeMatcher(BasePanel.class, Widget.class))
  .or(typeMatcher(BasePanel.class, Composite.class, Widget.class))
  .or(typeMatcher(ContentPanel.class))
  .or(typeMatcher(ContentPanel.class, Widget.class))
  .or(typeMatcher(ContentPanel.class, Composite.class, Widget.class))
  .or(typeMatcher(ContentPanel.class, Composite.class, Composite.class, Widget.class))
  .or(typeMatcher(WrapperPanel.class))
  .or(typeMatcher(WrapperPanel.class, Label.class))
  .or(typeMatcher(OptionRow.class, Label.class))
  .or(typeMatcher(ResetDialogArea.class))
  .or(typeMatcher(ResetDialogArea.class, Label.class))
  .or(typeMatcher(ResetDialogArea.class, Composite.class))
  .or(typeMatcher(ResetDialogArea.class, Composite.class, Label.class))
  .or(typeMatcher(ProfileContainer.class))
  .or(typeMatcher(ProfileContainer.class, Composite.class))
  .or(typeMatcher(NoticeComposite.class))
  .or(typeMatcher(NoticeComposite.class, Label.class))
  .or(typeMatcher(NoticeComposite.class, Link.class))
  .or(typeMatcher(LicenseStatusPanel.class, Composite.class, ToolBar.class))
  ;
  /*
   * Widgets whose foreground is themed.
   */
  private static final Predicate
  foregroundWidgets = Predicates2.alwaysFalse()
  .or(typeMatcher(StyledComposite.class, Label.class))
  .or(typeMatcher(FilterTextBox.class, Text.class))
  .or(typeMatcher(OwnedComposite.class, Label.class))
  .or(typeMatcher(SimpleComposite.class, StyledText.class))
  .or(typeMatcher(LinkPanel.class, GridTable.class))
  .or(typeMatcher(PlainComposite.class, CLabel.class))
  .or(typeMatcher(NoticeComposite.class, Label.class))
  .or(typeMatcher(NoticeComposite.class, Link.class))
  ;
  /**
   * Called from the predicate lambdas when a widget is tested, so it sees the widget's style bits
   * at that moment rather than at class initialization.
   */
  private static boolean hasStyleBit(Widget widget, int style) {
    // The null-or-disposed check runs first and short-circuits, so getStyle is not called on a
    // disposed widget. Example: a getStyle() of 0x0A with style 8 gives 0x0A & 8 = 8, which is
    // true; with style 4 it gives 0, which is false.
    return !SwtUtils.isWidgetDisposedOrNull(widget) && (widget.getStyle() & style) != 0;
  }
}
