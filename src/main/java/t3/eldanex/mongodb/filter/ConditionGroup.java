package t3.eldanex.mongodb.filter;

import org.eclipse.swt.widgets.Composite;

public class ConditionGroup extends AbstractDropPanel {
	ConditionGroup(Composite p) { super(p, 0, null); }
}
