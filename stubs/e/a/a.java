/*
 * Stand-in (see f_2): why a download failed.
 */
package e.a;

public class a {
    private final String description;

    a(String description) {
        this.description = description;
    }

    /** The HTTP status or the exception message. */
    public String a() {
        return description;
    }
}
