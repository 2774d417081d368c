// Stand-in for Bukkit's SkullMeta: a head's owner profile.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;

import java.util.Map;
import java.util.UUID;

public class SkullMeta extends ItemMeta {

    private PlayerProfile profile;

    public PlayerProfile getPlayerProfile() {
        return profile;
    }

    public void setPlayerProfile(PlayerProfile owner) {
        profile = owner;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (profile != null) {
            map.put("skull-owner", profile.getName());
            map.put("skull-owner-id", profile.getId().toString());
        }
        return map;
    }

    @Override
    public void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("skull-owner-id") instanceof String id) {
            // A restored profile never has textures here, unlike Paper, where a serialized head
            // keeps its skin.
            profile = new PlayerProfile(UUID.fromString(id), (String) map.get("skull-owner"));
        }
    }
}
