/*
 * A vertical list of sort-field rows backed by a SortList, followed by a drop panel that is kept
 * as the last child and the last element of items. Rows are added, removed and reordered by drag
 * and drop. Each change runs onChanged, which saves state, relays out, sets the tri-state root
 * checkbox from the included fields and notifies the refresh target. The source, drop target,
 * highlight and tokens of a drag are shared with the rows and reset after each move; the paint
 * listener draws the drop line and the highlight from them. State is persisted as the sort list's
 * map under "sortState".
 */
package t3.eldanex.mongodb.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import t3.eldanex.mongodb.querycontrols.model.SortField;
import t3.eldanex.mongodb.querycontrols.model.SortList;
import t3.eldanex.mongodb.querycontrols.model.SortOrder;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TriState;
import app.utils.settings.AppProperties;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.datefilter.StringEscaper.TextEscaper;

public final class SortContainer extends Composite implements StatefulObject   {

			private RefreshTarget callbacks;
			/**
			 * Rows appear here in display order with the drop panel last, so the row at index i
			 * holds the field at index i of sortState.
			 */
			List items = new ArrayList();  
			private SortList sortState = new SortList(); 


			
			/**
			 * The rows set these through setDragSource and setDropTarget; moveItem resets both to
			 * null.
			 */
			UndoMenuListener dragSource;  
			UndoMenuListener dropTarget; 
			private SortFieldRow highlight; 
			/**
			 * A stack of tokens: pushDragToken adds to it and consumeToken takes from it.
			 */
			List dragTokens = new ArrayList(); 
			private TriStateCheckbox rootButtonState;
			private boolean simpleMode;  
			private static final String CONTAINER_NAME = "SortContainer";


			/**
			 * A container is first looked up through StatefulObject.instantiateByKey with these
			 * three parameters. Only when that returns null is a new one built and activated.
			 */
			public static SortContainer getInstance(Composite parent, RefreshTarget callbacks,TriStateCheckbox rootButtonState ) {
				KeyValues key = new KeyValues("parent", parent, "callbacks", callbacks, "rootBtnInclude", rootButtonState);
				var container = (SortContainer)StatefulObject.instantiateByKey(SortContainer.class, key); 
				if (container==null) {
					container = new SortContainer(parent, callbacks, rootButtonState);
					container.activate();
				}
				return container;
			}

