package app.connections.tree;

import t3.local.LocalDirectory;

/**
 * Visitor over tree node types; every method defaults to doing nothing, so implementers override
 * only the types they handle.
 */
public interface ElementVisitor {

    default void visit(LocalResourcesFolder node) {
    }

    default void visit(SharedFolderNode node) {
    }

    default void visit(ConnectionsRoot node) {
    }

    default void visit(DeleteFieldListener node) {
    }

    default void visit(TasksFolderNode node) {
    }

    default void visit(SubfolderNode node) {
    }

    default void visit(MongoDbHandler node) {
    }

    default void visit(SqlHandler node) {
    }

    default void visit(DocsViewListener node) {
    }

    default void visit(RepositoryNode node) {
    }

    default void visit(MaskingUnit node) {
    }

    default void visit(MaskingRule node) {
    }

    default void visit(ProjectionGroup node) {
    }

    default void visit(ContainerNode node) {
    }

    default void visit(CollectionNode node) {
    }

    default void visit(LocalDirectory node) {
    }

}
