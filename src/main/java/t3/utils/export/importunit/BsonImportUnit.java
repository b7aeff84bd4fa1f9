/*
 * Stores the settings for importing BSON file content: a FileContentSource, ExportOptions and a
 * list of SourceTargetDescriptor entries, with the destination held in the inherited ImportTarget.
 * toMap flattens all of it into one map tagged with type "BSONImportUnit" and version "2.0.0", and
 * merges the target's keys at the top level instead of nesting them. fromMap reads back the
 * "1.0.0" and "2.0.0" layouts, and only the second of these reads target keys. describe looks up
 * the target connection through ConnectionManager2 each time it is called to build a readable
 * summary.
 */
package t3.utils.export.importunit;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.task2.ConfigurationException;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.Connection4;
import app.utils.export.ConflictPolicy;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import t3.utils.export.formatoptions.ExportOptions;
import t3.utils.export.formatoptions.SourceTargetDescriptor;

public class BsonImportUnit extends ImportUnit {
   /**
    * toMap writes this version, while fromMap also accepts "1.0.0".
    */
   private static final String VERSION = "2.0.0";

   /**
    * The three-argument constructors replace this default, so only the no-argument constructor
    * keeps it.
    */
   private ExportOptions formatOptions = new ExportOptions(null);
   private List<SourceTargetDescriptor> sourceTargetDescriptors;
   private FileContentSource source;

   /**
    * Leaves the source and target unset and the descriptor list empty. toMap and describe
    * dereference target, so a target must be set before either is called.
    */
   public BsonImportUnit() {
      source = null;
      sourceTargetDescriptors = new ArrayList<>();
   }

   /**
    * Turns the file or folder path into a content source, then delegates to the constructor below.
    */
   public BsonImportUnit(Path fileOrFolder, ExportOptions formatOptions, List<SourceTargetDescriptor> sourceTargetDescriptors) {
      this(FileContentSource.fromPath(fileOrFolder), formatOptions, sourceTargetDescriptors);
   }

   /**
    * Keeps the list reference as given, and getSourceTargetDescriptors returns that same list.
    */
   public BsonImportUnit(FileContentSource filesSource, ExportOptions formatOptions, List<SourceTargetDescriptor> sourceTargetDescriptors) {
      this.source = filesSource;
      this.formatOptions = formatOptions;
      this.sourceTargetDescriptors = sourceTargetDescriptors;
   }

   public ExportOptions getFormatOptions() {
      return formatOptions;
   }

   public void setFormatOptions(ExportOptions formatOptions) {
      this.formatOptions = formatOptions;
   }
   
   public List<SourceTargetDescriptor> getSourceTargetDescriptors() {
      return sourceTargetDescriptors;
   }

   /**
    * Answers from formatOptions.isDatabase(), so formatOptions must be non-null.
    */
   public boolean isBsonFlagSet() {
      return formatOptions.isDatabase();
   }
   
   @Override
   public Map toMap() {
      Map<String, Object> result = super.toMap();
      result.put("version", VERSION);
      result.put("type", "BSONImportUnit");
      // The source is optional here, so the "source" key is left out when none is set. fromMap
      // then passes a null map to FileContentSource.fromMap.
      if(source != null)
         result.put("source", getSource().toMap());
      result.put("options", formatOptions.toMap());
      List<Map> sources = new ArrayList<>();
      for (SourceTargetDescriptor std : sourceTargetDescriptors) {
         sources.add(std.toMap());
      }
      result.put("sourceTargetDescriptors", sources);
      // Target keys such as targetDatabase and connectionUUID sit beside version and type in the
      // same map, which is the layout the "2.0.0" branch of fromMap reads.
      result.putAll(target.toMap());
      return result;
   }
   
   public static BsonImportUnit fromMap(Map in) {
      String version1 = (String) in.get("version");
      // The "1.0.0" layout carries no target keys, so the unit returned from this branch has no
      // target set.
      if (version1.equals("1.0.0")) {
         FileContentSource source = FileContentSource.fromMap((Map) in.get("source"));
         ExportOptions formatOptions = ExportOptions.fromMap((Map) in.get("options"));
         List<SourceTargetDescriptor> sourceTargetDescriptors = new ArrayList();
         for (Map s : (List<Map>) in.get("sourceTargetDescriptors")) {
            sourceTargetDescriptors.add(SourceTargetDescriptor.fromMap(s));
         }

         return new BsonImportUnit(source, formatOptions, sourceTargetDescriptors);
      } else if (version1.equals("2.0.0")) {
         FileContentSource source = FileContentSource.fromMap((Map) in.get("source"));
         ExportOptions formatOptions = ExportOptions.fromMap((Map) in.get("options"));
         List<SourceTargetDescriptor> sourceTargetDescriptors = new ArrayList();
         for (Map s : (List<Map>) in.get("sourceTargetDescriptors")) {
            sourceTargetDescriptors.add(SourceTargetDescriptor.fromMap(s));
         }

         BsonImportUnit unit = new BsonImportUnit(source, formatOptions, sourceTargetDescriptors);
         // Both connectionUUID and insertionMode are optional here: a missing or null entry leaves
         // the value null and does not fail.
         ConflictPolicy insertionMode = null;
         if (in.get("insertionMode") != null)
            insertionMode = ConflictPolicy.valueOf((String) in.get("insertionMode"));
         UUID connectionId = null;
         if (in.get("connectionUUID") != null)
            connectionId = UUID.fromString((String) in.get("connectionUUID"));
         // The stored dmUnit entry is not read, so this target keeps the default masking unit
         // built by the ImportTarget constructor.
         ImportTarget target = new ImportTarget(
            connectionId,
            (String) in.get("targetDatabase"),
            (String) in.get("targetCollection"),
            insertionMode
         );
         unit.setTarget(target);
         return unit;
      } else {
         // Any other version string ends the load with a ConfigurationException that names it.
         throw new ConfigurationException("BSONImportUnit: invalid file version: " + version1);
      }
   }

   @Override
   public String describe() {
      StringBuilder result = new StringBuilder();
      result.append("Target Connection: ");
      // The lookup runs on every call, so a connection removed from the manager shows as
      // "<Connection not found>".
      Connection4 savedConnection = ConnectionManager2.getInstance().findConnection2(target.getConnectionId());
      result.append(savedConnection == null ? "<Connection not found>" : savedConnection.getDisplayName());
      result.append("\n");

      result.append("Source: " + (source == null ? "undefined" : source.toString()) + "\n");
      // Each descriptor is appended after "Import as: " with no separator between entries.
      for (SourceTargetDescriptor d : sourceTargetDescriptors) {
         result.append("Import as: " + d.toString());
      }
      return result.toString();
   }

   public ExportUnit getSource() {
      return source;
   }

   public void setSource(FileContentSource source) {
      this.source = source;
   }
}
