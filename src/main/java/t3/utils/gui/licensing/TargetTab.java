package t3.utils.gui.licensing;

/**
 * What the license status panel shows for one license: its title and description, whether it is
 * active, and an optional action button and notice.
 */
class TargetTab {
    final String title;
    final String text;
    /** May be null. */
    final DataViewPanel action;
    final boolean active;
    /** May be null. */
    final QueryPanel notice;

    /**
     * Values are stored as given; action and notice are not checked, so either may be null.
     */
    TargetTab(String title, String text, DataViewPanel action, boolean active, QueryPanel notice) {
        this.title = title;
        this.text = text;
        this.action = action;
        this.active = active;
        this.notice = notice;
    }
}
