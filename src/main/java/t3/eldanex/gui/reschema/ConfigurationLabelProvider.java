/*
 * Renders each configuration row of a ReschemaPane table from a TabBinding, whose unit's target
 * CollectionRefs drive both the icon and the text. A target counts as missing when
 * ConnectionManager2 reports no connection for its connection id; any missing target switches the
 * icon to a broken link and adds a count of missing connections to the text.
 */
package t3.eldanex.gui.reschema;

import java.util.Set;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import app.utils.TextUtils2;
import app.utils.connman.ConnectionManager2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.StyledColumnLabelProvider;

class ConfigurationLabelProvider extends StyledColumnLabelProvider {

	final ReschemaPane owner;
	
	// ------------------------------------------------------------------------
	
	ConfigurationLabelProvider(ReschemaPane owner) {
		this.owner = owner;
	}
	
	@Override
	public Image getImage(Object element) {
		// True as soon as one target's connection id is unknown to ConnectionManager2, despite the
		// variable's name; an empty target set yields false and falls back to the default image.
		boolean connectionOk = ((TabBinding) element)
			.getUnit()
			.getTargets()
			.stream()
			.anyMatch(dc -> ! ConnectionManager2.getInstance().hasConnection(dc.getConnectionId()));
		
		if (connectionOk) {
			return IconRegistry2.getIcon(GuiIcon.LinkBreak);
		}
		
		return super.getImage(element);
	}
	
	public StyledString getStyledText(Object element) {
		TabBinding dl = (TabBinding) element;
		Set<CollectionRef> refs = dl.getUnit().getTargets();
		// A single target shows its own styled text, so a missing connection is signalled only by
		// the icon.
		if (refs.size() == 1) {
			return refs.iterator().next().getStyledDisplayText();
		}
		
		// Zero or several targets get a count instead, e.g. three targets give "3" followed by the
		// pluralized word.
		String txt = refs.size() 
			+ TextUtils2.pluralize(" configuration", refs.size());
		
		long cnt = dl.getUnit().getTargets().stream()
				.filter(dc -> ! ConnectionManager2.getInstance().hasConnection(dc.getConnectionId()))
				.count();

		// The suffix is added only when at least one target's connection is missing; an empty set
		// yields a count of zero and no suffix.
		if (cnt > 0) {
			txt += " (" + cnt + TextUtils2.pluralize(" connection", cnt) + " no longer exist)";
		}
		
		return new StyledString(txt);
	}
	
}
