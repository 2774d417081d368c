package com.braletor.skullshop.economy;

import org.bukkit.entity.Player;

/**
 * Interface for all payment methods.
 */
public interface EconomyProvider {

    /** Config key: "vault" | "player_points" | "item" */
    String getKey();

    /** Display name shown to players */
    String getDisplayName();

    /** Whether this provider is currently available */
    boolean isAvailable();

    /** Human-readable reason why this provider is unavailable. */
    default String getUnavailableReason() { return "未知原因"; }

    /** Check if player has at least 'amount' of this currency */
    boolean hasBalance(Player player, double amount);

    /** Withdraw 'amount' from player. Returns false on failure. */
    boolean withdraw(Player player, double amount);

    /** Deposit 'amount' to player. Returns false on failure. */
    boolean deposit(Player player, double amount);
}
