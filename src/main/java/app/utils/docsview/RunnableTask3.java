package app.utils.docsview;

 /**
  * A task that runs as view options with zero offsets.
  */
 public interface RunnableTask3 extends RunnableTask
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
     * Adapts a plain Runnable through RunnableTask.wrap.
     */
    static RunnableTask3 of( Runnable r )
    {
        return RunnableTask.wrap( r );
    }
}
