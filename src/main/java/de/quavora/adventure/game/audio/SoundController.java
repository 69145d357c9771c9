package de.quavora.adventure.game.audio;

import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;

/**
 * SoundController für Musik und Soundeffekte (JavaFX).
 *
 * Features:
 * - Musiklautstärke / SFX-Lautstärke
 * - playMusic(file, loop): spielt vorhandene Instanz, sonst neu
 * - pauseMusic(), resumeMusic(), stopMusic()
 * - playSfx(file)
 * - playSfxWithPause(file): dämpft (duckt) die Musik während SFX
 * - Intern: MediaPlayer werden im JavaFX-Thread erzeugt und gesteuert
 *
 * Hinweis: Dateien liegen in den Pfaden /audio/music/... und /audio/sfx/...
 */
public class SoundController {
    /**
     * Keyed by the full resource path, so a music file and an effect with the same name get
     * separate entries. One Media per path is shared by every player built from it.
     */
    private static final Logger LOGGER = Logger.getLogger(SoundController.class.getName());

    private final Map<String, Media> mediaCache = new ConcurrentHashMap<>();
    private MediaPlayer musicPlayer;
    private String currentMusicFile;

    /**
     * Both volumes stay within 0.0 to 1.0 because the setters clamp them.
     */
    private double musicVolume = 0.10;
    private double sfxVolume = 0.50;

    /**
     * At the default music volume of 0.10, ducking lowers it to 0.10 * 0.25 = 0.025 while the
     * effect plays.
     */
    private final double duckFactor = 0.25; // Musik wird auf diesen Faktor gesetzt während SFX

    /**
     * volatile so getMusicState can read the state from any thread; the writes happen in code run
     * through runOnFx or in player callbacks.
     */
    private volatile SoundState soundState = SoundState.STOPPED;

    public SoundController() {
    }

    // -------------------- Öffentliche API --------------------
    public double getMusicVolume() {
        return this.musicVolume;
    }

    public double getSfxVolume() {
        return this.sfxVolume;
    }

    public SoundState getMusicState() {
        return soundState;
    }

    public void setMusicVolume(double volume) {
        // The field changes at once, but the running player is only adjusted on the FX thread,
        // which may be later when this is called from another thread.
        this.musicVolume = clamp(volume);
        runOnFx(() -> {
            if (musicPlayer != null) musicPlayer.setVolume(this.musicVolume);
        });
    }

    public void setSfxVolume(double volume) {
        // Only effects started after this call use the new value; players already sounding keep
        // their volume.
        this.sfxVolume = clamp(volume);
    }

    /**
     * Spielt eine Musikdatei. Wenn dieselbe Datei bereits geladen und pausiert ist,
     * wird sie fortgesetzt, sonst wird eine neue Instanz erzeugt und abgespielt.
     */
    public synchronized void playMusic(String filename, boolean loop) {
        // Checked on the caller's thread, so a null filename throws here and not later inside the
        // queued FX task.
        Objects.requireNonNull(filename, "filename darf nicht null sein");
        // synchronized only covers handing the task to runOnFx; off the FX thread the work runs
        // later, outside the lock.
        runOnFx(() -> {
            try {
                // Falls dieselbe Datei bereits geladen und vorhanden
                if (filename.equals(currentMusicFile) && musicPlayer != null) {
                    // Same file: a paused track resumes where it was, a playing one is left alone,
                    // and a STOPPED one is not restarted.
                    if (soundState == SoundState.PAUSED) {
                        musicPlayer.play();
                        soundState = SoundState.PLAYING;
                        LOGGER.fine("Resumed existing music: " + filename);
                    } else if (soundState == SoundState.PLAYING) {
                        // schon am Abspielen -> nichts zu tun
                        LOGGER.fine("Music already playing: " + filename);
                    }
                    // setze cycle count, ggf. anpassen
                    if (loop && musicPlayer.getCycleCount() != MediaPlayer.INDEFINITE) {
                        // Looping can only be switched on here; calling again with loop=false does
                        // not turn a looping track back into a single pass.
                        musicPlayer.setCycleCount(MediaPlayer.INDEFINITE);
                    }
                    return;
                }

                // Neue Datei muss geladen werden
                stopMusicInternal(false); // stoppt aktuelles Medium falls vorhanden (ohne dispose)
                // The old track was stopped just before, so two tracks never overlap. If loading
                // fails, the catch only logs it and the old, stopped player and file name stay
                // set.
                Media media = loadMedia("/audio/music/" + filename);
                musicPlayer = new MediaPlayer(media);
                currentMusicFile = filename;

                musicPlayer.setVolume(musicVolume);
                musicPlayer.setCycleCount(loop ? MediaPlayer.INDEFINITE : 1);

                // The Media is cached and shared, so media.setOnError below replaces the handler
                // set in loadMedia for every later use of this path.
                musicPlayer.setOnError(() ->
                        LOGGER.log(Level.WARNING, "Music player error: " + musicPlayer.getError(), musicPlayer.getError())
                );
                // Falls Media selbst Fehler hat:
                media.setOnError(() ->
                        LOGGER.log(Level.WARNING, "Media error: " + media.getError(), media.getError())
                );

                // Only a non-looping track marks itself STOPPED at its end. The player is kept,
                // not disposed, so resumeMusic can still call play on it.
                musicPlayer.setOnEndOfMedia(() -> {
                    if (!loop) {
                        soundState = SoundState.STOPPED;
                        LOGGER.fine("Music ended: " + filename);
                    }
                });

                musicPlayer.play();
                soundState = SoundState.PLAYING;
                LOGGER.fine("Started music: " + filename);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Failed to play music: " + filename, ex);
            }
        });
    }

