package app.utils.docsview;

 /**
  * A task that runs as view options with zero offsets.
  */
 public interface RunnableViewTask extends Runnable, ViewOptions
{
    @Override
    void run();

    @Override
    default long getStartOffset()
    {
        return 0;
    }

    @Override
    default long getEndOffset()
    {
        return 0;
    }

    @Override
    boolean isPaged();

    @Override
    boolean isSorted();

    @Override
    void reset();

    /**
     * Adapts a plain Runnable through RunnableTask.
     */
    static RunnableViewTask wrap( Runnable r )
    {
        return new RunnableTask( r );
    }
}
