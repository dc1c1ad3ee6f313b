/*
 * Registers the mod entry point under MOD_ID; its constructor only writes one startup message to
 * the log and holds no state.
 */
package de.welmevo.proxybridge;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(WelmevoProxyBridge.MOD_ID)
public final class WelmevoProxyBridge {

    public static final String MOD_ID = "welmevo_proxy_bridge";
    private static final Logger LOGGER = LogUtils.getLogger();

    public WelmevoProxyBridge() {
        LOGGER.info("Welmevo Proxy Bridge ist aktiv: Paper-Lobby-Kompatibilitaet wird bereitgestellt.");
    }
}
