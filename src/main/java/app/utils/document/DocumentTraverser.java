/*
 * Adapts document fields to Guava's TreeTraverser, whose pre-order, post-order and breadth-first
 * walks ask children for each node's getChildren list.
 */
package app.utils.document;

import com.google.common.collect.TreeTraverser;

class DocumentTraverser extends TreeTraverser {

        final DocumentField root;

        DocumentTraverser(DocumentField root) {
            this.root = root;
        }

        public Iterable childrenOf(DocumentField f) {
            return f.getChildren();
        }

        public Iterable children(Object node) {
            return childrenOf((DocumentField) node);
        }
    }
