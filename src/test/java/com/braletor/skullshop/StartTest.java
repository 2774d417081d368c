/*
 * Checks that the plug-in starts from its plugin.yml, creating config.yml and registering its
 * three economy providers in a fixed order with a log line for each, and that stopping the server
 * logs the disable and clears the providers. The help test reaches the help through the /ss alias,
 * "help" and an unknown subcommand, and checks that a currency without a reference item is not
 * listed.
 */
package com.braletor.skullshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTestBase {

    @Test
    void enablesFromItsPluginYmlAndDisables() {
        assertTrue(configFile().isFile());
        // The providers map keeps insertion order, so copying its keys checks the order vault,
        // player_points, item.
        assertEquals(List.of("vault", "player_points", "item"), List.copyOf(plugin.getEconomyProviders().keySet()));
        String log = printedSince(0);
        assertHas(log, "Economy provider: Vault ✓", "Economy provider: PlayerPoints ✓",
                "Economy provider: Item (", "SkullShop v1.0.0 enabled");

        server.stop();
        assertHas(printedSince(0), "[SkullShop] INFO: SkullShop disabled");
        // Disabling empties the providers map.
        assertTrue(plugin.getEconomyProviders().isEmpty());
    }

    @Test
    void helpShowsVersionAndAvailableCurrencies() {
        Player alex = server.join("Alex", false);
        // With no subcommand the /ss alias prints the help.
        String help = run(alex, "/ss");
        assertHas(help, "SkullShop v1.0.0", "/headshop buy [player]", "Available currencies:",
                "Money - 100.00", "Points - 10");
        // the item currency has no reference item yet
        assertFalse(help.contains("Item -"), help);

        String unknown = run(alex, "/headshop foo");
        // An unknown subcommand prints an error and then the help, which begins with the version
        // line.
        assertHas(unknown, "[Alex] [HeadShop] Unknown subcommand: foo", "SkullShop v1.0.0");
        assertHas(run(alex, "/headshop help"), "Available currencies:");
    }
}
