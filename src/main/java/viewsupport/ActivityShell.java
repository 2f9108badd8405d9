package viewsupport;

/** Copy of a private library marker type. */
public interface ActivityShell {
}
