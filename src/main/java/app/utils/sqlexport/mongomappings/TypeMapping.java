/*
 * Mode value taken by ContainerMapping.setMode and buildChildren; three constants.
 */
package app.utils.sqlexport.mongomappings;

public enum TypeMapping {
    EMBED_OBJECTS,
    LINK_OBJECTS_ON_CHILD,
    LINK_OBJECTS_ON_PARENT
}
