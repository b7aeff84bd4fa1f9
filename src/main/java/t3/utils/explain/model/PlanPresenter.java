/*
 * Connects an explain result to a view through a factory that creates the widget, root node list,
 * renderer and visitor. show stores the result, lets a fresh renderer work on a new root list,
 * then redraws. redraw runs a newly created visitor over the roots, and renderToText uses a text
 * presenter to render one node into a string.
 */
package t3.utils.explain.model;

import org.eclipse.swt.widgets.Composite;

import t3.utils.explain.ExplainDocument;

public class PlanPresenter {
	private final ViewFactoryBase viewFactory;
	private WidgetHost widget;
	
	private ExplainDocument result = null;
	private RootNodeList rootNodes = null;
	private NodeVisitor visitor = null;
	private ViewRenderer renderer = null;
	
	public PlanPresenter(Composite parent) {
		viewFactory = ViewFactoryBase.newDefaultFactory(this);
		widget = viewFactory.createWidget(parent);
		// The widget is disposed together with the parent composite.
		parent.addDisposeListener(e -> widget.dispose());
	}
	
	/**
	 * Creates a text presenter
	 */
	public PlanPresenter() {
		viewFactory = new TextViewFactory(this);
		widget = viewFactory.createWidget(null);
	}

	public ViewFactoryBase getFactory() {
		return viewFactory;
	}
	
	public ExplainDocument getResult() {
		return result;
	}
	
	public WidgetHost getWidget() {
		return widget;
	}
	
	public RootNodeList getRootNodes() {
		return rootNodes;
	}
	
	public NodeVisitor getVisitor() {
		return visitor;
	}
	
	public ViewRenderer getRenderer() {
		return renderer;
	}
	
	public void show(ExplainDocument result) {
		this.result = result;
		
		rootNodes = viewFactory.createRootNodeList();
		renderer = viewFactory.createRenderer();
		renderer.render(rootNodes);
		
		redraw();
	}
	
	private String renderNode(DiagramNode node) {
		rootNodes = viewFactory.createRootNodeList();
		rootNodes.addNode(node);
		
		redraw();
		// The cast holds for the text presenter, whose TextViewFactory creates a TextWidget.
		return ((TextWidget) widget).getText();
	}
	
	public void redraw() {
		visitor = viewFactory.createVisitor();
		rootNodes.accept(visitor);
	}
	
	public static String renderToText(DiagramNode node) {
		return new PlanPresenter().renderNode(node);
	}
}
