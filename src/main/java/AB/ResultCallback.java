package AB;

import kotlin.jvm.functions.Function1;

/** A callback taking one value and answering a result. */
public interface ResultCallback extends Function1<Object, Object> {
}
