/*
 * Mutable data that RadioOption reads when it builds its widgets; the constructor sets only the
 * button text and the description.
 */
package t3.utils.export.source;

import java.util.function.Consumer;

public class RadioOptionModel {
   private String buttonText;
   private String description;
   /**
    * False gives the description label the non-wrapping style.
    */
   private boolean descriptionWrapped = false;
   /**
    * Null or empty text means that no link is created.
    */
   private String linkText;
   /**
    * When set, it is called with the description composite; null means no extra controls.
    */
   private Consumer controlCustomizer;

   public RadioOptionModel(String buttonText, String description) {
      this.buttonText = buttonText;
      this.description = description;
   }

   public String getButtonText() {
      return this.buttonText;
   }

   public String getDescription() {
      return this.description;
   }

   public boolean isDescriptionWrapped() {
      return this.descriptionWrapped;
   }

   public String getLinkText() {
      return this.linkText;
   }

   public Consumer getControlCustomizer() {
      return this.controlCustomizer;
   }

   public void setDescriptionWrapped(boolean descriptionWrapped) {
      this.descriptionWrapped = descriptionWrapped;
   }

   public void setLinkText(String linkText) {
      this.linkText = linkText;
   }

   public void setControlCustomizer(Consumer controlCustomizer) {
      this.controlCustomizer = controlCustomizer;
   }
}
