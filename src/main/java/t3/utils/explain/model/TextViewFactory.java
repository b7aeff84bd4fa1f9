/*
 * A view factory for text output: both widget requests return a new TextWidget, and the parent
 * composite is ignored, so passing null is fine.
 */
package t3.utils.explain.model;

import org.eclipse.swt.widgets.Composite;

import t3.utils.view.impl.TooltipTextView;
import t3.utils.view.impl.ViewFactory;

public class TextViewFactory extends ViewFactory {
	public TextViewFactory(PlanPresenter presenter) {
		super(presenter);
	}
	public TextWidget createTextWidget(Composite parent) {
		return new TextWidget();
	}

	@Override
	public TooltipTextView newTextWidget(Composite parent) {
		return createTextWidget(parent);
	}

	@Override
	public WidgetHost createWidget(Composite parent) {
		return createTextWidget(parent);
	}
	
}
