/*
 * Pairs a schema name, passed in as catalog, with the session that listed it.
 */
package t3.veltavio.jdbc;

public class SchemaEntry {

   private final String name;
   final VeltaVioEditor session;

   SchemaEntry( VeltaVioEditor session, String catalog ) {
      this.session = session;
      this.name = catalog;
   }

   public String getName() {
      return name;
   }
}
