/*
 * Strategy that builds an SqlTable from one metadata Row.
 */
package t3.veltavio.jdbc;

import t3.veltavio.schema.Row;

@FunctionalInterface
interface MetadataFactory {
   SqlTable map( Row row );
}
