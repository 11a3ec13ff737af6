/*
 * Stand-in (see f_2): hears how a download ended, on the main thread.
 */
package e.a;

public interface b {
    /** The file is complete. */
    void a();

    /** The download failed. */
    void b(a error);
}
