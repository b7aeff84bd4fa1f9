package app.eldanex.gui;

import app.utils.connman.Connection3;
import app.utils.export.ConflictPolicy;
import app.utils.export.CopyMode;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;

/**
 * This is a JavaBean-like class that holds settings used by the
 * {@link CollectionCopier}.
 *
 */
public class SettingsState implements Cloneable {

   /** Reference back to the CollectionCopier that this object contains state classes for. */
   final CollectionCopier outer;
   
   /** The collection node of the copy operation. */
   private CollectionNode3 collationA;

   /** How the collection should be copied. */
   private CopyMode exportA;

   /** The conflict policy of the copy operation. */
   private ConflictPolicy exportB;

   /** The label to display for this operation. */
   String label;

   /** Flag v. */
   private boolean flagV;

   /** Flag w, false by default. */
   boolean flagW;

   /** Flag x. */
   boolean flagX;
   
   /** Database node and connection of the first side of the copy operation. */
   private DatabaseNode connA;
   private Connection3 connmanA;

   /** Database node and connection of the second side of the copy operation. */
   private DatabaseNode connB;
   private Connection3 connmanB;

   /**
    * Construct.
    */
   SettingsState(CollectionCopier outer) {
      this.outer = outer;
      // Already false by default; the assignment only makes that initial value explicit.
      this.flagW = false;
   }
   
   public boolean isFlagX() {
      return flagX;
   }

   public void setFlagX(boolean flagX) {
      this.flagX = flagX;
   }

   public void setCollationA(CollectionNode3 collationA) {
      this.collationA = collationA;
   }

   public CollectionNode3 getCollationA() {
      return collationA;
   }

   public CopyMode getExportA() {
      return exportA;
   }

   public void setExportA(CopyMode exportA) {
      this.exportA = exportA;
   }

   public ConflictPolicy getExportB() {
      return exportB;
   }

   public void setExportB(ConflictPolicy exportB) {
      this.exportB = exportB;
   }

   public String getLabel() {
      return label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public boolean isFlagV() {
      return flagV;
   }

   public void setFlagV(boolean flagV) {
      this.flagV = flagV;
   }

   public boolean isFlagW() {
      return flagW;
   }

   public void setFlagW(boolean flagW) {
      this.flagW = flagW;
   }

   public void setConnA(DatabaseNode connA) {
      this.connA = connA;
   }

   public DatabaseNode getConnA() {
      return connA;
   }

   public void setConnmanA(Connection3 connmanA) {
      this.connmanA = connmanA;
   }

   public Connection3 getConnmanA() {
      return connmanA;
   }

   public void setConnB(DatabaseNode connB) {
      this.connB = connB;
   }

   public DatabaseNode getConnB() {
      return connB;
   }

   public void setConnmanB(Connection3 connmanB) {
      this.connmanB = connmanB;
   }

   /**
    * This writes the same connA field as setConnA.
    */
   public void setConnAAlt(DatabaseNode connA) {
      this.connA = connA;
   }

   public Connection3 getConnmanB() {
      return connmanB;
   }

   /**
    * Create a copy of these settings.
    * @return The copy.
    */
   protected SettingsState copySettings() {
      // This is a shallow copy: nodes, connections and enum values are shared with the original,
      // not duplicated.
      SettingsState rv = new SettingsState(this.outer);
      rv.setExportA(this.getExportA());
      rv.setExportB(this.getExportB());
      rv.setLabel(this.getLabel());
      rv.setFlagV(this.isFlagV());
      rv.setFlagW(this.isFlagW()); 
      rv.setConnA(this.getConnA());
      // Every field is copied here; a new field must also be added to this list or copies will
      // lose it.
      rv.setCollationA(this.getCollationA());
      rv.setConnmanA(this.getConnmanA());
      rv.setConnmanB(this.getConnmanB());
      rv.setConnB(this.getConnB());
      rv.setFlagX(this.isFlagX());
      return rv;
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   protected Object clone() throws CloneNotSupportedException {
      // This uses copySettings instead of super.clone, so no CloneNotSupportedException is ever
      // thrown.
      return copySettings();
   }

   // Source and target as the import/export service reads them: the source database and
   // collection (A) and the target database (B).

   public DatabaseNode getDatabaseA() {
      return getConnA();
   }

   public CollectionNode3 getCollectionA() {
      return getCollationA();
   }

   public DatabaseNode getDatabaseB() {
      return getConnB();
   }
}
