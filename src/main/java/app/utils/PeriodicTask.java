package app.utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

/**
 * Schedules a {@link RefreshTask} for an owner after a delay, if the enabled check allows it.
 * The timer runs on a daemon thread; call {@link #dispose()} when the owner is released.
 */
public class PeriodicTask {
    /**
     * At most one pending task; schedule() replaces it.
     */
    private TimerTask scheduledTask = null;
    final private Timer timer;
    final private int period;
    final Supplier enabledCheck;
    final Refreshable owner;
    
    
    /**
     * Constructs a task for the specified owner.
     * @param providedOwner The owner the scheduled task works on
     * @param providedPeriod The delay in milliseconds before the task runs
     * @param enabledCheck A Boolean supplier that determines whether the task is scheduled
     * @param owner A name for the timer thread.
     */
    public PeriodicTask(Refreshable providedOwner, int providedPeriod, Supplier enabledCheck, String owner){    
    	this.owner = providedOwner;
    	this.period = providedPeriod;
    	this.enabledCheck = enabledCheck; 
		// The daemon timer does not keep the JVM alive; the string is only the thread name.
		this.timer = new Timer(owner, true);    	
    }
    
    /** 
     * Constructs a task for the specified owner.
     * 
     * @param providedOwner The owner the scheduled task works on
     * @param providedPeriod The delay in milliseconds before the task runs
     * @param enabledCheck A Boolean supplier that determines whether the task is scheduled
     */
    public PeriodicTask(Refreshable providedOwner, int providedPeriod, Supplier enabledCheck) {
    	this.owner = providedOwner;
    	this.period = providedPeriod;
    	this.enabledCheck = enabledCheck;  
    	this.timer = new Timer(true);
    }
    
    /** Cancels the timer. */
    public void dispose() {
		// After dispose, schedule() throws IllegalStateException from the cancelled Timer.
		this.timer.cancel();
    }
    
    /** Cancels the scheduled task, if any. */
    public void cancelTask() {
        if ( this.scheduledTask != null ) {
            this.scheduledTask.cancel();
            this.scheduledTask = null;            
        }
    }
    

    /** 
     * Cancels any pending task and, if enabled, schedules a new one to run once after
     * {@link PeriodicTask#period} milliseconds.
     */
    public void schedule() {
        this.cancelTask();
        // The supplier must return a non-null Boolean; null throws NullPointerException when
        // unboxed.
        if ( (Boolean) this.enabledCheck.get() ) {
            this.scheduledTask = new RefreshTask(this);
            // Runs once after the delay and does not repeat, despite the field name.
            this.timer.schedule(this.scheduledTask, this.period);
        }
    }
       
}