    /**
     * Pausiert die aktuelle Musik (falls vorhanden und spielend).
     */
    public synchronized void pauseMusic() {
        runOnFx(() -> {
            if (musicPlayer != null && soundState == SoundState.PLAYING) {
                musicPlayer.pause();
                soundState = SoundState.PAUSED;
                LOGGER.fine("Music paused");
            }
        });
    }

    /**
     * Setzt Musik fort, falls vorhanden und pausiert oder gestoppt.
     */
    public synchronized void resumeMusic() {
        runOnFx(() -> {
            // STOPPED with a player still set happens after a non-looping track ended or after a
            // failed switch; stopMusic clears the player, so nothing happens after it.
            if (musicPlayer != null && soundState == SoundState.PAUSED) {
                musicPlayer.play();
                soundState = SoundState.PLAYING;
                LOGGER.fine("Music resumed");
            } else if (musicPlayer != null && soundState == SoundState.STOPPED) {
                // falls stopped, aber player noch existiert, starte ihn neu
                musicPlayer.play();
                soundState = SoundState.PLAYING;
                LOGGER.fine("Music started from stopped state");
            }
        });
    }

    /**
     * Stoppt die Musik vollständig und gibt Ressourcen frei.
     */
    public synchronized void stopMusic() {
        // Afterwards musicPlayer and currentMusicFile are null, so playMusic with the same file
        // builds a new player.
        runOnFx(() -> stopMusicInternal(true));
    }

    /**
     * Spielt eine SFX (kurz). Jede SFX wird als eigener MediaPlayer erzeugt.
     */
    public void playSfx(String filename) {
        Objects.requireNonNull(filename, "filename darf nicht null sein");
        runOnFx(() -> {
            try {
                // Every call builds its own player over the cached Media, so effects can overlap.
                Media media = loadMedia("/audio/sfx/" + filename);
                MediaPlayer sfxPlayer = new MediaPlayer(media);
                sfxPlayer.setVolume(sfxVolume);

                sfxPlayer.setOnError(() ->
                        LOGGER.log(Level.WARNING, "SFX player error: " + sfxPlayer.getError(), sfxPlayer.getError())
                );
                media.setOnError(() ->
                        LOGGER.log(Level.WARNING, "SFX media error: " + media.getError(), media.getError())
                );

                // Disposing at the end frees each one-shot player once it has finished.
                sfxPlayer.setOnEndOfMedia(() -> {
                    try {
                        sfxPlayer.dispose();
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Error disposing sfx player", ex);
                    }
                });

                sfxPlayer.play();
                LOGGER.fine("Played sfx: " + filename);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Failed to play sfx: " + filename, ex);
            }
        });
    }

