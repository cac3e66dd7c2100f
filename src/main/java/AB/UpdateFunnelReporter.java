package AB;

public final class UpdateFunnelReporter {
}
