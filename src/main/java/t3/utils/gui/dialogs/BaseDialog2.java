package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.settings.AppProperties;
import app.utils.settings.WindowStateManager;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Base dialog that sizes itself to its computed size, centres on the parent, and, when a settings
 * key is set, restores the size and location on create and stores them on close.
 */
public abstract class BaseDialog2
    extends Dialog
{
  /**
   * Width or height above this limit (the largest 16-bit signed value) is replaced by the default
   * size rather than applied.
   */
  private static final int MAX_WIDTH = 32767;
  private static final int MAX_HEIGHT = 32767;

  private static final int DEFAULT_WIDTH = 640;
  private static final int DEFAULT_HEIGHT = 437;
  private String title;
  private String settingsKey="";
  private boolean altStorage = false; //Selects which of the two storage slots of WindowStateManager is used.

  private final Shell parentShell;

  private final boolean enforceMinSize;
  boolean growOnly;

  protected BaseDialog2(Shell parentShell) {
    this(parentShell, true);
  }
  /**
   * @param enforceMinSize Set to false if you want to disable the size enforcement.
   */
  protected BaseDialog2(Shell parentShell, boolean enforceMinSize) {
	super(parentShell);
    this.parentShell = parentShell;
	this.enforceMinSize = enforceMinSize;
  }


	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#open()
	 */
  @Override
  public int open() {
	// Once super.open() returns, the parent shell is activated again.
	int value = super.open();
	SwtUtils.activateShell(parentShell);
	return value;
  }

  /** {@inheritDoc} */
  @Override
  public void create() {
	// Order matters: centring reads the bounds that applySize set, restored values then override
	// the centred position, and the resize listener is added only after this initial sizing.
	super.create();
	applySize();
	centerAndRestore();
	getShell().addListener(SWT.Resize, new ModifiedFlagListener(this));
	afterCreate();
  }

  /**
   * Override to return <code>false</code> to prevent the dialog from being resized.
   * @return Whether the dialog should be resizable.
   */
  protected boolean isResizable() {
    return true;
  }

  /** {@inheritDoc} */
  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    // A null title leaves the shell text alone; setTitle also updates a shell that already exists.
    if (null != title) {
      newShell.setText(title);
    }
    SwtUtils.copyShellImages(getParentShell(), newShell);
  }

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		area.addTraverseListener(new TabTraverseBlocker(this));
		return area;
	}
	/**
   * A convenience method.  Exists for child classes to override.
   * This method will be called after the dialog is created.
   */
  protected void afterCreate() {
    //Do nothing by default.
  }

  /**
   * Adds a spacer that will grab all extra horizontal space. This is intended to push
   * trailing buttons to the right, and otherwise place widgets on opposite sides of the
   * dialog.
   */
  protected void addSpacer(final Composite buttonBar) {
    // The button bar must use a GridLayout. The extra column holds the spacer label, and columns
    // must not be equal width or the spacer could not take the spare space.
    buttonBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
    ((GridLayout) buttonBar.getLayout()).numColumns += 1;
    ((GridLayout) buttonBar.getLayout()).makeColumnsEqualWidth = false;
    Label dummy = new Label(buttonBar, SWT.NULL);
    dummy.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).minimumSize(50, SWT.DEFAULT).build());
  }

  public void setTitle(String newTitle) {
    this.title = newTitle;
    if (null != getShell()) {
      getShell().setText(title);
    }
  }

  private Point clampSize(Point input, String name) {
    int x = input.x;
    int y = input.y;
    if (input.x > MAX_WIDTH) {
      Logger.warn("Got " + input.x + " for width of '" + name + "' in " +
          getClass().getName() + ", which is greater than the defined max width of " + MAX_WIDTH + "." +
          " Correcting to default width of " + DEFAULT_WIDTH + ".");
      x = DEFAULT_WIDTH;
    }
    if (input.y > MAX_HEIGHT) {
      Logger.warn("Got " + input.y + " for height of '" + name + "' in " +
          getClass().getName() + ". which is greater than the defined max height of " + MAX_HEIGHT + "." +
              " Correcting to default height of " + DEFAULT_HEIGHT + ".");
      y = DEFAULT_HEIGHT;
    }
    return new Point(x,y);
  }

  //Sizes the shell to its computed size (or keeps the larger size when growing only)
  //  and optionally enforces that size as the minimum.
  public void applySize() {
	boolean oldGrowOnly = growOnly;
	//We set the min size to 0,0 so that we can temporarily go to the computed size
	getShell().setMinimumSize(0, 0);
	//we compute the preferred size
    getShell().layout(true, true);
    Point preferred = clampSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true), "requiredSize");
	Point size = clampSize(getShell().getSize(), "currentSize");
	if (!oldGrowOnly) {
	  getShell().setSize(preferred);
	  if (enforceMinSize) {
	    getShell().setMinimumSize(preferred);
      }
    } else {
	  // In grow-only mode each side keeps the larger value, e.g. computed 500x300 and current
	  // 640x200 gives 640x300.
	  Point larger = new Point(Math.max(preferred.x, size.x), Math.max(preferred.y, size.y));
	  getShell().setSize(larger);
	  if (enforceMinSize) {
	    getShell().setMinimumSize(larger);
      }
    }
    this.growOnly = oldGrowOnly;
  }
  public void setSettingsKey(String key) {
	setSettings(key, false);
  }
  public void setSettings(String settingsKey, boolean altStorage) {
	this.settingsKey = settingsKey;
	this.altStorage = altStorage;
  }
  /**
   * Centers the dialog on the parent and, if a settings key is set, restores
   * the stored size and location. Does nothing if getParentShell
   * or getShell return null.
   */
  protected void centerAndRestore() {
	if (getParentShell() == null || getShell() == null) {
	  return;
	}
	Rectangle parentBounds = getParentShell().getBounds();
	Rectangle bounds = getShell().getBounds();
	// Example: parent at x=100 with width 1000 and a dialog 640 wide gives x = (1000-640)/2+100 =
	// 280. A dialog wider than its parent gets an x left of the parent.
	int x = (parentBounds.width - bounds.width) / 2 + parentBounds.x;
	int y = (parentBounds.height - bounds.height) / 2 + parentBounds.y;
	getShell().setLocation(new Point(x, y));
	// A null or blank key skips restoring. The current size and location are passed as fallbacks
	// when nothing is stored.
	if (!Strings.nullToEmpty(settingsKey).trim().isEmpty()) {
	  getShell().setSize(loadSize());
	  getShell().setLocation(loadLocation());
	}
  }
  //The stored key combines the settings key with a fingerprint of the shell.
  private String settingsId() {
    // The shell fingerprint is part of the key, so the same settings key on a different shell uses
    // a different slot.
    return settingsKey + SwtUtils.shellFingerprint(getShell());
  }

  private Point loadSize() {
	String key = settingsId();
    WindowStateManager win = AppProperties.getInstance().getHistory();
	// altStorage true uses the loadSize slot; false uses the temp slot.
	return altStorage ? win.loadSize(key, getShell().getSize()) : win.loadTempSize(key, getShell().getSize());
  }

  private void saveSize() {
	String key = settingsId();
    WindowStateManager win = AppProperties.getInstance().getHistory();
    if (altStorage) {
      win.saveSize(key, getShell().getSize());
    } else {
      win.saveTempSize(key, getShell().getSize());
    }
  }

  private Point loadLocation() {
	String key = settingsId();
    WindowStateManager win = AppProperties.getInstance().getHistory();
	return altStorage ? win.loadLocation(key, getShell().getLocation()) : win.loadTempLocation(key, getShell().getLocation());
  }

  private void saveLocation() {
	String key = settingsId();
    WindowStateManager win = AppProperties.getInstance().getHistory();
    if (altStorage) {
      win.saveLocation(key, getShell().getLocation());
    } else {
      win.saveTempLocation(key, getShell().getLocation());
    }
  }
  /**
   * Applies the enabled state of the composite parameter to
   * all its children, including subtrees. Labels are left unchanged.
   * @param comp parent composite.
   * @param enabled true = enabled, false = disabled.
   */
  public void setEnabledRecursive(Composite comp, boolean enabled) {
    // Composites are recursed into and then disabled themselves at the end; labels that are direct
    // children keep their state.
    Control[] controls = comp.getChildren();
    for (int i = 0; i < controls.length; i++) {
      if (controls[i] instanceof Composite) {
        setEnabledRecursive((Composite) controls[i], enabled);
      }
      else {
		if (!(controls[i] instanceof Label)) {
		  controls[i].setEnabled(enabled);
		}
      }
    }
    comp.setEnabled(enabled);
  }
  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#close()
   */
  @Override
  public boolean close() {
    // Saving happens before super.close() because the shell is still needed to read the size and
    // location.
    if (!Strings.nullToEmpty(settingsKey).trim().isEmpty() && !SwtUtils.isWidgetDisposedOrNull(getShell())) {
      saveSize();
      saveLocation();
    }
    return super.close();
  }

	/**
	 * Open to the listeners of the dialogs in this package.
	 */
	@Override
	protected Button getButton(int id) {
		return super.getButton(id);
	}

	/**
	 * Open to the key listeners of the dialogs in this package, which confirm on Enter.
	 */
	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
