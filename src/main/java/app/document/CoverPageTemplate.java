package app.document;

class CoverPageTemplate extends Template {

  public CoverPageTemplate(ElementType id, String template) {
    super(id, template);
  }

  public CoverPageTemplate setTitle(String documentTitle) {
    setAttribute("title", documentTitle);
    return this;
  }

  public CoverPageTemplate setOverview(String documentOverview) {
    setAttribute("overview", toXmlText(documentOverview));
    return this;
  }

  public CoverPageTemplate setDescription(String documentDescription) {
    setAttribute("description", toXmlText(documentDescription));
    return this;
  }

  public CoverPageTemplate setCollection(String collectionName) {
    setAttribute("collection", toJsonString(collectionName));
    return this;
  }

  /**
   * Each render starts from these defaults so values from an earlier cover page do not carry over.
   */
  protected CoverPageTemplate resetDefaults() {
    super.build();
    this.setCollection("{}");
    this.setOverview("");
    this.setTitle("0");
    this.setDescription("");
    return this;
  }

  /**
   * Building a cover page is the same as resetting it to its defaults.
   */
  @Override
  protected Template build() {
    return resetDefaults();
  }

}
