/*
 * Resolves the view model once: the store producer yields a map keyed by the class's JVM name, a
 * missing entry is built by the factory and stored, and the result is cached in this delegate.
 */
package AB;

import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import kotlin.reflect.KClass;

/** A view model looked up in its owner's store on first use, and built by its factory when the store has none. */
public final class ViewModelDelegate {
    private final KClass<?> viewModelClass;
    private final Function0<?> storeProducer;
    private final Function0<?> factoryProducer;
    private final Function0<?> extrasProducer;
    private Object cached;

    public ViewModelDelegate(KClass<?> viewModelClass, Function0<?> storeProducer, Function0<?> factoryProducer, Function0<?> extrasProducer) {
        this.viewModelClass = viewModelClass;
        this.storeProducer = storeProducer;
        this.factoryProducer = factoryProducer;
        this.extrasProducer = extrasProducer;
    }

    @SuppressWarnings("unchecked")
    public Object getValue() {
        // Later calls return the cached object without touching the store; a factory that returns
        // null leaves the cache empty, so the next call looks up again.
        if (cached == null) {
            Map<String, Object> store = (Map<String, Object>) storeProducer.invoke();
            String key = JvmClassMappingKt.getJavaClass(viewModelClass).getName();
            Object viewModel = store.get(key);
            if (viewModel == null) {
                viewModel = factoryProducer.invoke();
                store.put(key, viewModel);
            }
            cached = viewModel;
        }
        return cached;
    }
}
