/*
 * Logging levels, each with a numeric severity that rises from NOLOG (0) to ERROR (10).
 */
package app.utils.docsview;

public enum LogLevel {
   NOLOG(0), NORMAL(1), WARNING(5), ERROR(10);
   
   public final int severity;
   
   LogLevel(int severity) 
   {
      this.severity = severity;
   }
}
