/*
 * A text view with no parent that just stores the last text set, for reading back with getText.
 */
package t3.utils.explain.model;

import t3.utils.view.impl.TooltipTextView;

public class TextWidget extends TooltipTextView {
	private String text = null;
	
	public TextWidget() {
		super(null);
	}
	
	public String getText() {
		return text;
	}
	
	@Override
	public void setText(String text) {
		this.text = text;
	}
}
