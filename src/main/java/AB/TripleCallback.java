package AB;

import kotlin.jvm.functions.Function3;

/** A callback taking three values. */
public interface TripleCallback extends Function3<Object, Object, Object, Object> {
}
