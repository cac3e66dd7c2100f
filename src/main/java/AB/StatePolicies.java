/*
 * A single constant that mutableState takes as its change rule.
 */
package AB;

/** When a new state value counts as a change: DEFAULT compares with equals. */
public enum StatePolicies {
    DEFAULT
}
