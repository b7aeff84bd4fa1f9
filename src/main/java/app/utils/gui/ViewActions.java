/*
 * Operations a view exposes for searching, editing, selection, menus and state. The defaults make
 * setFilter, setItemText, setFocusable and onReset no-ops and give getDefaultIndex a value of 0.
 */
package app.utils.gui;

import org.eclipse.swt.widgets.Menu;

public interface ViewActions {
	void		setState(boolean locked, boolean resolvedOrLoaded);
	
	int			search		(final String		text,
							final boolean	caseSensitive,
							final boolean	regularExpression);
	
	boolean		canUndo();
	void		reset();
	boolean		hasItem(int	index);
	void		clear();
	void		selectAll();
	boolean		canPaste();
	boolean		isEditable();
	void		setEditable(boolean	editable);
	String		getFilter();
	/**
	 * A view that does not override this ignores the filter.
	 */
	default void	setFilter(String	filter) { }
	default void	setItemText(int	index, String	text) { }
	void		attachMenu(Menu	menu);
	default void	setFocusable(boolean	focusable) { }
	boolean		canSelectAll();
	void		copy();
	/**
	 * Index 0 unless a view overrides it.
	 */
	default int	getDefaultIndex() {
		return 0;
	}
	default void	onReset() { }
}
