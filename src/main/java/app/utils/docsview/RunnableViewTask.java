package app.utils.docsview;

 /**
  * A task that runs as view options with zero sizes.
  */
 public interface RunnableViewTask extends RunnableTask
{
    @Override
    void run();

    @Override
    default long getTotalSize()
    {
        return 0;
    }

    @Override
    default long getProcessedSize()
    {
        return 0;
    }

    @Override
    boolean isFinished();

    @Override
    void cancel();

    /**
     * Adapts a plain Runnable through RunnableTask.wrap.
     */
    static RunnableViewTask wrap( Runnable r )
    {
        return RunnableTask.wrap( r );
    }
}
