/*
 * A value holder whose field is volatile, so a write on one thread is seen by later reads on
 * others. The policy is only stored here.
 */
package AB;

public final class MutableStateValue {
    public final StatePolicies policy;
    private volatile Object value;

    public MutableStateValue(Object value, StatePolicies policy) {
        this.value = value;
        this.policy = policy;
    }

    public Object getValue() {
        return value;
    }

    /**
     * A plain assignment with no comparison, so with two concurrent writers the later write simply
     * wins.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
