/*
 * Covers buying heads straight from a command, without the screens: "buy via <currency> [amount]"
 * and "buy <player> <currency>" charge at once, and the tests check balances, head counts in the
 * buyer's inventory and the printed replies. Each currency is exercised: Vault money, PlayerPoints
 * with a truncated total, and the item currency set by setitem, plus what happens when an outside
 * plug-in is left out. The last test calls the purchase handler and HeadFactory directly, as
 * another plug-in would.
 */
package com.braletor.skullshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braletor.skullshop.head.HeadFactory;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class DirectPurchaseTest extends ServerTestBase {

    @Test
    void buysWithVaultMoney() {
        Player alex = joinWithMoney("Alex", 1000);
        // Eight heads at the default 100 each cost 800 of the 1000, leaving 200.
        assertHas(run(alex, "/headshop buy via vault 8"), "You bought 8 of Alex's head.");
        assertEquals(200, economy().getBalance(alex));
        assertEquals(8, count(alex, "Alex's Head (head of Alex)"));

        // what does not fit is dropped at the buyer's feet
        for (int i = 1; i < 36; i++) alex.getInventory().setItem(i, new ItemStack(Material.DIAMOND, 64));
        run(alex, "/headshop price vault 1");
        // At price 1, 64 heads cost 64 (200 becomes 136); slot 0 takes 56 to reach a full stack of
        // 64 and the other 8 are dropped one line each.
        String bought = run(alex, "/headshop buy via vault 64");
        assertEquals(64, count(alex, "Alex's Head (head of Alex)"));
        // The -1 limit keeps trailing empty pieces, so the piece count minus one is the number of
        // drop lines.
        assertEquals(8, bought.split("\\[drop] 1 x Alex's Head", -1).length - 1, bought);
        assertEquals(136, economy().getBalance(alex));
    }

    @Test
    void directPurchaseRules() {
        Player alex = joinWithMoney("Alex", 250);
        server.addAccount("Steve"); // a real player who has never joined this server
        // Steve is found through the account lookup; at 100 per head the balance falls from 250 to
        // 150.
        assertHas(run(alex, "/headshop buy Steve vault"), "You bought 1 of Steve's head.");
        assertEquals(1, count(alex, "Steve's Head (head of Steve)"));

        // An unknown name charges nothing, so the balance is still 150.
        assertHas(run(alex, "/headshop buy Nobody vault"), "Player Nobody was not found.");
        assertEquals(150, economy().getBalance(alex));
        run(alex, "/headshop buy vault");
        // After the previous buy leaves 50, this one fails with the refusal sound and takes
        // nothing.
        assertHas(run(alex, "/headshop buy vault"), "(sound ENTITY_VILLAGER_NO)", "Not enough Money: you need 100.00");
        assertEquals(50, economy().getBalance(alex));

        plugin.getConfigManager().setAllowOtherPlayers(false);
        assertHas(run(alex, "/headshop buy Steve vault"), "Buying other players' heads is disabled.");
        // naming yourself is buying your own head
        economy().depositPlayer(alex, 50);
        // The 50 deposit brings the balance to exactly one head's price; a lower-case "alex" still
        // counts as the buyer, so the disabled setting does not apply.
        assertHas(run(alex, "/headshop buy alex vault"), "You bought 1 of Alex's head.");

        // Neither the console nor Bob is charged: the balance stays at 0.
        assertHas(run(server.getConsoleSender(), "/headshop buy vault"), "[console] [HeadShop] Only players can do that.");
        Player bob = server.join("Bob", false);
        // The attachment sets skullshop.use to false, removing the permission Bob would otherwise
        // have.
        bob.addAttachment(plugin, "skullshop.use", false);
        assertHas(run(bob, "/headshop buy vault"), "[Bob] [HeadShop] You do not have permission");
        assertEquals(0, economy().getBalance(alex));
    }

    @Test
    void buysWithPlayerPointsTruncatingThePrice() {
        Player alex = server.join("Alex", true);
        PlayerPoints points = (PlayerPoints) server.getPluginManager().getPlugin("PlayerPoints");
        points.getAPI().give(alex.getUniqueId(), 30);
        // The total is truncated, not each unit: 2.9 × 8 = 23.2 becomes 23, leaving 30 − 23 = 7
        // points.
        run(alex, "/headshop price player_points 2.9");
        assertHas(run(alex, "/headshop buy via player_points 8"), "You bought 8 of Alex's head.");
        assertEquals(7, points.getAPI().look(alex.getUniqueId()));
    }

    @Test
    void aCurrencyWhosePluginIsMissingIsUnavailable() throws Exception {
        // Without Vault and PlayerPoints both providers report their plug-in missing; without only
        // StandInEconomy, Vault loads but no economy is found.
        restart("Vault", "PlayerPoints");
        assertHas(printedSince(0), "Economy provider: Vault (Vault 插件未安装)",
                "Economy provider: PlayerPoints (PlayerPoints 插件未安装)");
        restart("StandInEconomy");
        assertHas(printedSince(0), "Economy provider: Vault (未找到经济插件 (EssentialsX等))");
        Player alex = server.join("Alex", true);
        assertFalse(run(alex, "/headshop").contains("Money -"));
        run(alex, "/headshop buy");
        // Money is gone from help, so Points takes slot 11 at its default price of 10.
        assertHas(slot(alex, 11), "Points | Price: 10");
    }

    @Test
    void paysWithTheItemSetBySetitem() throws Exception {
        Player alex = server.join("Alex", true);
        assertHas(run(alex, "/headshop setitem"), "Hold the item to use as currency");
        assertHas(run(server.getConsoleSender(), "/headshop setitem"), "Only players can do that.");
        ItemStack token = new ItemStack(Material.EMERALD, 5);
        ItemMeta meta = token.getItemMeta();
        meta.setDisplayName("Token");
        token.setItemMeta(meta);
        alex.getInventory().setItem(0, token);
        assertHas(run(alex, "/headshop setitem"), "The item currency is now Token.");
        // The reference item is saved into config.yml, its meta including the display name.
        assertHas(Files.readString(configFile().toPath()), "display-name: Token");

        run(alex, "/headshop reload");
        restart();
        // Joining again gives a fresh inventory, so slot 0 no longer holds tokens; only slots 3
        // and 7 do, 5 each.
        alex = server.join("Alex", true);
        assertHas(printedSince(0), "Economy provider: Item ✓ (Token)");
        alex.getInventory().setItem(3, token.clone());
        alex.getInventory().setItem(7, token.clone());
        alex.getInventory().setItem(8, new ItemStack(Material.EMERALD, 64));
        run(alex, "/headshop price item 8");
        // Paying 8 takes all 5 from slot 3 and 3 from slot 7, leaving 2 there.
        assertHas(run(alex, "/headshop buy via item"), "You bought 1 of Alex's head.");
        // taken slot by slot; emeralds without the name are not the currency
        assertNull(alex.getInventory().getItem(3));
        assertEquals(2, alex.getInventory().getItem(7).getAmount());
        assertEquals(64, alex.getInventory().getItem(8).getAmount());
        // Two tokens are left, fewer than the 8 needed.
        assertHas(run(alex, "/headshop buy via item"), "Not enough Item: you need 8 × Item");
    }

    @Test
    void otherPluginsBuyAndMakeHeads() {
        Player alex = joinWithMoney("Alex", 100);
        server.addAccount("Steve");
        // The handler charges and hands over the head without any screen and reports success as
        // true.
        assertTrue(SkullShopPlugin.getInstance().getHeadPurchaseHandler().purchase(alex, "Steve", "vault"));
        assertEquals(1, count(alex, "Steve's Head (head of Steve)"));

        HeadFactory heads = new HeadFactory(SkullShopPlugin.getInstance());
        assertEquals("1 x Steve's Head (head of Steve)", Server.describe(heads.createPlayerHead("Steve")));
        assertNull(heads.createPlayerHead("Nobody"));
        // The async variant completes only once the scheduler runs its tasks; an unknown name
        // completes normally with null rather than exceptionally.
        CompletableFuture<ItemStack> steve = heads.createPlayerHeadAsync("Steve");
        CompletableFuture<ItemStack> nobody = heads.createPlayerHeadAsync("Nobody");
        server.runTasks();
        assertNotNull(steve.getNow(null));
        assertTrue(nobody.isDone());
        assertNull(nobody.getNow(null));
    }
}
