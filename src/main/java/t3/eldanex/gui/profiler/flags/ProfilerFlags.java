/*
 * Byte constants for profiler operation kinds, with predicates that compare by exact equality, not
 * by bit test; for example isRead(3) is false even though 3 includes READ_FLAG's bit.
 */
package t3.eldanex.gui.profiler.flags;

public final class ProfilerFlags {

    public static byte READ_FLAG=1;
    public static byte WRITE_FLAG=2;
    public static byte COMMAND_FLAG=4;
    public static byte ALL_FLAG=6;


    public static boolean isRead(byte flag){
        return READ_FLAG==flag;
    }
    public static boolean isWrite(byte flag){
        return WRITE_FLAG==flag;
    }
    public static boolean isCommand(byte flag){
        return COMMAND_FLAG==flag;
    }
    public static boolean isAll(byte flag){
        return ALL_FLAG==flag;
    }
}
