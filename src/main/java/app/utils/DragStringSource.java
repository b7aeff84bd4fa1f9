package app.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/** A drag source that provides a string as data. */
public class DragStringSource extends DragSourceAdapter {
	/** The key under which the dragged data is published in {@link DragDataRegistry}. */
	protected String key = DragDataRegistry.DRAG_DISPENSER;

	/** A supplier that returns the data to drag when the 
	 * {@linkplain #dragSetData(DragSourceEvent)} method is called. */
	protected Supplier dataSupplier;
	
	/**
	 * This flag is never set in this class.
	 */
	protected boolean dataPublished = false;	
	
	/** Constructor
	 * @param _dataSupplier A function that returns the data to drag. Returning <code>null</code> causes the
	 *		drag-drop operation to fail.
	 */ public DragStringSource(Supplier _dataSupplier) {
		dataSupplier = _dataSupplier;
	} 
	
	public DragStringSource(String _key, Supplier _dataSupplier){
	    this.dataSupplier = _dataSupplier;
	    this.key = _key;
    }

	/**
	 * Supplies the lookup key of the published data as the drag data.
	 */ @Override public void dragSetData(DragSourceEvent e) {
		// The drop side gets the registry key instead of the data; with null data, doit = false
		// cancels the drag.
		String lookupKey = publishData();

		if (lookupKey != null) {
			e.data = lookupKey;
		} else {
			e.doit = false;
		}
	}
	
	public String publishData(){
		Object data = dataSupplier.get();

		if (data != null) {
			String lookupKey = key;
			// Every drag with the same key replaces the previous pending data under that key.
			DragDataRegistry.pendingData.put(lookupKey, data);
			return lookupKey;
		}
		return null;
	}
}
