/*
 * Punishes server players who stay in the overworld's main border fog while the runtime fog
 * setting is on. A player tick handler keeps one Exposure counter per player UUID. Leaving the
 * zone, changing dimension or turning the fog off removes the entry, so coming back starts the
 * onset delay again. Once the onset is reached, hidden status effects are refreshed on a fixed
 * rhythm, and positional sounds are played around the player on a random cooldown. The map is an
 * instance field, so this state lasts as long as the registered handler instance.
 */
package com.dalrobex.fapindustry.server;

import com.dalrobex.fapindustry.border.BorderFogZone;
import com.dalrobex.fapindustry.data.FapRuntimeSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class BorderFogEffects {
  /**
   * Ticks spent in the fog before anything happens. With REAPPLY_TICKS at 3, the effects fire at
   * ticks 60, 63, 66 and so on.
   */
  private static final int ONSET_TICKS = 60;
  private static final int REAPPLY_TICKS = 3;
  /**
   * 40 ticks is far longer than the 3-tick reapply interval, so the effects stay on for the whole
   * exposure. They run out about 2 seconds after the player leaves.
   */
  private static final int EFFECT_DURATION_TICKS = 40;
  /**
   * The hallucination cooldown is 25 + nextInt(31) ticks, so it falls between 25 and 55 ticks.
   */
  private static final int SOUND_MIN_TICKS = 25;
  private static final int SOUND_SPAN_TICKS = 31;
  private static final float SCARE_CHANCE = 0.15f;
  private static final float ECHO_CHANCE = 0.12f;

  /**
   * The quieter pool, used for ordinary hallucinations and also for the optional echo.
   */
  private static final SoundEvent[] WHISPER_SOUNDS =
      new SoundEvent[] {
        SoundEvents.AMBIENT_CAVE.value(),
        SoundEvents.SOUL_ESCAPE.value(),
        SoundEvents.AMBIENT_SOUL_SAND_VALLEY_MOOD.value(),
        SoundEvents.ENDERMAN_STARE,
        SoundEvents.ENDERMAN_TELEPORT,
        SoundEvents.PORTAL_AMBIENT,
        SoundEvents.GHAST_AMBIENT,
        SoundEvents.ZOMBIE_AMBIENT,
        SoundEvents.WITHER_SKELETON_AMBIENT,
        SoundEvents.PHANTOM_AMBIENT,
        SoundEvents.PHANTOM_SWOOP,
        SoundEvents.WARDEN_HEARTBEAT,
        SoundEvents.WARDEN_SNIFF,
        SoundEvents.WARDEN_LISTENING,
        SoundEvents.SPIDER_AMBIENT,
        SoundEvents.SCULK_CLICKING
      };

  /**
   * The louder pool, picked for 15% of hallucinations (SCARE_CHANCE).
   */
  private static final SoundEvent[] SCARE_SOUNDS =
      new SoundEvent[] {
        SoundEvents.GHAST_SCREAM,
        SoundEvents.GHAST_WARN,
        SoundEvents.CREEPER_PRIMED,
        SoundEvents.WITHER_AMBIENT,
        SoundEvents.WARDEN_AMBIENT,
        SoundEvents.WARDEN_ROAR,
        SoundEvents.ZOMBIE_VILLAGER_CONVERTED,
        SoundEvents.ENDERMAN_SCREAM
      };

  private final Map<UUID, Exposure> exposures = new HashMap<>();

  @SubscribeEvent
  public void onPlayerTick(PlayerTickEvent.Post event) {
    // Only server-side players are handled. The client copy of the tick event returns here.
    if (!(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }
    ServerLevel level = (ServerLevel) player.level();
    if (!BorderFogZone.isOverworld(level)) {
      exposures.remove(player.getUUID());
      return;
    }

    UUID playerId = player.getUUID();
    if (!FapRuntimeSettings.get(level).fogEnabled()) {
      exposures.remove(playerId);
      return;
    }

    WorldBorder border = level.getWorldBorder();
    if (!BorderFogZone.isInMainFog(border, player.position())) {
      exposures.remove(playerId);
      return;
    }

    Exposure exposure = exposures.get(playerId);
    if (exposure == null) {
      exposure = new Exposure();
      exposures.put(playerId, exposure);
    }

    exposure.mainTicks++;
    // Keeps the counter from growing without bound. 72000 is a multiple of 3, so (mainTicks - 60)
    // % 3 stays the same and the reapply rhythm continues unbroken.
    if (exposure.mainTicks > 1000000) {
      exposure.mainTicks -= 72000;
    }

    // Example: at mainTicks 63, (63 - 60) % 3 == 0, so the effects apply. At 64 and 65 they are
    // skipped.
    if (exposure.mainTicks >= ONSET_TICKS && (exposure.mainTicks - ONSET_TICKS) % REAPPLY_TICKS == 0) {
      applyEffects(player);
    }

    // The cooldown starts at 0, so the first sound plays on the onset tick. After that, no sound
    // plays until the cooldown counts back down to 0.
    if (exposure.soundCooldown > 0) {
      exposure.soundCooldown--;
    } else if (exposure.mainTicks >= ONSET_TICKS) {
      playHallucination(player, exposure);
    }
  }

  private static void applyEffects(ServerPlayer player) {
    addEffect(player, MobEffects.HUNGER, 1, EFFECT_DURATION_TICKS);
    addEffect(player, MobEffects.WITHER, 2, EFFECT_DURATION_TICKS);
    addEffect(player, MobEffects.MOVEMENT_SLOWDOWN, 2, EFFECT_DURATION_TICKS);
    addEffect(player, MobEffects.DARKNESS, 0, EFFECT_DURATION_TICKS);
    addEffect(player, MobEffects.CONFUSION, 0, EFFECT_DURATION_TICKS);
  }

  private static void addEffect(ServerPlayer player, Holder<MobEffect> effect, int amplifier, int duration) {
    // The flags mean not ambient, no particles and icon shown. Amplifier 2 gives level III Wither
    // and Slowness, and 0 gives level I.
    player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false, true));
  }

  private static void playHallucination(ServerPlayer player, Exposure exposure) {
    RandomSource random = player.getRandom();
    boolean scare = random.nextFloat() < SCARE_CHANCE;
    SoundEvent[] pool = scare ? SCARE_SOUNDS : WHISPER_SOUNDS;
    SoundEvent sound = pool[random.nextInt(scare ? SCARE_SOUNDS.length : WHISPER_SOUNDS.length)];
    Vec3 center = player.position();
    // The sound is placed on a circle around the player at a random angle. A scare is 1.5 to 3.5
    // blocks away at volume 0.95. A whisper is 2 to 7 blocks away at volume 0.6 to 0.8. Both play
    // half a block above the feet.
    double angle = random.nextDouble() * Math.PI * 2.0;
    double distance = scare ? 1.5 + random.nextDouble() * 2.0 : 2.0 + random.nextDouble() * 5.0;
    float volume = scare ? 0.95f : 0.6f + random.nextFloat() * 0.2f;
    float pitch = scare ? 0.8f + random.nextFloat() * 0.3f : 0.65f + random.nextFloat() * 0.45f;
    // With a null player argument, the sound goes to every nearby listener, including this player.
    player.level().playSound(null, center.x + Math.cos(angle) * distance, center.y + 0.5, center.z + Math.sin(angle) * distance, sound, SoundSource.AMBIENT, volume, pitch);
    // A 12% chance of a second, quieter whisper between 5 and 11 blocks away.
    if (random.nextFloat() < ECHO_CHANCE) {
      SoundEvent echo = WHISPER_SOUNDS[random.nextInt(WHISPER_SOUNDS.length)];
      double echoAngle = random.nextDouble() * Math.PI * 2.0;
      double echoDistance = 5.0 + random.nextDouble() * 6.0;
      player.level().playSound(null, center.x + Math.cos(echoAngle) * echoDistance, center.y + 0.5, center.z + Math.sin(echoAngle) * echoDistance, echo, SoundSource.AMBIENT, 0.45f, 0.6f + random.nextFloat() * 0.3f);
    }
    // Re-arms the cooldown, which the tick handler then decrements once per tick.
    exposure.soundCooldown = SOUND_MIN_TICKS + random.nextInt(SOUND_SPAN_TICKS);
  }

  /**
   * Mutable per-player state, read and written only by the tick handler.
   */
  private static final class Exposure {
    private int mainTicks;
    private int soundCooldown;
  }
}
