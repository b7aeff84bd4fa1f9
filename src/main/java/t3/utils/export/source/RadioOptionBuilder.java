/*
 * Fluent builder for a RadioOptionModel. of creates the model with the required texts, the setters
 * change it in place and return this, and build returns that same instance. Changing the builder
 * after build therefore also changes the model already returned.
 */
package t3.utils.export.source;

import java.util.function.Consumer;

public class RadioOptionBuilder {
   private RadioOptionModel spec;

   public RadioOptionBuilder(String buttonText, String description) {
      this.spec = new RadioOptionModel(buttonText, description);
   }

   public static RadioOptionBuilder of(String buttonText, String description) {
      return new RadioOptionBuilder(buttonText, description);
   }

   public RadioOptionBuilder descriptionWrapped(boolean wrapped) {
      this.spec.setDescriptionWrapped(wrapped);
      return this;
   }

   public RadioOptionBuilder linkText(String linkText) {
      this.spec.setLinkText(linkText);
      return this;
   }

   public RadioOptionBuilder controlCustomizer(Consumer controlCustomizer) {
      this.spec.setControlCustomizer(controlCustomizer);
      return this;
   }

   public RadioOptionModel build() {
      return this.spec;
   }
}
