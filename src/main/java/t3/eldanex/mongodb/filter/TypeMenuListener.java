/*
 * When the type menu opens, the radio item whose text equals the editor's current type name is
 * selected and every other item cleared. The extra item's text is then set to hide or show,
 * according to the global type-label setting.
 */
package t3.eldanex.mongodb.filter;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

class TypeMenuListener extends MenuAdapter {
	 
			final Menu menu; 
			final MenuItem typeItem;
			final TypedValueEditor editor;
			
			TypeMenuListener(TypedValueEditor editor, Menu menu, MenuItem typeItem) {
				this.editor = editor; 
				this.menu = menu;
				this.typeItem = typeItem;
			}
			
			@Override
			public void menuShown(MenuEvent e) {
			
				var items = menu.getItems(); 
				for (int i=0; i<items.length; i++) { 
				// Menu item texts come from FieldType.toString, so the comparison is by type name.
				if (items[i].getText().equals(editor.value.getType().toString())) { 
							items[i].setSelection(true);
							}
						 else { 
							items[i].setSelection(false);
						}
						
					}
				
				if (VisualQueryBuilder.isShowTypeLabel()) {
					 this.typeItem.setText("Hide type label"); 
				}
				else {
					this.typeItem.setText("Show type label");
				}
				
			} 

			
		}
