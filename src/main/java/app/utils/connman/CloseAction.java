package app.utils.connman;

/**
 * A functional interface, so any lambda or Runnable-shaped method reference can stand in for it.
 */
@FunctionalInterface
public interface CloseAction extends Runnable {

}
