/*
 * Closable host and port that a JDBC URL should connect to.
 */
package t3.veltavio.jdbc;

public interface ConnectionSession extends AutoCloseable {

  String getHost();

  int getPort();
}