    /**
     * Spielt eine SFX und dämpft (duckt) währenddessen die Musik.
     * Nach dem Ende der SFX wird die Musiklautstärke wiederhergestellt.
     */
    public void playSfxWithPause(String filename) {
        Objects.requireNonNull(filename, "filename darf nicht null sein");
        runOnFx(() -> {
            try {
                Media media = loadMedia("/audio/sfx/" + filename);
                MediaPlayer sfxPlayer = new MediaPlayer(media);
                sfxPlayer.setVolume(sfxVolume);

                // Fehlerlogs
                sfxPlayer.setOnError(() ->
                        LOGGER.log(Level.WARNING, "SFX player error: " + sfxPlayer.getError(), sfxPlayer.getError())
                );
                media.setOnError(() ->
                        LOGGER.log(Level.WARNING, "SFX media error: " + media.getError(), media.getError())
                );

                // Merke dir vorherige Musiklautstärke
                double prevMusicVol = (musicPlayer != null) ? musicPlayer.getVolume() : musicVolume;
                // Only music that is playing gets ducked; paused or stopped music keeps its
                // volume.
                if (musicPlayer != null && soundState == SoundState.PLAYING) {
                    // This scales the player's current volume: 0.10 becomes 0.025.
                    musicPlayer.setVolume(prevMusicVol * duckFactor);
                    LOGGER.fine("Music ducked for sfx: " + filename);
                }

                sfxPlayer.setOnEndOfMedia(() -> {
                    try {
                        sfxPlayer.dispose();
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Error disposing sfx player", ex);
                    }
                    // Stelle Musikvolume wieder her
                    if (musicPlayer != null) {
                        // This restores musicVolume rather than prevMusicVol, so a setMusicVolume
                        // call made during the effect wins. With overlapping ducked effects, the
                        // first one to finish restores full volume.
                        musicPlayer.setVolume(musicVolume);
                        // wenn der Player eigentlich pausiert sein sollte, belassen wir das:
                        if (soundState != SoundState.PAUSED) {
                            // in PLAYING-State behalten
                            soundState = SoundState.PLAYING;
                        }
                        LOGGER.fine("Music restored after sfx: " + filename);
                    }
                });

                sfxPlayer.play();
                LOGGER.fine("Played sfx with pause/duck: " + filename);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Failed to play sfx with pause: " + filename, ex);
            }
        });
    }

    // -------------------- Interne Helfer --------------------
    private void stopMusicInternal(boolean disposePlayer) {
        // Muss im FX-Thread aufgerufen werden
        if (musicPlayer != null) {
            // Callers must be on the FX thread; every caller goes through runOnFx. If stop()
            // throws, the state and references stay as they were.
            try {
                musicPlayer.stop();
                if (disposePlayer) {
                    musicPlayer.dispose();
                    musicPlayer = null;
                    currentMusicFile = null;
                    soundState = SoundState.STOPPED;
                    LOGGER.fine("Music stopped and disposed");
                } else {
                    soundState = SoundState.STOPPED;
                    LOGGER.fine("Music stopped (not disposed)");
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Error stopping music", ex);
            }
        } else {
            // Without a player the state is reset too, so a null player always means STOPPED.
            soundState = SoundState.STOPPED;
        }
    }

    /**
     * When the mapping function throws, computeIfAbsent stores nothing, so a missing resource is
     * looked up and logged again on every call.
     */
    private Media loadMedia(String resourcePath) {
        // Cache auf Basis des Pfades; per-file Fehler-Handler beim erzeugen
        return mediaCache.computeIfAbsent(resourcePath, k -> {
            try {
                URL url = getClass().getResource(k);
                if (url == null) {
                    // This is caught by the generic catch below and reaches the caller wrapped in
                    // a RuntimeException.
                    throw new IllegalArgumentException("Resource not found: " + k);
                }
                Media m = new Media(url.toExternalForm());
                // Fehlerlogger für dieses Media (gilt für das gesamte Cache-Objekt)
                m.setOnError(() -> LOGGER.log(Level.WARNING, "Media load error for: " + k, m.getError()));
                return m;
            } catch (MediaException me) {
                LOGGER.log(Level.SEVERE, "MediaException loading " + k, me);
                throw me;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error loading media " + k, e);
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * On the FX thread the task runs at once, synchronously. From any other thread it is queued,
     * and this method returns before the task runs.
     */
    private void runOnFx(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            Platform.runLater(r);
        }
    }

    private double clamp(double v) {
        // Example: 1.5 becomes 1.0 and -0.3 becomes 0.0.
        return Math.max(0.0, Math.min(1.0, v));
    }
}
