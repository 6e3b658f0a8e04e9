/*
 * A static flag set on each server join and read through isFunTime; it is false until the first
 * join.
 */
package org.seltanix.rhinitee.client.util;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * On while the joined server's host name contains "funtime", in any case.
 */
@Environment(EnvType.CLIENT)
public final class FunTimeMode {
    private static boolean funTime;

    public static void onServerJoin(String address) {
        // Only the part before the first colon is checked, so the port is dropped:
        // "srv-FunTime:25565" gives "srv-FunTime", which matches once lower-cased. Locale.ROOT
        // keeps the lower-casing the same in every default locale.
        String host = address.split(":")[0];
        funTime = host.toLowerCase(Locale.ROOT).contains("funtime");
    }

    public static boolean isFunTime() {
        return funTime;
    }
}
