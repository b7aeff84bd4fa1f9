/*
 * Maps the integer ids 0 and 1 to the two capture actions, while NotSupported carries -1.
 */
package app.capture;

public enum ActionType {
    Delete(0),
    Update(1),
    NotSupported(-1);

    private final int actionTypeId;

    ActionType(int actionTypeId){
        this.actionTypeId = actionTypeId;
    }

    /**
     * Every value other than 0 or 1, including -1, falls to NotSupported.
     */
    public static ActionType from(int value){
        return switch (value){
            case 0 -> ActionType.Delete;
            case 1 -> ActionType.Update;
            default -> ActionType.NotSupported;
        };
    }

    public int getActionTypeId() {
        return actionTypeId;
    }
}
