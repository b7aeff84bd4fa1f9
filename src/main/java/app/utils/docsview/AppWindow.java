package app.utils.docsview;

/**
 * Background callbacks use this to reach widgets, which SWT allows only on the UI thread.
 */
public interface AppWindow 
{
   void asyncExecOnUiThread(Runnable command);
}
