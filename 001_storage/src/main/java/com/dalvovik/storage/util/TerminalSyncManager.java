package com.dalvovik.storage.util;

import com.dalvovik.storage.inventory.StoredItemStack;
import com.dalvovik.storage.network.NetworkHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2509;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_9326;

/**
 * Keeps a terminal menu's item list in step between server and client. Each kind of item gets a
 * number the first time it is sent; later updates send only the counts that changed, and a count
 * of 0 removes the kind. Clicks on the grid travel back with the kind's number.
 */
public class TerminalSyncManager {
    // server side: what the client was last sent
    private final Map<StoredItemStack, Integer> ids = new HashMap<>();
    private final Map<Integer, StoredItemStack> kinds = new HashMap<>();
    private final Map<StoredItemStack, Long> sent = new HashMap<>();
    private int nextId;
    private int sentPackets;
    private long sentBytes;

    // client side: the kinds and counts received, by number
    private final Map<Integer, StoredItemStack> clientKinds = new LinkedHashMap<>();
    private final Map<StoredItemStack, Integer> clientIds = new HashMap<>();
    private boolean structuralChange;

    /**
     * Sends the client what changed in the network's items since the last update. A non-null
     * {@code extra} adds its own entries to the message, which then goes out even with no change.
     */
    public void update(Map<StoredItemStack, Long> items, class_3222 player, Consumer<class_2487> extra) {
        class_2499 list = new class_2499();
        items.forEach((kind, count) -> {
            Integer id = ids.get(kind);
            class_2487 e = new class_2487();
            if (id == null) {
                id = nextId++;
                ids.put(kind, id);
                kinds.put(id, kind);
                e.method_10566("s", writeKind(kind.getStack()));
            } else if (count.equals(sent.get(kind))) {
                return;
            }
            e.method_10569("i", id);
            e.method_10544("c", count);
            list.add(e);
            sent.put(kind, count);
        });
        for (StoredItemStack gone : new ArrayList<>(sent.keySet())) {
            if (items.containsKey(gone)) continue;
            int id = ids.remove(gone);
            kinds.remove(id);
            sent.remove(gone);
            class_2487 e = new class_2487();
            e.method_10569("i", id);
            e.method_10544("c", 0);
            list.add(e);
        }
        if (list.isEmpty() && extra == null) return;
        class_2487 tag = new class_2487();
        if (!list.isEmpty()) tag.method_10566("l", list);
        if (extra != null) extra.accept(tag);
        NetworkHandler.sendTo(player, tag);
        sentPackets++;
        // The size of the message in its text form, close to its size on the wire.
        sentBytes += tag.toString().length();
    }

    public int takeSentPackets() {
        int n = sentPackets;
        sentPackets = 0;
        return n;
    }

    public long takeSentBytes() {
        long n = sentBytes;
        sentBytes = 0;
        return n;
    }

    /** A click on the grid, as the client sent it: the clicked kind (null for an empty cell) and the action. */
    public void receiveInteract(class_2487 message, InteractHandler handler) {
        if (!message.method_10573("a", 10)) return;
        class_2487 a = message.method_10562("a");
        int action = a.method_10550("a");
        if (action < 0 || action >= SlotAction.VALUES.length) return;
        StoredItemStack kind = a.method_10550("i") < 0 ? null : kinds.get(a.method_10550("i"));
        handler.onInteract(kind == null ? null : new StoredItemStack(kind.getStack(), sent.getOrDefault(kind, 0L)), SlotAction.VALUES[action], a.method_10577("m"));
    }

    /** Client: sends a click on the grid (a null stack for an empty cell). */
    public void sendInteract(StoredItemStack stack, SlotAction action, boolean mod) {
        class_2487 a = new class_2487();
        Integer id = stack == null ? null : clientIds.get(stack);
        a.method_10569("i", id == null ? -1 : id);
        a.method_10569("a", action.ordinal());
        a.method_10556("m", mod);
        class_2487 tag = new class_2487();
        tag.method_10566("a", a);
        NetworkHandler.sendDataToServer(tag);
    }

    /** Client: applies an update; false when the message holds no list. */
    public boolean receiveUpdate(class_2487 message) {
        if (!message.method_10545("l")) return false;
        structuralChange = false;
        class_2499 list = message.method_10554("l", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            int id = e.method_10550("i");
            long count = e.method_10537("c");
            if (e.method_10545("s")) {
                StoredItemStack kind = new StoredItemStack(readKind(e.method_10562("s")), count);
                clientKinds.put(id, kind);
                clientIds.put(kind, id);
                structuralChange = true;
            } else if (count == 0) {
                StoredItemStack kind = clientKinds.remove(id);
                if (kind != null) clientIds.remove(kind);
                structuralChange = true;
            } else if (clientKinds.containsKey(id)) {
                clientKinds.get(id).setCount(count);
            }
        }
        return true;
    }

    /** Whether the last update added or removed kinds (rather than only changing counts). */
    public boolean isStructuralChange() {
        return structuralChange;
    }

    /** A fresh list of the client's live stacks, so count-only updates show through it. */
    public List<StoredItemStack> getAsList() {
        return new ArrayList<>(clientKinds.values());
    }

    /** The client's count of the kind; 0 once it is gone. */
    public long getAmount(StoredItemStack stack) {
        Integer id = clientIds.get(stack);
        return id == null ? 0 : clientKinds.get(id).getQuantity();
    }

    private static class_2487 writeKind(class_1799 stack) {
        class_2487 tag = new class_2487();
        tag.method_10582("id", class_7923.field_41178.method_10221(stack.method_7909()).toString());
        tag.method_10566("c", class_9326.field_49589.encodeStart(class_2509.field_11560, stack.method_57380()).getOrThrow());
        return tag;
    }

    private static class_1799 readKind(class_2487 tag) {
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_12829(tag.method_10558("id"))));
        class_9326.field_49589.parse(class_2509.field_11560, tag.method_10580("c")).result().ifPresent(stack::method_57366);
        return stack;
    }

    public enum SlotAction {
        PULL_OR_PUSH_STACK,
        PULL_ONE,
        SPACE_CLICK,
        SHIFT_PULL,
        GET_HALF, GET_QUARTER,
        LOCATE;

        /**
         * values() clones on every call; this shared copy must not be modified.
         */
        public static final SlotAction[] VALUES = SlotAction.values();
    }

    /** What the server does with a click on the grid. */
    public interface InteractHandler {
        void onInteract(StoredItemStack clicked, SlotAction action, boolean mod);
    }
}
