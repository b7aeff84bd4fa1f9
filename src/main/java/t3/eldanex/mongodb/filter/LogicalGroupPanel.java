package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

public class LogicalGroupPanel extends AbstractDropPanel {
	LogicalGroupPanel(Composite p) { super(p, 0, null); }
}
