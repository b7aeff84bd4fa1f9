/*
 * Supplies a JFace tree with document nodes and splits each node's children into pages.
 * getChildren fetches children by node kind, applies the optional filter and keeps the first
 * page-size entries. It also records the last shown field on the node's pager, and adds the pager
 * itself as an extra row when more children remain. The pager is stored on its field, so getParent
 * can map the pager row back to its document.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.utils.document.ArrayField;
import app.utils.document.ContainerNode;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.DocumentKind;
import app.utils.document.ObjectField;

public class DocsTreeContentProvider implements ITreeContentProvider {

    /**
     * When true, DocumentField2 and ObjectField nodes return their children in sorted order
     * instead of natural order.
     */
    private boolean flatView = false;

    /**
     * Optional test for field children; null turns filtering off.
     */
    private Predicate filter;

    private Object[] childrenOf (Object o) {
        if (o instanceof DocumentField2) {
            DocumentField2 docField = (DocumentField2) o;
            // An unmodified DocumentField2 yields a single placeholder string, so the tree shows a
            // loading row instead of children.
            if (docField.isModified()) {
                if (flatView) {
                    return docField.getSortedChildren();
                }
                return docField.getChildren().toArray();
            }
            return new String[]{"loading..."};
        }
        else if (o instanceof ObjectField) {
            ObjectField objField = (ObjectField) o;
            if (flatView) {
                return objField.getSortedChildren();
            }
            return objField.getChildren().toArray();
        }
        else {
            if (o instanceof ArrayField) {
                return ((ArrayField) o).getElements().toArray();
            } else {
                if (o instanceof ContainerNode ) {
                    return ((ContainerNode)o).getDocuments().toArray();
                }
                else {
                    // Leaf values and unrecognised types have no children.
                    return new DocumentField[]{};
                }
            }
        }
    }

    @Override
    public Object[] getChildren(Object parentObject) {
        // Parents that are not DocumentField instances get no children here.
        if (!(parentObject instanceof  DocumentField)) {
            return new Object[]{};
        }

        DocumentPager pager = rangeFor((DocumentField) parentObject);
        Object children[] = applyFilter(childrenOf(parentObject));

        // Example: with a page size of 50 and 120 filtered children, the first 50 entries are kept
        // and the pager row is added after them.
        List<Object> pageElements = Arrays.asList(children).stream().limit(pager.getEffectivePageSize()).collect(Collectors.toList());
        if (!pageElements.isEmpty()) {
            // The pager is told the last visible entry only when that entry is a field; a trailing
            // placeholder string is not recorded.
            Object lastObject = pageElements.get(pageElements.size()-1);
            if (lastObject instanceof  DocumentField) {
                pager.setNextDocument((DocumentField) lastObject);
            }
        }

        // The pager row is added only when the filtered children exceed one page.
        if (pageElements.size() < children.length) {
            pageElements.add(pager);
        }
        return pageElements.toArray();
    }

    private DocumentPager rangeFor (final DocumentField field) {
        // The pager is looked up on the field and, through getOrCreate, built only when absent.
        return (DocumentPager) field.getOrCreate(DocumentPager.class, () -> new DocumentPager(field));
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof DocumentPager) {
            return ((DocumentPager)element).getDocument();
        }
        else if (element instanceof DocumentField) {
            // Fields whose parent is a DocumentKind report no parent, so they sit at the tree
            // root.
            return (((DocumentField)element).getParent() instanceof DocumentKind) ? null : ((DocumentField)element).getParent();
        }
        else {
            return null;
        }
    }

    @Override
    public boolean hasChildren(Object element) {
        if (element instanceof DocumentField2) {
            // Every DocumentField2 reports children, loaded or not, so it always gets an expander.
            return true;
        }
        if (element instanceof  DocumentField) {
            return ((DocumentField)element).hasChildren();
        }
        else if (element instanceof ContainerNode) {
            return !((ContainerNode)element).getDocuments().isEmpty();
        }
        return false;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof ContainerNode) {
            ContainerNode collection = (ContainerNode)inputElement;
            // When the first item is a DocumentKind, the root shows only that kind's element
            // template instead of the documents.
            if (collection.getDocument(0) instanceof DocumentKind) {
                return new Object[]{ ((DocumentKind) collection.getDocument(0)).getElementTemplate() };
            }
            return collection.getDocuments().toArray();
        }
        else if (inputElement instanceof ArrayList) {
            return ((ArrayList)inputElement).toArray();
        }
        else if (inputElement instanceof DocumentField2[]) {
            return (DocumentField2[])inputElement;
        }
        else if (inputElement instanceof DocumentField[]) {
            return (DocumentField[])inputElement;
        }
        return new Object[]{};
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    public boolean isFlatView() {
        return flatView;
    }

    public void setFlatView(boolean flatView) {
        this.flatView = flatView;
    }

    public void setFilter(Predicate filter) {
        this.filter = filter;
    }

    private Object[] applyFilter (Object [] children) {
        if (null == filter) {
            return  children;
        }
        else {
            return Arrays.asList(children).stream()
                    .filter(object -> {
                        boolean include = true;
                        // Entries that are not fields, such as the loading placeholder, always
                        // pass the filter.
                        if (object instanceof DocumentField) {
                            include = filter.test((DocumentField)object);
                        }
                        return include;
                    }).collect(Collectors.toList()).toArray();
        }
    }

}
