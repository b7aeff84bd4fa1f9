/*
 * Base for view parts that keep a link to their PlanPresenter, which is null until set.
 */
package t3.utils.explain.model;

public class ViewOwner {
	private PlanPresenter presenter = null;
	
	public void setPresenter(PlanPresenter presenter) {
		this.presenter = presenter;
	}
	public PlanPresenter getPresenter() {
		return presenter;
	}
}
