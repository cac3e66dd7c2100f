/*
 * Delegates to Kotlin's lazy in its default synchronized mode. The initializer runs once even
 * under concurrent first calls, and a throwing initializer is retried on the next getValue.
 */
package AB;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

/** A value built by its initializer on the first getValue. */
public final class LazyValue {
    private final Lazy<?> lazy;

    LazyValue(Function0<?> initializer) {
        this.lazy = LazyKt.lazy(initializer);
    }

    public Object getValue() {
        return lazy.getValue();
    }
}
