/*
 * Reuses the client's built registries when the server sends identical registry data and tags.
 * Calls to appendContents and appendTags feed every registry entry and tag payload into a
 * per-collector SHA-256 digest. collectGameRegistries then turns the digest into a hex key and
 * looks it up in a static cache shared by all collectors. On a hit it returns the stored frozen
 * registries in place of the built ones. On a miss the normally built result is stored at return.
 * All content and tag calls must come before collection, because digest() finalizes and resets the
 * hash.
 */
package de.welmevo.fastswitch.mixin;

import de.welmevo.fastswitch.WelmevoFastSwitch;

import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.RegistryDataCollector;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrySynchronization;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraft.tags.TagNetworkSerialization;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bildet einen SHA-256-Fingerabdruck der empfangenen Registry-Inhalte und Tags
 * und verwendet bei gleichem Fingerabdruck die zuletzt aufgebauten Registries
 * erneut, statt sie neu zu erzeugen.
 */
@Mixin(RegistryDataCollector.class)
public abstract class RegistryDataCollectorTimingMixin
{
    // LRU-Cache mit hoechstens 8 Eintraegen (Zugriffsreihenfolge)
    @Unique
    private static final Map<String, RegistryAccess.Frozen> welmevoFastSwitch$cache =
        new LinkedHashMap<>(8, 0.75F, true)
        {
            // The map is in access order, so get also refreshes an entry. A put that makes the
            // size 9 evicts the least recently used entry.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, RegistryAccess.Frozen> eldest)
            {
                return this.size() > 8;
            }
        };

    /**
     * Start time of collection in nanoseconds, read by the return hook to log the duration.
     */
    @Unique
    private long welmevoFastSwitch$collectionStarted;

    /**
     * Each collector owns its digest. It accumulates input across appendContents and appendTags
     * until the collection hook finalizes it.
     */
    @Unique
    private final MessageDigest welmevoFastSwitch$digest = welmevoFastSwitch$newDigest();

    /**
     * Hex key of the finished digest, set at the head of collection and reused at return as the
     * cache key.
     */
    @Unique
    private String welmevoFastSwitch$fingerprint;

    /**
     * Only ever set to true, on a hit. The return hook uses it to skip storing and to log the hit.
     */
    @Unique
    private boolean welmevoFastSwitch$cacheHit;

    @Unique
    private static MessageDigest welmevoFastSwitch$newDigest()
    {
        try
        {
            return MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException exception)
        {
            // Turns the checked exception into an unchecked one so the digest can be created in a
            // field initializer.
            throw new IllegalStateException("SHA-256 fehlt", exception);
        }
    }

    /**
     * Appends the UTF-8 bytes and then a zero byte as a terminator, so adjacent strings cannot
     * merge: "ab"+"c" and "a"+"bc" hash differently.
     */
    @Unique
    private void welmevoFastSwitch$addText(String value)
    {
        this.welmevoFastSwitch$digest.update(value.getBytes(StandardCharsets.UTF_8));
        this.welmevoFastSwitch$digest.update((byte) 0);
    }

    @Inject(method = "appendContents", at = @At("HEAD"))
    private void welmevoFastSwitch$fingerprintContents(
        ResourceKey<? extends Registry<?>> registry,
        List<RegistrySynchronization.PackedRegistryEntry> entries,
        CallbackInfo callbackInfo
    )
    {
        // The marker and registry name come before the entries, so the same entry in two
        // registries gives different input.
        this.welmevoFastSwitch$addText("registry");
        this.welmevoFastSwitch$addText(registry.location().toString());
        for (RegistrySynchronization.PackedRegistryEntry entry : entries)
        {
            this.welmevoFastSwitch$addText(entry.id().toString());
            // Entries without data add only their id. Entries with data also add their NBT
            // serialized through NbtIo.
            entry.data().ifPresent(tag -> {
                try
                {
                    // sizeInBytes only sizes the initial buffer, which is at least 64 bytes; the
                    // stream grows as needed.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(64, tag.sizeInBytes()));
                    NbtIo.writeAnyTag(tag, new DataOutputStream(bytes));
                    this.welmevoFastSwitch$digest.update(bytes.toByteArray());
                }
                catch (Exception exception)
                {
                    // Wrapped as unchecked because the ifPresent consumer cannot throw checked
                    // exceptions.
                    throw new IllegalStateException("Registry-Fingerabdruck konnte nicht erstellt werden", exception);
                }
            });
            // A one byte closes each entry, whether or not it had data.
            this.welmevoFastSwitch$digest.update((byte) 1);
        }
    }

