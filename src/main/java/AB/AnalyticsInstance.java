package AB;

/** The analytics entry point. */
public interface AnalyticsInstance {
}
