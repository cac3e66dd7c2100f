package AB;

/** The value of a slot in which nothing has been remembered yet. */
public final class ComposerSentinel {
}
