/*
 * The funnel steps; each constant's lower-cased name ends the logged event name.
 */
package AB;

public enum UpdateFunnelStep {
    PROMPT
}
