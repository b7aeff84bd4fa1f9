/*
 * On selection, the rule editor first updates its enabled state and only then asks its parent
 * panel to apply changes.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RuleSelectionListener extends SelectionAdapter {  

				final FieldRuleEditor rule;

				RuleSelectionListener(FieldRuleEditor rule) {
					super();
					this.rule = rule;
				}    
				@Override 
				public void widgetSelected(SelectionEvent arg0) { 
					rule.updateEnabledState();
					rule.parentPanel.applyChanges();    
				}
			}
