package app.utils.gui;

/**
 * Supplies the bullet string
 *
 */
@FunctionalInterface
public interface BulletSupplier {
	/**
	 * Single abstract method, so a lambda such as () -> "-" can serve.
	 */
	public String nextBullet();
}
