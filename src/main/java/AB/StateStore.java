/*
 * Gives Java callers get, set and compare-and-set over one MutableStateFlow.
 */
package AB;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** A value that readers can take or observe through its state flow. */
public final class StateStore {
    public final MutableStateFlow<Object> flow;

    public StateStore(Object initial) {
        this.flow = StateFlowKt.MutableStateFlow(initial);
    }

    public Object getValue() {
        return flow.getValue();
    }

    public void setValue(Object value) {
        // A value equal to the current one wakes no collectors.
        flow.setValue(value);
    }

    public boolean compareAndSet(Object expected, Object value) {
        // Compares with equals, so an equal but distinct expected object still matches.
        return flow.compareAndSet(expected, value);
    }
}
