/*
 * Wraps a StateStore so holders can read it but not write it. getValue forwards to the store on
 * every call and never caches.
 */
package AB;

/** The read side of a view model's state store. */
public final class ReadOnlyState {
    public final StateStore flow;

    public ReadOnlyState(StateStore flow) {
        this.flow = flow;
    }

    public Object getValue() {
        return flow.getValue();
    }
}
