/*
 * Cover-page template whose setters fill four placeholders: title and collection pass through
 * escapeText, while overview and description pass through toXmlRuns. Each setter returns this, so
 * calls chain after resetDefaults and end with render.
 */
package app.document;

class CoverPageTemplate extends Template {

  public CoverPageTemplate(ElementType id, String template) {
    super(id, template);
  }

  public CoverPageTemplate setTitle(String documentTitle) {
    setPlaceholder("title", escapeText(documentTitle));
    return this;
  }

  public CoverPageTemplate setOverview(String documentOverview) {
    setPlaceholder("overview", toXmlRuns(documentOverview));
    return this;
  }

  public CoverPageTemplate setDescription(String documentDescription) {
    setPlaceholder("description", toXmlRuns(documentDescription));
    return this;
  }

  public CoverPageTemplate setCollection(String collectionName) {
    setPlaceholder("collection", escapeText(collectionName));
    return this;
  }

  @Override
  protected CoverPageTemplate resetDefaults() {
    super.resetDefaults();
    this.setCollection("{}");
    this.setOverview("");
    this.setTitle("0");
    this.setDescription("");
    return this;
  }

}
