package app.document;

class SortedQuery extends Template {

    private SortExpression sortOrder;

    public SortedQuery(ElementType initialType, String initialXml) {
        super(initialType, initialXml);
    }

    public SortedQuery setLimit(String limit) {
        this.setPlaceholder("limit", escapeText(limit));
        return this;
    }

    public SortedQuery setSortBy(String sortBy) {
        // The sort expression set via setRunTemplate is read at call time, so set it before calling
        // setSortBy.
        this.setPlaceholder("sort_by", toXmlRunsWith(sortBy, this.sortOrder));
        return this;
    }

    @Override
    protected SortedQuery resetDefaults() {
        super.resetDefaults();
        // Defaults are an empty sort document and a limit of 0.
        this.setSortBy("{}");
        this.setLimit("0");
        return this;
    }

    public void setRunTemplate(SortExpression sortExpression) {
        this.sortOrder = sortExpression;
    }
}
