// Stand-in for the PlayerPoints API: whole points per player, kept in memory.
package org.black_ixx.playerpoints;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerPointsAPI {

    private final Map<UUID, Integer> points = new ConcurrentHashMap<>();

    public int look(UUID player) {
        return points.getOrDefault(player, 0);
    }

    public boolean give(UUID player, int amount) {
        if (amount <= 0) return false;
        points.merge(player, amount, Integer::sum);
        return true;
    }

    /** Fails, taking nothing, beyond the balance. */
    public synchronized boolean take(UUID player, int amount) {
        if (amount < 0 || look(player) < amount) return false;
        points.put(player, look(player) - amount);
        return true;
    }
}
