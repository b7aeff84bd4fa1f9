/*
 * Visitor over the tree's node types, with one overload per type. Every method is a no-op by
 * default, so an implementation overrides only the node types it acts on.
 */
package app.connections.tree;

import app.repo.LocalRepository;

public interface ElementVisitor {

    default void visit(LocalResourcesFolder node) {
    }

    default void visit(SharedFolderNode node) {
    }

    default void visit(ConnectionsRoot node) {
    }

    default void visit(SqlFolderNode node) {
    }

    default void visit(TaskFolderNode node) {
    }

    default void visit(QueryFolder node) {
    }

    default void visit(MongoDbHandler node) {
    }

    default void visit(SqlHandler node) {
    }

    default void visit(QueryNode node) {
    }

    default void visit(RepositoryNode node) {
    }

    default void visit(SharedFolderInviteNode node) {
    }

    default void visit(QuickShareFolder node) {
    }

    default void visit(SharedFolderInvitesNode node) {
    }

    default void visit(ContainerNode node) {
    }

    default void visit(MoreItemsNode node) {
    }

    default void visit(LocalRepository node) {
    }

}
