/*
 * Keeps slots in a map keyed by group path and tracks open groups on a stack, each with its own
 * read position. Slot calls act on the top group, so they must come between startGroup and its
 * matching endGroup.
 */
package AB;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A positional remember store. A group is found by its key and the keys of the groups around it;
 * inside it, each changed or rememberedValue call takes the next slot, which holds what was
 * recorded at that position on the last pass, or ComposerDefaults.EMPTY the first time.
 */
public final class UiComposer {
    private final Map<String, List<Object>> groupSlots = new HashMap<>();
    private final ArrayDeque<Group> open = new ArrayDeque<>();

    private static final class Group {
        final String path;
        final List<Object> slots;
        int position;

        Group(String path, List<Object> slots) {
            this.path = path;
            this.slots = slots;
        }
    }

    public void startGroup(int key) {
        // Example: startGroup(3) then startGroup(7) gives path 3/7, so key 7 under another parent
        // keeps separate slots.
        String path = open.isEmpty() ? String.valueOf(key) : open.peek().path + "/" + key;
        open.push(new Group(path, groupSlots.computeIfAbsent(path, p -> new ArrayList<>())));
    }

    public void endGroup(boolean skipped) {
        open.pop();
    }

    /** Compares value with the one recorded here on the last pass and records it. */
    public boolean changed(Object value) {
        Object recorded = rememberedValue();
        // A recorded value equal to the new one by equals, including two nulls, counts as
        // unchanged.
        if (recorded != ComposerDefaults.EMPTY && Objects.equals(recorded, value)) {
            return false;
        }
        updateRememberedValue(value);
        return true;
    }

    public Object rememberedValue() {
        Group group = open.peek();
        // A slot first reached on this pass is appended as EMPTY, so the list grows by one per new
        // call position.
        if (group.position == group.slots.size()) {
            group.slots.add(ComposerDefaults.EMPTY);
        }
        return group.slots.get(group.position++);
    }

    /** Fills the slot that the last changed or rememberedValue call took. */
    public void updateRememberedValue(Object value) {
        Group group = open.peek();
        group.slots.set(group.position - 1, value);
    }
}
