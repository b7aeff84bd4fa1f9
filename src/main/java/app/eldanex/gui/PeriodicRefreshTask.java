package app.eldanex.gui;

import java.util.TimerTask;

/***
 *  A task that updates the information in the notification area.
 */

class PeriodicRefreshTask extends TimerTask
{
    /**
     * The window that is refreshed on every timer tick.
     */
    final AppWindow owner;   // the windows that shows the notifications

    /***
     *  PeriodicRefreshTask constructor.
     *
     *  @param owner  the AppWindow whose notification area is updated
     */

    PeriodicRefreshTask(AppWindow owner)
    {
        this.owner = owner;
    }

    /***
     *  Calls the {@code AppWindow} owner's {@link AppWindow#updateNotificationArea} method.
     */

    @Override
    public void run()
    {
        // TimerTask runs this on the timer's thread, not the SWT UI thread.
        owner.updateNotificationArea();
    }
}
