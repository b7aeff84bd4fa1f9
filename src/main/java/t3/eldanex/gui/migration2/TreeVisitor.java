/*
 * Declares the callbacks an implementer receives for collection, object, dataset and field nodes.
 * Several of them also carry old and new keys, names, text or a second linked node, and applyBatch
 * takes a list of actions.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import app.utils.mongoimport.CollectionNode;
import app.utils.mongoimport.DatasetNode;
import app.utils.mongoimport.FieldNode;
import app.utils.mongoimport.ObjectNode;

interface TreeVisitor {

    void visitNode(CollectionNode collectionNode);

    void editorChanged(ObjectNode node);
    void editorRemoved(ObjectNode node);
    void editorSelected(ObjectNode node);

    void dialogChanged(DatasetNode node);
    void dialogRemoved(DatasetNode node);
    void dialogSelected(DatasetNode node);
    void dialogClosed(DatasetNode node);

    void viewerChanged(FieldNode node);

    void editorAttributed(ObjectNode node, String oldKey, String newKey);

    void editorNamed(ObjectNode node, String closedName);

    /**
     * The list has a raw type, so implementers must cast its elements themselves.
     */
    void applyBatch(List actions);

    void editorTextChanged(ObjectNode node, String text);

    void editorTextRemoved(ObjectNode node, String text);

    void moveInto(ObjectNode node, String linkedName, ObjectNode linkedNode);

    void moveAfter(ObjectNode node, String closedName, ObjectNode linkedNode, String linkedName);

    void moveBefore(ObjectNode node, String closedName, ObjectNode linkedNode, String linkedName);

}
