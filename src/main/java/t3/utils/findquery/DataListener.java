/*
 * Data event callbacks, all default no-ops, so implementers override only the ones they need.
 */
package t3.utils.findquery;

import java.util.List;

public interface DataListener {

	default void onStart(){
		
	}
	
	default  void onStop(){
			
	}
	
	default void onValueChanged( Object value){
	}
	
	default  void onItemsChanged(List items){
		
	}
	
	default void onRefresh(){
	
	}
}
