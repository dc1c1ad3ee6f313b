package de.welmevo.spedition;

import java.util.UUID;

/**
 * One shipment row as stored: item key, amount and raw metadata JSON.
 */
public record Shipment(UUID id, String itemKey, int amount, String metadataJson) {
    /** Erkennt Totenobolus-Lieferungen am Lieferungstyp in den Metadaten. */
    public boolean isFerrymanObolus() {
        // Substring match, so only the compact form without spaces, as sendOboli writes it, is
        // recognized.
        return metadataJson != null && metadataJson.contains("\"shipmentType\":\"totenobolus\"");
    }
}
