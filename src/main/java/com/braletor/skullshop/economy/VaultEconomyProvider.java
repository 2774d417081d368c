/*
 * Bridges to whatever economy is registered with Vault's services manager, passing amounts through
 * as doubles. The Economy is looked up on demand and kept; a cached one is reused only while it
 * reports enabled, and otherwise the registration is queried again. Every money operation returns
 * false or zero when no economy resolves, and format falls back to two decimals.
 */
package com.braletor.skullshop.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultEconomyProvider implements EconomyProvider {

    private final String displayName;
    private Economy economy;

    public VaultEconomyProvider(String displayName) {
        this.displayName = displayName;
    }

    private Economy resolveEconomy() {
        // If Vault is present but nothing is registered, the old disabled instance is returned.
        // isAvailable's own isEnabled check keeps that case unavailable.
        if (economy != null && economy.isEnabled()) return economy;
        // Check if Vault plugin itself is present
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager()
                .getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
        return economy;
    }

    @Override
    public String getKey() { return "vault"; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public boolean isAvailable() { Economy e = resolveEconomy(); return e != null && e.isEnabled(); }

    @Override
    public String getUnavailableReason() {
        // The reason tells apart Vault being missing from Vault being present with no registered
        // economy.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null)
            return "Vault 插件未安装";
        return "未找到经济插件 (EssentialsX等)";
    }

    @Override
    public boolean hasBalance(Player player, double amount) {
        Economy econ = resolveEconomy();
        if (econ == null) return false;
        return econ.has(player, amount);
    }

    @Override
    public boolean withdraw(Player player, double amount) {
        Economy econ = resolveEconomy();
        if (econ == null) return false;
        EconomyResponse response = econ.withdrawPlayer(player, amount);
        return response.transactionSuccess();
    }

    @Override
    public boolean deposit(Player player, double amount) {
        Economy econ = resolveEconomy();
        if (econ == null) return false;
        EconomyResponse response = econ.depositPlayer(player, amount);
        return response.transactionSuccess();
    }

    public double getBalance(Player player) {
        Economy econ = resolveEconomy();
        if (econ == null) return 0;
        return econ.getBalance(player);
    }

    public String format(double amount) {
        Economy econ = resolveEconomy();
        if (econ != null) return econ.format(amount);
        // Fallback example: 12.5 becomes 12.50.
        return String.format("%.2f", amount);
    }
}
