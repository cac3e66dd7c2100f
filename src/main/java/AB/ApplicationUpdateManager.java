package AB;

public final class ApplicationUpdateManager {
}
