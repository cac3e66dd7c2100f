package AB;

import kotlin.jvm.functions.Function1;

/** A callback taking one value. */
public interface ValueCallback extends Function1<Object, Object> {
}
