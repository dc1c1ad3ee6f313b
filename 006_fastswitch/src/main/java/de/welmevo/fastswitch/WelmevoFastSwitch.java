/*
 * Registers the mod under its id and logs on construction that handshake timing is on; the timing
 * mixins share its logger.
 */
package de.welmevo.fastswitch;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(WelmevoFastSwitch.MOD_ID)
public final class WelmevoFastSwitch
{
    public static final String MOD_ID = "welmevo_fast_switch";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WelmevoFastSwitch()
    {
        LOGGER.info("[FastSwitch] Zeitmessung fuer den Konfigurations-Handshake aktiv.");
    }
}
