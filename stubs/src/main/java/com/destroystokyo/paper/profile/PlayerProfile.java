// Stand-in for Paper's PlayerProfile: a name and id that the stand-in profile service completes
// only for names the server knows as accounts.
package com.destroystokyo.paper.profile;

import java.util.UUID;

import org.bukkit.Bukkit;

public class PlayerProfile {

    private UUID id;
    private String name;
    private boolean complete;

    public PlayerProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isComplete() {
        return complete;
    }

    /** Looks the name up; on success takes the account's name and id. */
    public boolean complete(boolean textures, boolean onlineMode) {
        String account = Bukkit.getServer().findAccount(name);
        if (account == null) return false;
        name = account;
        id = Bukkit.getServer().idOf(account);
        complete = true;
        return true;
    }
}
