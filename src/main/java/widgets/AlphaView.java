package widgets;

/** Copy of a private library type. */
public class AlphaView extends AlphaTarget {
}
