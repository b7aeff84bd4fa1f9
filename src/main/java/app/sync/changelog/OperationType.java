/*
 * Tells a delete from an update, each with a display text and a fixed number: 0 for Delete, 1 for
 * Update.
 */
package app.sync.changelog;

public enum OperationType {
    Delete("Delete",0), Update("Update",1);

    private final String description;
    private final int typeId;

    OperationType(String description, int typeId){
        this.description = description;
        this.typeId = typeId;
    }

    public String description(){
        return this.description;
    }

    public int getTypeId(){
        return this.typeId;
    }

}
