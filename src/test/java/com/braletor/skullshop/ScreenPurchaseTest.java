package com.braletor.skullshop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ScreenPurchaseTest extends ServerTestBase {

    @Test
    void buysOwnHeadThroughBothScreens() {
        Player alex = joinWithMoney("Alex", 500);
        run(alex, "/headshop buy");
        assertEquals("1 x Alex (head of Alex)", slot(alex, 4));
        assertHas(slot(alex, 11), "Money | Price: 100.00");
        assertHas(slot(alex, 13), "Points | Price: 10");

        click(alex, 11);
        assertHas(slot(alex, 4), "Money - 100.00");
        assertHas(slot(alex, 13), "×8 Alex's Head (head of Alex)", "Total: 800.00", "Not enough to buy");

        String bought = click(alex, 11);
        assertHas(bought, "(sound ENTITY_PLAYER_LEVELUP)", "You bought 1 of Alex's head.");
        assertEquals(400, economy().getBalance(alex));
        assertEquals(1, count(alex, "Alex's Head (head of Alex)"));
        assertHas(slot(alex, 11), "Your balance: $400.00", "Click to buy");
    }

    @Test
    void buysAnotherPlayersHeadOnceItsProfileResolves() {
        Player alex = joinWithMoney("Alex", 500);
        server.addAccount("Steve");
        server.dispatch(alex, "/headshop buy steve");
        assertEquals("1 x steve (加载中...)", slot(alex, 4));
        server.runTasks();
        assertEquals("1 x steve (head of Steve)", slot(alex, 4));

        server.click(alex, 11);
        // the quantity buttons are loading panes until the profile is there
        assertEquals(Material.LIME_STAINED_GLASS_PANE, screen(alex).getItem(11).getType());
        assertHas(slot(alex, 15), "×64 | Price: 100.00 | Total: 6400.00 |  | Loading the head...");
        assertEquals(Material.RED_STAINED_GLASS_PANE, screen(alex).getItem(15).getType());
        server.runTasks();
        assertHas(slot(alex, 11), "×1 steve's Head (head of Steve)");

        assertHas(click(alex, 13), "Not enough Money");
        assertHas(click(alex, 11), "You bought 1 of steve's head.");
        assertEquals(1, count(alex, "(head of Steve)"));
        assertEquals(400, economy().getBalance(alex));
    }

    @Test
    void screenRules() {
        Player alex = joinWithMoney("Alex", 50);
        server.dispatch(alex, "/headshop buy Nobody");
        server.click(alex, 11);
        // still loading: the balance is enough, but there is no head yet
        economy().depositPlayer(alex, 100);
        assertHas(click(alex, 11), "The head is still loading");
        assertEquals(150, economy().getBalance(alex));
        // the profile service does not know the name: the buttons stay panes for good
        assertHas(slot(alex, 11), "Loading the head...");
        assertHas(click(alex, 11), "The head is still loading");

        // back to the payment screen, where the preview head was not found
        click(alex, 22);
        assertEquals("1 x Nobody (未找到)", slot(alex, 4));

        // not enough: nothing taken, the villager says no
        run(alex, "/headshop buy");
        click(alex, 11);
        economy().withdrawPlayer(alex, 100);
        String poor = click(alex, 11);
        assertHas(poor, "(sound ENTITY_VILLAGER_NO)", "Not enough Money: you need 100.00 (you have $50.00)");
        assertEquals(50, economy().getBalance(alex));
        assertEquals(0, count(alex, "(head of Alex)"));

        // every click in a tracked screen is cancelled, in the player's own inventory too
        alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        assertTrue(server.click(alex, 27).isCancelled());
        assertTrue(server.click(alex, 0).isCancelled());
        // closing forgets the screen
        alex.closeInventory();
        assertFalse(server.click(alex, 5).isCancelled());
    }
}
