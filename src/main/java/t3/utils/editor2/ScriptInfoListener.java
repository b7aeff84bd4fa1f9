/*
 * Callback interface with one no-argument method, scriptInfoUpdate, for implementers to provide
 * and callers to invoke.
 */
package t3.utils.editor2;

public interface ScriptInfoListener
{
    void scriptInfoUpdate();
}
