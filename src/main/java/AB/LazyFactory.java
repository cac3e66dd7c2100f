/*
 * A static entry point that wraps an initializer in a new LazyValue.
 */
package AB;

import kotlin.jvm.functions.Function0;

public final class LazyFactory {

    private LazyFactory() {
    }

    public static LazyValue of(Function0<?> initializer) {
        return new LazyValue(initializer);
    }
}