    @Inject(method = "appendTags", at = @At("HEAD"))
    private void welmevoFastSwitch$fingerprintTags(
        Map<ResourceKey<? extends Registry<?>>, TagNetworkSerialization.NetworkPayload> tags,
        CallbackInfo callbackInfo
    )
    {
        // Sortiert, damit der Fingerabdruck nicht von der Map-Reihenfolge abhaengt
        tags.entrySet().stream()
            .sorted(Map.Entry.comparingByKey((left, right) -> left.location().compareTo(right.location())))
            .forEach(entry -> {
                // The marker keeps tag input apart from registry content in the shared digest.
                this.welmevoFastSwitch$addText("tags");
                this.welmevoFastSwitch$addText(entry.getKey().location().toString());
                // Heap buffer so the payload can write its network form; the finally block
                // releases it even if write throws.
                FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
                try
                {
                    entry.getValue().write(buffer);
                    byte[] bytes = new byte[buffer.readableBytes()];
                    // Copies the readable bytes starting at the reader index without moving the
                    // index.
                    buffer.getBytes(buffer.readerIndex(), bytes);
                    this.welmevoFastSwitch$digest.update(bytes);
                }
                finally
                {
                    buffer.release();
                }
            });
    }

    /**
     * Cancellable so a hit can return early. The resource provider, the previous access and the
     * memory-connection flag are not part of the key.
     */
    @Inject(method = "collectGameRegistries", at = @At("HEAD"), cancellable = true)
    private void welmevoFastSwitch$collectionStarted(
        ResourceProvider resources,
        RegistryAccess previous,
        boolean memoryConnection,
        CallbackInfoReturnable<RegistryAccess.Frozen> callbackInfo
    )
    {
        this.welmevoFastSwitch$collectionStarted = System.nanoTime();
        // digest() finalizes and resets, so the next fingerprint starts empty. SHA-256 yields 32
        // bytes, which is 64 hex characters; the logs show the first 12.
        this.welmevoFastSwitch$fingerprint = HexFormat.of().formatHex(this.welmevoFastSwitch$digest.digest());
        RegistryAccess.Frozen cached;
        // The cache is static and shared by every collector. Reads lock on the map too, because
        // get reorders entries in access order.
        synchronized (welmevoFastSwitch$cache)
        {
            cached = welmevoFastSwitch$cache.get(this.welmevoFastSwitch$fingerprint);
        }
        if (cached == null)
        {
            WelmevoFastSwitch.LOGGER.info("[FastSwitch/Client] Registry-Neuaufbau fuer {}", this.welmevoFastSwitch$fingerprint.substring(0, 12));
            return;
        }
        this.welmevoFastSwitch$cacheHit = true;
        WelmevoFastSwitch.LOGGER.info("[FastSwitch/Client] Registry-Cachetreffer {}", this.welmevoFastSwitch$fingerprint.substring(0, 12));
        // Setting the return value cancels the original method, so the registries are not rebuilt.
        callbackInfo.setReturnValue(cached);
    }

    @Inject(method = "collectGameRegistries", at = @At("RETURN"))
    private void welmevoFastSwitch$collectionEnded(
        ResourceProvider resources,
        RegistryAccess previous,
        boolean memoryConnection,
        CallbackInfoReturnable<RegistryAccess.Frozen> callbackInfo
    )
    {
        // Stores only a freshly built, non-null result; the put may evict the oldest entry.
        if (!this.welmevoFastSwitch$cacheHit && callbackInfo.getReturnValue() != null)
        {
            synchronized (welmevoFastSwitch$cache)
            {
                welmevoFastSwitch$cache.put(this.welmevoFastSwitch$fingerprint, callbackInfo.getReturnValue());
            }
        }
        // Measured from the head hook's timestamp, so the duration includes finalizing the
        // fingerprint and the cache lookup.
        double millis = (System.nanoTime() - this.welmevoFastSwitch$collectionStarted) / 1_000_000.0D;
        WelmevoFastSwitch.LOGGER.info(
            "[FastSwitch/Client] Registry-Verarbeitung beendet in {} ms (Cache: {})",
            String.format("%.1f", millis),
            this.welmevoFastSwitch$cacheHit ? "Treffer" : "neu"
        );
    }
}
