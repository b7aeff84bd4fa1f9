/*
 * Shows a placeholder in a tab whose content could not be restored: a centered header with an
 * exclamation icon, an explanatory message and a Close Tab button. The create factory builds the
 * panel and then calls activate before returning it. The panel keeps the state object it was given
 * and hands it back from captureState, so saving the layout writes that state out again instead of
 * the placeholder's own.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.gui.ColorUtil;
import app.utils.gui.ImageHeaderPanel;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.dock.tabs.BaseComposite;

public final class TabRestoreErrorPanel extends BaseComposite
{

  /**
   * Callers go through this factory because the constructor is private; it also activates the
   * panel once construction is complete.
   */
  public static TabRestoreErrorPanel create(
      Composite paramComposite, AppState paramRibbonTabHeaderFactory, KeyValues paramDragAdapter)
  {
    TabRestoreErrorPanel localTabRestoreErrorPanel = new TabRestoreErrorPanel(
        paramComposite, paramRibbonTabHeaderFactory, paramDragAdapter);
    localTabRestoreErrorPanel.activate();
    return localTabRestoreErrorPanel;
  }

  private TabRestoreErrorPanel(
      Composite paramComposite, AppState paramRibbonTabHeaderFactory, KeyValues paramDragAdapter)
  {
    super(paramComposite, SWT.NONE);
    this.tabContext = paramRibbonTabHeaderFactory;
    this.sessionInfo = paramDragAdapter;
    // Three columns with no spacing or margins: the empty labels in the first and third columns
    // fill and grab the extra space on both sides, which keeps the header panel in the middle.
    setLayout(GridLayoutBuilder.create().columns(3).equalWidthColumns(false).spacing(0, 0).marginSize(0, 0).margins(0, 0, 0, 0).build());
    new Label(this, 0).setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, true).build());
    new ImageHeaderPanel(this, IconRegistry2.getIcon(GuiIcon.Exclamation), "There was a problem restoring this tab", false, (Consumer<Composite>) localComposite -> {
      // Style 64 is SWT.WRAP, so the message wraps to the width the header gives it.
      Label localLabel = new Label(localComposite, 64);
      localLabel.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());
      localLabel.setText("DataPilot could not restore the content of this tab. To show its content again, please close it and open a new instance.");
      // With a theme applied, the themed alternate text color is used; otherwise a fixed dark gray
      // of 66, 66, 66.
      localLabel.setForeground(ThemeSettings.instance.isThemeApplied() ? Theme.aliasColor("text-alternate") : ColorUtil.rgb(66, 66, 66));
      // Style 8 is SWT.PUSH; the alignment values 16384 and 128 are SWT.LEFT and SWT.TOP, which
      // pin the button to the top left of its cell.
      Button localButton = new Button(localComposite, 8);
      localButton.setText("Close Tab");
      localButton.setLayoutData(LayoutDataBuilder.create().alignment(16384, 128).grab(false, true).indent(0, 5).build());
      // Inside the lambda, this still refers to the enclosing panel, not to localComposite, so the
      // listener receives the whole error panel.
      localButton.addSelectionListener(new SelectCurrentListener(this));
    });
    new Label(this, 0).setLayoutData(LayoutDataBuilder.create().alignment(4, 4).span(1, 1).grab(true, true).build());
  }
  
  /**
   * The state that could not be restored is saved again unchanged, so a later version can still
   * restore it.
   */
  @Override
  public final AppState captureState()
  {
    return this.tabContext;
  }

  /**
   * Returned by captureState; the session info is only stored.
   */
  private final AppState tabContext;

  private final KeyValues sessionInfo;
}
