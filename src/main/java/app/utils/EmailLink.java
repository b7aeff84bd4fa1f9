/*
 * Wraps one email address; the accessors and toString return it as given, and toHtmlLink places it
 * in a mailto anchor.
 */
package app.utils;

public class EmailLink {

    private final String email;

    public EmailLink(String email) {
        this.email = email;
    }

    public String toHtmlLink() {
        // The address goes in as is, both as the link target and as the text; a null address
        // yields the text "null" in both places.
        return "<a href=\"mailto:" + email + "\">" + email + "</a>";
    }

    public String getValue() {
        return email;
    }

    public String getAddress() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String address() {
        return email;
    }

    @Override
    public String toString() {
        return email;
    }
}
