package app.document;

class SortedQuery extends Template {

    private SortExpression sortOrder;

    public SortedQuery(ElementType initialType, String initialXml) {
        super(initialType, initialXml);
    }

    public SortedQuery setLimit(String limit) {
        this.setValue("limit", escapeText(limit));
        return this;
    }

    public SortedQuery setSortBy(String sortBy) {
        // The sort expression set via setSortOrder is read at call time, so set it before calling
        // setSortBy.
        this.setValue("sort_by", formatSortBy(sortBy, this.sortOrder));
        return this;
    }

    protected SortedQuery resetDefaults() {
        super.reset();
        // Defaults are an empty sort document and a limit of 0.
        this.setSortBy("{}");
        this.setLimit("0");
        return this;
    }

    public void setSortOrder(SortExpression sortExpression) {
        this.sortOrder = sortExpression;
    }

    @Override
    protected Template reset() {
        return resetDefaults();
    }
}
