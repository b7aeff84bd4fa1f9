/*
 * Placeholder results pane for the whole pipeline before it has run, showing fixed instructions as
 * a bold title. It takes its fresh background from the owner composite, uses a grid with one
 * margin side, and draws a border on each paint.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.TabItem2;

class PipelineEmptyResultsPane extends ResultsPanelBase {
  final PipelineOutputComposite owner;

  PipelineEmptyResultsPane(PipelineOutputComposite owner,
      Composite host,
      AggregationComposite builder,
      StageEntry stageEntry,
      int splitStyle,
      Runnable refreshCallback,
      Runnable collapseCallback,
      TabItem2 tabItem) {
    // Assigned before the superclass constructor runs, so owner is already set if that constructor
    // calls an overridden method such as getFreshBackground.
    this.owner = owner;
    super(host,
        builder,
        stageEntry,
        splitStyle,
        refreshCallback,
        collapseCallback,
        tabItem);
  }

  @Override
  protected void applyFont() {
    super.applyFont();
    // Derives the bold font from the first font data of the current title font; with no font data,
    // the title keeps its font.
    FontData[] fds = titleLabel.getFont().getFontData();
    if (fds.length > 0) {
      Font font = new Font(Display.getDefault(),
          fds[0].getName(),
          fds[0].getHeight(),
          SWT.BOLD);
      titleLabel.setFont(font);
      // The new font holds a system resource that SWT does not free by itself, so it is disposed
      // together with the label.
      titleLabel.addDisposeListener(event -> {
        font.dispose();
      });
    }
  }

  @Override
  protected String getTitleText() {
    return "Your pipeline hasn't been run yet.\n" +
        "To see the output of the whole pipeline, press the run button " +
        "immediately above.";
  }

  @Override
  protected Color getFreshBackground() {
    // Uses the owner's background, so the fresh state of this pane matches its surroundings.
    return owner.getBackground();
  }

  @Override
  protected void applyLayout() {
    setLayout(GridLayoutBuilder.withoutSpacing().margins(0, 0, 1, 0).build());
    addPaintListener(event -> {
      SwtUtils.drawBorder(event.gc, this, true, false, false, false);
    });
  }
}
