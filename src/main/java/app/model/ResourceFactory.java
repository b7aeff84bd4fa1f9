/*
 * A single-method factory that builds a Resource2 from a resource string and its FolderKey.
 */
package app.model;

@FunctionalInterface
public interface ResourceFactory {

  Resource2 createResource(final String resource, final FolderKey folderKey);
}