			/**
			 * The restore path builds the widget from the "parent", "callbacks" and
			 * "rootBtnInclude" entries and then rebuilds the rows from the saved state.
			 */
			SortContainer(SortContainerState state, KeyValues params) { 
				this((Composite)params.get("parent"),(RefreshTarget)params.get("callbacks"), (TriStateCheckbox)params.get("rootBtnInclude"));
				readState(state);
			}


			
			private SortContainer(Composite parent, RefreshTarget callbacks, TriStateCheckbox rootButtonState) {
				super(parent, SWT.NONE);
				this.callbacks = callbacks;
				this.rootButtonState = rootButtonState;
				// Simple mode starts from the query-builder auto-completion property;
				// setSimpleMode can change it later.
				this.simpleMode = AppProperties.getInstance().isQueryBuilderAutoCompletion();
				setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).margins(0, 0, 5, 0).spacing(0, 5).build());
				setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));




				// The drop panel starts as the only item, and new rows are inserted in front of
				// it.
				DropFieldPanel firstItem = new DropFieldPanel(this, this);  
				firstItem.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
				items.add(firstItem); 
				
				
			    addPaintListener(e->{
			        e.gc.setAntialias(SWT.ON);  
			        // The drop line is drawn only for projection callbacks. It is 2 pixels wide
			        // and sits 2 pixels above the top edge of dropTarget, mapped from display to
			        // container coordinates.
			        if (dropTarget!=null &&  callbacks.isProjection()) {
			        	
			          e.gc.setLineWidth(2); 
			          e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			          var bounds = dropTarget.getBounds(); 
			          var start=dropTarget.toDisplay(0,0);
			          var end=dropTarget.toDisplay(bounds.width,0); 
			          var startC = toControl(start);
			          var endC = toControl(end); 
			          startC.y-=2;
			          endC.y-=2;
			          e.gc.drawLine(startC.x, startC.y, endC.x, endC.y);

			        }
 
			        if (highlight!=null) {
			        	var bounds = highlight.getBounds();
			        	var start=highlight.toDisplay(0,0);
			        	var end=highlight.toDisplay(bounds.width,bounds.height); 
			        	var startC = toControl(start);
			        	// The highlight rectangle starts 3 pixels left of and 1 pixel above the
			        	// row, clamped at 0. A row at x=2, for example, gives startC.x = max(0,
			        	// -1) = 0.
			        	startC.x=Math.max(0,startC.x-3);
			        	startC.y=Math.max(0,startC.y-1);
			        	var endC = toControl(end);  
			        	e.gc.setLineWidth(1); 
			        	e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
			        	e.gc.setLineStyle(SWT.LINE_DOT);

			        	e.gc.drawRectangle(startC.x, startC.y,endC.x-startC.x, endC.y-startC.y);

			        }

			    }); 




				// This local dropTarget shadows the field, while this.dropTarget inside the lambda
				// refers to the field.
				DropTarget dropTarget = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
				dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() }); 
				dropTarget.addDropListener(new ListDropTarget(this, (Consumer<SortFieldRow>) item->{  
					// The stored drag source becomes the move target, so the dropped row ends up
					// above it.
					this.dropTarget = dragSource;
					moveItem(item);


				})); 
			}
			
			
			public void addRule(String childName) {
				addSortField(childName, true, true);
			}

			public void addSortField(String name, boolean ascending, boolean mayEdit) {
				insertSortField(name,ascending,mayEdit,true); 
			}
			
			/**
			 * Nothing happens when the visual query builder feature check fails. The name is
			 * escaped before it is stored. With notify false, onChanged is skipped, so no state is
			 * saved and no callbacks fire.
			 */
			public void insertSortField(String name, boolean ascending, boolean mayEdit, boolean notify) {  
				if (!AppInfo.checkFeature(getShell(), AppFeature.VISUAL_QUERY_BUILDER)) return;

				var rule = new SortField(); 
				rule.setFieldName(TextEscaper.escape(name));
				rule.setSortOrder(ascending?SortOrder.ASCENDING:SortOrder.DESCENDING); 
				sortState.add(rule);
				
				var item = createItem(rule);
				// Inserting at size-1 keeps the drop panel last. With [r0, r1, panel] the new row
				// lands at index 2, which matches its index in sortState.
				items.add(items.size()-1,item);  
				// Moving the widget above the drop panel keeps the on-screen order in step with
				// items.
				item.moveAbove((Control)items.get(items.size()-1));

				item.refresh(); 
				 
				if (mayEdit) {
					item.focusName();
				}
				if (notify) {
					onChanged();
				} 
			}  
			
			private SortFieldRow createItem(SortField rule) {
				return new SortFieldRow(this, this, rule); 
			}

			/**
			 * The row leaves both items and sortState before change handling runs.
			 */
			public void removeItem(SortFieldRow field) { 
				items.remove(field);  
				sortState.remove(field.getSortField()); 
				onChanged();
			}  
			
