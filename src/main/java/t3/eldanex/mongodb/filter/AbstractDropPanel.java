/*
 * Base SWT composite for panels held in a ConditionGroup that can take text drops and carry an
 * optional label. Its hooks return neutral defaults for subclasses to override, setupDropTarget
 * routes a drop into the parent group, and the two ancestor checks walk up the parentPanel chain.
 */
package t3.eldanex.mongodb.filter;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import lombok.Getter;
import app.utils.TriState;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public abstract class AbstractDropPanel extends Composite {
	@Getter
	protected ConditionGroup parentPanel;
	@Getter
	private Label label;

	protected AbstractDropPanel(Composite parent, int style, ConditionGroup parentPanel) {
		super(parent, style);
		this.parentPanel = parentPanel;
	}

	public void setLabel(Label label) {
		this.label = label;
		updateLabelColors();
	}

	/**
	 * Disposes the widget and clears the field, so a second call does nothing.
	 */
	public void clearLabel() {
		if (label != null) { label.dispose(); label = null; }
	}

	public void setLabelBackground(Color background) {
		if (label != null) label.setBackground(background);
	}

	public String getDefaultText() { return ""; }

	/**
	 * @return Tooltip text, or null for none.
	 */
	public String getTooltip() { return null; }

	/**
	 * Accepts only text transfers; on a drop the callback removes this panel from its parent
	 * group, then adds the dropped panel to that group.
	 */
	protected void setupDropTarget() {
		DropTarget targetLeft = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		targetLeft.setTransfer(new Transfer[] {TextTransfer.getInstance()});
		targetLeft.addDropListener(new DropHandler(this, (Consumer<AbstractDropPanel>) dropped -> {
			parentPanel.removeChild(this);
			parentPanel.addChild(dropped);
		}));
	}

	public boolean isEmpty() { return true; }

	/**
	 * The background always follows the label's own parent, whichever branch sets the foreground.
	 */
	protected void updateLabelColors() {
		if (label == null) return;
		label.setBackground(label.getParent().getBackground());
		// With theming on, the label takes the theme's text color; otherwise its parent's foreground.
		if (ThemeSettings.instance.isThemeApplied()) {
			label.setForeground(Theme.resolveColorFrom("text", getParent().getForeground()));
		} else label.setForeground(label.getParent().getForeground());
	}

	public void refresh() {}

	void onDeselect() {}

	/**
	 * Starts from the direct parent, not this panel, and returns the nearest panel whose isGroup
	 * is true, or null once the chain ends.
	 */
	ConditionGroup findAncestorMatching() {
		ConditionGroup chk = this.parentPanel;
		while (chk != null) {
			if (chk.isGroup())
				return chk;
			chk = chk.parentPanel;
		}
		return null;
	}

	/**
	 * Walks up from the argument, so a panel counts as its own ancestor, and a null argument gives
	 * false.
	 */
	boolean isAncestorOf(AbstractDropPanel panel) {
		AbstractDropPanel p = panel;
		while (p != null) {
			if (p == this)
				return true;
			p = p.parentPanel;
		}
		return false;
	}

	public TriState getState() {
		return TriState.FALSE;
	}

	public void setSelected(boolean selected) {}

	protected boolean canAcceptDrop() {
		return false;
	}
}
