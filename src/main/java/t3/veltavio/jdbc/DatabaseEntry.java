/*
 * Pairs a database name with the session that listed it.
 */
package t3.veltavio.jdbc;

public class DatabaseEntry {

   private final String name;
   final VeltaVioEditor session;

   DatabaseEntry( VeltaVioEditor session, String name ) {
      this.session = session;
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
