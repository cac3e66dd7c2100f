/*
 * ENQUEUE is the only stage, so a failure's stage is ENQUEUE or null.
 */
package AB;

public enum FailureStage {
    ENQUEUE
}
