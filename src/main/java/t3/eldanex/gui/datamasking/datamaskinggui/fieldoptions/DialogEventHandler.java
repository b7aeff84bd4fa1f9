package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.util.Objects;

import t3.task2.ExampleGenerator;
import t3.utils.sqlexport.schema.MongoType;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedValuePreview;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.UpdateEventType;

/***
 * DialogEventHandler handles the events that can be generated inside the field masking dialog's
 * technique specific editor panes and updates the dialog's example preview accordingly.
 */
public class DialogEventHandler implements ChangeDispatcher
{
	final FieldMaskingDialog builder;

	private MaskedValuePreview exampleRunner;

	public DialogEventHandler(FieldMaskingDialog builder) {
		this.builder = builder;
	}

	/**
	 * handles the events and calls the appropriate functions when a certain event occurs
	 * @param eventType the event type
	 * @param payload an optional parameter if the payload needs to be passed to the handler
	 */
    public void handleEvent(UpdateEventType eventType, Object payload) {
		// Fails fast: a null event would otherwise throw inside the switch.
		Objects.requireNonNull(eventType, "event argument cannot be null");
		// setExampleRunner must be called before any event arrives.
		Objects.requireNonNull(exampleRunner, "exampleRunner must be set before notifying the DMDialogHandler");
		switch(eventType) {
			case TYPE_CHANGE -> updateExampleValue();
			// Both event types apply the current rule and then mask the preview.
			case METHOD_UPDATE, EXAMPLE_UPDATE -> refreshSubstitution();
			// Other event types are ignored on purpose.
			default -> {
			}
		}
	}

	public void setExampleRunner(MaskedValuePreview exampleRunner) {
		this.exampleRunner = exampleRunner;
	}

	private void updateExampleValue() {
		MongoType mongoType = builder.getSelectedType();
		// No type selected means there is no example to generate.
		if(mongoType == null) return;
		exampleRunner.setInputText(ExampleGenerator.getExample(mongoType));
	}

    private void refreshSubstitution() {
		// Must run before getSelectedRule, or the preview would mask with stale settings.
		builder.applySelected(); //apply the currently selected rule
		MaskedField selected = builder.getSelectedRule();
		if(selected == null) return;
		exampleRunner.applyMask(selected);
	}

	@Override
	public void dispatch(Enum anEvent, Object payload) {
		// The cast throws ClassCastException for any enum that is not UpdateEventType.
		handleEvent((UpdateEventType) anEvent, payload);
	}
}