/**
 * Refresh this container and the sort state of the root item
 */
			public void onChanged() {
				
				// State is saved before the layout and the callbacks run.
				saveOwnState();
				layout(true,true);
				updateSortState(); 
				callbacks.updateSize(); 
				callbacks.projectionChanged();
			}
			/**
			 * Moves a row just above dropTarget in items, sortState and widget order. For example,
			 * moving c onto a turns [a, b, c, panel] into [c, a, b, panel]. A null row, a null
			 * target, or a row equal to its target returns early, yet the finally block still
			 * clears the drag state and repaints. Exceptions are logged, not thrown.
			 */
			public void moveItem(SortFieldRow field) { 
				try {
				if (field==null || dropTarget==null) return;

				if (field==dropTarget) return; 
				
				items.remove(field); 
				sortState.remove(field.getSortField());

					int index = items.indexOf(dropTarget);
					items.add(index, field); 
					sortState.insert(index, field.getSortField()); 
				field.moveAbove(dropTarget); 
				
				onChanged();     
				
				
				}catch(Exception e) {Logger.error(e);} finally {
					dropTarget = null; 
					dragSource = null; 
					
					highlight = null; 
					dragTokens.clear();
					// Calling redraw followed by update repaints at once, so the drop line and
					// highlight vanish.
					redraw();
					update();
				}
			}  
			
			/**
			 * An empty stack accepts any token. A token identical to the top is popped and
			 * accepted. Any other token is removed from wherever it sits, using equals, and
			 * rejected. For example, with [A, B] consuming B returns true, while consuming A
			 * returns false and leaves [B].
			 */
			boolean consumeToken(Object token) {
				if (this.dragTokens.isEmpty()) return true;
				if (this.dragTokens.get(this.dragTokens.size()-1)==token) { 
					
					this.dragTokens.remove(this.dragTokens.size()-1); 
					return true;
				}
				
				this.dragTokens.remove(token); 
				return false;
			}
			public void refreshItems() {
				for (var item: (List<UndoMenuListener>)this.items) {
					item.refresh(); 
				}
			}

			/**
			 * Field names changed: every row rebuilds its name suggestions.
			 */
			public void refresh() {
				refreshItems();
			}

			public void reset() {
				refreshItems();
			}
			
			/**
			 * This returns true when no field is included, even if rows exist.
			 */
			public boolean isEmpty() { 
				for (var it: sortState.getItems()) {
					if (it.isIncluded()) return false;
				}
				return true;
				
			}
			
			/**
			 * Removes every field and disposes every row, leaving only the drop panel. The state
			 * is saved, but onChanged is left to the caller.
			 */
			void clear() {
				sortState.clear();  
				while(items.size()>1) { 
					((SortFieldRow)this.items.remove(0)).dispose();
				}
				saveOwnState(); 
			}
			
			/**
			 * Selection is set on every item, including the drop panel, but the included flag is
			 * set only on rows.
			 */
			public void setAllFlags(boolean selected) {
				for (var  item: (List<UndoMenuListener>)this.items) {
					item.setSelected(selected); 
					if (item instanceof SortFieldRow) { 
						((SortFieldRow)item).getSortField().setIncluded(selected); 
				}}
			}
			

			public void updateSortState() {

				// Because all is tested before any, a fully included list gives TRUE, a partly
				// included one MIDDLE and none FALSE.
				boolean any = sortState.hasIncluded();
				boolean all = sortState.allIncluded();
				TriState value = TriState.FALSE; 
				if (all ) value=TriState.TRUE; 
				else if (any) value=TriState.MIDDLE; 
				
				this.rootButtonState.setState(value);
			}
			
			/**
			 * Returns "{}" when nothing is included. Otherwise it joins the default text of every
			 * non-empty, read-only item with ", " inside "{ " and " }", so texts X and Y give "{
			 * X, Y }". If no item qualifies, the result is "{  }".
			 */
			public String toJson() {
				StringBuilder sb = new StringBuilder();  
				 
				if (isEmpty()) return "{}";

				sb.append("{ ");  
				boolean first=true;
				for (var item : (List<UndoMenuListener>)this.items)  { 
					if (!item.isEmpty() && item.isReadOnly()) { 
						if (first) {
							first=false; 
						}
						else sb.append(", ");
						sb.append(item.getDefaultText()); 
					}
				}
				sb.append(" }");
				return sb.toString();
			}

			public RefreshTarget getCallbacks() {
				return callbacks;
			}

			public void setDragSource(UndoMenuListener source) {
				dragSource = source;
			}
			public void setDropTarget(UndoMenuListener target) {
				this.dropTarget = target;
			}

			public UndoMenuListener getDropTarget() {
				return this.dropTarget;
			}
			public void pushDragToken(Object token) {
				dragTokens.add(token);
			} 
			public void clearDragTokens() {
				this.dragTokens.clear();
			}
			public void setHighlight(SortFieldRow highlight) {
				this.highlight = highlight;
			}

			public List getItems() {
				return this.items; 
			}





			
			public  boolean isSimpleMode() {
				return this.simpleMode;
			}
			public  void setSimpleMode(boolean value) {
				this.simpleMode = value;
			}

			public  static String getSubordinateStateKey() {
				return "sort";
			}

			 

			/**
			 * The returned state holds the sort list's map under "sortState".
			 */
			public final SortContainerState saveState() {  
				final SortContainerState state = new SortContainerState();  
				writeState(state);
				return state; 
			} 

			private void writeState(SortContainerState state) {
				state.put2("sortState", this.sortState.toMap()); 
			}
			/**
			 * Each saved field becomes a row placed before the drop panel. A missing "sortState"
			 * entry keeps the current list, and onChanged runs in either case.
			 */
			private void readState(SortContainerState state) {
				
				if (state.get("sortState")!=null) { 
					sortState = SortList.fromMap((Map)state.get("sortState"));
					for (var it: sortState.getItems()) {
						var item =  new SortFieldRow(this, this, it); 
						item.updateEnabled();				
						items.add(items.size()-1,item);
					}
					
					
				}
				// When rows exist, the drop panel is moved below the last row so the widget order
				// matches items.
				if (items.size()>1) ((DropFieldPanel)items.get(items.size()-1)).moveBelow((Control)items.get(items.size()-2));
				onChanged(); 
			}
 
			@Override
			public AppState captureState() { 
				return saveState();
			}

}
