package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Duplicates a field rule: the copy has the same field, operator and value(s) and is added at the
 * end of the rule's group.
 */
class RemoveGroupOnSelect extends SelectionAdapter {

	final FieldRuleEditor owner;

	RemoveGroupOnSelect(FieldRuleEditor owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		DocumentField value = owner.getValueRule();
		// With no value, the copy gets a STRING field with no value.
		DocumentField field = value == null
				? new DocumentField(owner.getFieldName(), FieldType.STRING)
				: new DocumentField(owner.getFieldName(), value.getType(), value.getValue());
		DocumentField second = null;
		// Only a range editor has a second bound to copy.
		if (owner.valueEditor instanceof ValueRangeEditor) {
			DocumentField to = ((ValueRangeEditor) owner.valueEditor).getValueData();
			second = new DocumentField(owner.getFieldName(), to.getType(), to.getValue());
		}
		FieldOperator operator = FieldOperator.getByString(owner.getOperatorName());
		FieldRuleEditor copy = owner.parentPanel.add(new FieldBinding(field, second, operator), false, false);
		// The field name is set again on the editor that add returns.
		copy.setFieldName(owner.getFieldName());
		// Reported once, after the copy is fully set up.
		owner.parentPanel.onChanged();
	}
}
