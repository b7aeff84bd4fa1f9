package app.utils.docsview;

 /**
  * A task that runs as view options with zero offsets.
  */
 public interface RunnableTask3 extends RunnableTask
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
    static RunnableTask3 of( Runnable r )
    {
        return RunnableTask.wrap( r );
    }
}
