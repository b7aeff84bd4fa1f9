package t3.utils.docsview.editors;

import app.capture.CaptureFlags;

/**
 * A cell editor that holds a binding.
 */
public interface BindingAware
{
	/**
	 * May be null until setBinding is called.
	 */
	public CaptureFlags getBinding();
	
	public void setBinding( CaptureFlags binding );
}
