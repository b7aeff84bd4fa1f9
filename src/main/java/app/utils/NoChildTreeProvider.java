/*
 * Flat tree content for a TreeTypePanel. The input, an IconEntry array, supplies the top-level
 * elements, and no element ever has children or a parent.
 */
package app.utils;

import java.util.Objects;

import org.eclipse.jface.viewers.ITreeContentProvider;

class NoChildTreeProvider implements ITreeContentProvider  {
final TreeTypePanel owner;
NoChildTreeProvider(TreeTypePanel owner) { 
				this.owner = owner;
			}
			@Override
			public Object[] getElements(Object obj) {				 
				// A null input yields an empty array, while a non-null input of any other type
				// throws ClassCastException.
				return Objects.requireNonNullElseGet((IconEntry[])obj,()->new Object[0]);
			}

			@Override
			public Object[] getChildren(Object element) {
				
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {				
				return false;
			}
		}
