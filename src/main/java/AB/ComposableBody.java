/*
 * Lets a callback be handed over as a screen body. invoke passes the root view straight to block
 * and returns its result, while key and tracked are stored for callers.
 */
package AB;

/** A screen body: runs its block on the view group that holds the screen. */
public final class ComposableBody implements ValueCallback {
    public final int key;
    public final ValueCallback block;
    public final boolean tracked;

    public ComposableBody(int key, ValueCallback block, boolean tracked) {
        this.key = key;
        this.block = block;
        this.tracked = tracked;
    }

    @Override
    public Object invoke(Object root) {
        return block.invoke(root);
    }
}
