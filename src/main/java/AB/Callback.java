package AB;

import kotlin.jvm.functions.Function0;

/** A callback without arguments. */
public interface Callback extends Function0<Object> {
}
