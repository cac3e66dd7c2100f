package AB;

public final class ConfigSnapshot {
}
