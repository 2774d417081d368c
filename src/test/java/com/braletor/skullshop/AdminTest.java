/*
 * Runs the shop's admin subcommands end to end on a fresh test server: each test joins an op
 * (Alex) and sometimes a non-op (Bob), dispatches command lines and checks the printed replies,
 * the described screen slots or config.yml on disk. Price and currency changes are checked both in
 * the reply and in the saved file. The reload and language tests edit config.yml directly and then
 * reload or restart, so the plug-in has to read it again. The last test compares tab completions
 * for each permission level.
 */
package com.braletor.skullshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AdminTest extends ServerTestBase {

    @Test
    void showsAndSetsPrices() throws Exception {
        Player admin = server.join("Alex", true);
        Player bob = server.join("Bob", false);
        // Bob is not op but may still read prices; 100 money and 10 points are the prices the
        // default config.yml starts with.
        assertHas(run(bob, "/headshop price"), "Head prices", "Money: 100.00", "Points: 10");
        assertHas(run(bob, "/headshop price item"), "Item 已启用: 1 × Item");
        // The file keeps the price as typed (12.5), while replies format money with two decimals
        // (12.50).
        assertHas(run(admin, "/headshop price vault 12.5"), "The price in Money is now 12.50.");
        assertHas(Files.readString(configFile().toPath()), "price: 12.5");
        assertHas(run(bob, "/headshop price"), "Money: 12.50");

        // Each bad input is refused on its own check: no permission, a negative price, text that
        // is not a number, then a key that is no currency.
        assertHas(run(bob, "/headshop price vault 1"), "You do not have permission");
        assertHas(run(admin, "/headshop price vault -1"), "The price cannot be negative.");
        assertHas(run(admin, "/headshop price vault ten"), "That is not a number.");
        assertHas(run(bob, "/headshop price gold"), "Unknown currency: gold");
        // With vault and player_points off, nothing remains, because the item currency has no
        // reference item yet.
        run(admin, "/headshop currency vault off");
        run(admin, "/headshop currency player_points off");
        assertHas(run(bob, "/headshop price"), "No currency is available.");
    }

    @Test
    void switchesCurrencies() throws Exception {
        Player admin = server.join("Alex", true);
        // "disable" and "off" both switch a currency off, as "enable" and "on" switch it on; any
        // other word gives the usage line.
        assertHas(run(admin, "/headshop currency vault disable"), "Money disabled.");
        assertHas(Files.readString(configFile().toPath()), "enabled: false");
        // A disabled currency leaves the help, the price list and the buy screen, where slot 11
        // then holds Points.
        assertFalse(run(admin, "/headshop").contains("Money -"));
        assertFalse(run(admin, "/headshop price").contains("Money:"));
        run(admin, "/headshop buy");
        assertHas(slot(admin, 11), "Points");
        assertHas(run(admin, "/headshop currency vault on"), "Money enabled.");
        // The item currency cannot be enabled until setitem has stored a reference item.
        assertHas(run(admin, "/headshop currency item enable"), "Cannot enable Item: 未设置参考物品 (请使用 /ss setitem)");
        assertHas(run(admin, "/headshop currency vault maybe"), "Usage: /headshop currency");
        assertHas(run(server.join("Bob", false), "/headshop currency vault off"), "You do not have permission");
    }

    @Test
    void allowsOrRefusesOtherPlayersHeads() {
        Player admin = joinWithMoney("Alex", 1000);
        server.addAccount("Steve");
        // With no argument, allowother prints its usage together with the current setting.
        assertHas(run(admin, "/headshop allowother"), "Usage: /headshop allowother", "Buying other players' heads: on");
        assertHas(run(admin, "/headshop allowother off"), "Buying other players' heads is now off.");
        assertHas(run(admin, "/headshop buy Steve"), "Buying other players' heads is disabled.");
        run(admin, "/headshop allowother on");
        run(admin, "/headshop buy Steve");
        // Steve is only a known account, never joined; once allowed again, the screen previews his
        // head in slot 4.
        assertEquals("1 x Steve (head of Steve)", slot(admin, 4));
    }

    @Test
    void reloadsConfigAndMessages() throws Exception {
        Player admin = server.join("Alex", true);
        String config = Files.readString(configFile().toPath());
        // The replacements need config.yml to contain "price: 10" (the points price) and
        // "language: en" exactly, or nothing changes.
        Files.writeString(configFile().toPath(), config.replace("price: 10", "price: 7").replace("language: en", "language: partial"));
        // the reply already comes from the reloaded messages
        assertHas(run(admin, "/headshop reload"), "[Alex] [Shop] <<general.reload>>");
        // Points now costs 7, so the edited config.yml was read again.
        assertHas(run(admin, "/headshop"), "  Points - 7");
    }

    @Test
    void picksTheLanguageFileOrFallsBack() throws Exception {
        // An unknown language file makes the plug-in warn and use English; restart is needed so
        // the new setting is read at enable.
        Files.writeString(configFile().toPath(), Files.readString(configFile().toPath()).replace("language: en", "language: xx"));
        restart();
        assertHas(printedSince(0), "WARNING: Language file 'messages_xx.yml' not found, falling back to messages_en.yml");
        assertHas(run(server.join("Alex", false), "/headshop foo"), "Unknown subcommand: foo");

        Files.writeString(configFile().toPath(), Files.readString(configFile().toPath()).replace("language: xx", "language: partial"));
        restart();
        // A key missing from messages_partial.yml still gets that file's prefix, with the key
        // itself shown inside << >>.
        assertEquals("§8[Shop] §c<<general.unknown_subcommand>>", plugin.getMessages().get("general.unknown_subcommand"));
    }

    @Test
    void completesTheCommand() {
        Player admin = server.join("Alex", true);
        Player bob = server.join("Bob", false);
        // Admins see all seven subcommands, Bob only the three that need no admin permission.
        assertEquals(List.of("buy", "price", "currency", "allowother", "setitem", "reload", "help"), server.tabComplete(admin, "/headshop "));
        assertEquals(List.of("buy", "price", "help"), server.tabComplete(bob, "/headshop "));
        assertEquals(List.of("via"), server.tabComplete(bob, "/ss buy v"));
        // The first suggestion is skipped and the next two, the online names, are sorted because
        // the online map gives no fixed order.
        assertEquals(List.of("Alex", "Bob"), server.tabComplete(bob, "/ss buy ").subList(1, 3).stream().sorted().toList());
        assertEquals(List.of("vault", "player_points"), server.tabComplete(bob, "/ss buy via "));
        assertEquals(List.of("1", "8", "64"), server.tabComplete(bob, "/ss buy Alex via vault "));
        assertEquals(List.of("player_points"), server.tabComplete(bob, "/ss price p"));
        assertEquals(List.of("vault", "player_points", "item"), server.tabComplete(admin, "/ss currency "));
        assertEquals(List.of("disable"), server.tabComplete(admin, "/ss currency item d"));
        assertEquals(List.of("enable", "disable"), server.tabComplete(admin, "/ss allowother "));
    }
}
