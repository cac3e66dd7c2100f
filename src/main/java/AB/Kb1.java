package AB;

/** Read by the push service and left unused: no line shows what it is. */
public final class Kb1 {
}
