package t3.eldanex.mongodb.filter;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

/**
 * This is the stored state for a field rule, and it builds its editor through the state framework.
 */
public class FieldRule extends AppState {

		  public FieldRule() {
			
		}
		public FieldRule(Map aMap) {
			super(aMap);
		}
		
		@Override
		public int defaultVersion() {
			// This is state format version 1.
			return 1; 
		}
		 

		@Override
		public String getType() {
		    return "FieldRule";
		  }

		/**
		 * The rule's value editor is saved in the "valueEditor" slot, where AbstractValueEditor.create
		 * looks for it when the rule is restored.
		 */
		public void setValueEditor(AbstractValueEditor valueEditor) {
			if (valueEditor != null) {
				accept("valueEditor", valueEditor);
			}
		}

		  public FieldRuleEditor createNode(KeyValues params) {
		    return new FieldRuleEditor(this, params);
		  }
		@Override
		public StatefulObject createAction(KeyValues params) {
			// The generic action factory is routed to the typed editor factory.
			return createNode(params);
		}

}
