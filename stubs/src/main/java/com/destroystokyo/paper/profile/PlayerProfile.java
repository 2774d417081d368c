// Stand-in for Paper's PlayerProfile: a name, an id and whether the skin is there. The stand-in
// server's accounts play the profile service.
package com.destroystokyo.paper.profile;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Server;

public class PlayerProfile {

    private UUID id;
    private String name;
    private boolean textures;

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
        return id != null && name != null;
    }

    public boolean hasTextures() {
        return textures;
    }

    /**
     * Without an id, online mode looks the name up and offline mode takes the name's offline id.
     * Online mode then fetches the skin by id. Fails when a lookup finds no account.
     */
    public boolean complete(boolean textures, boolean onlineMode) {
        Server server = Bukkit.getServer();
        if (id == null && name != null) {
            String account = onlineMode ? server.findAccount(name) : name;
            if (account != null) {
                name = account;
                id = server.idOf(account);
            }
        }
        if (textures && onlineMode && id != null) {
            String account = server.accountOf(id);
            if (account != null) {
                name = account;
                this.textures = true;
            }
        }
        return isComplete() && (!textures || !onlineMode || this.textures);
    }
}
