package AB;

/** Holds the Kb1 that the push service reads and leaves unused. */
public final class FI {
    public static final Kb1 b = new Kb1();

    private FI() {
    }
}
