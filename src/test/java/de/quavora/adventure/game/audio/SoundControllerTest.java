package de.quavora.adventure.game.audio;

import static de.quavora.adventure.FxTestSupport.runFx;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.quavora.adventure.FxTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 12: Musik und Soundeffekte, wie die Controller den SoundController nutzen (im FX-Thread).
 */
class SoundControllerTest {

    @BeforeAll
    static void startToolkit() throws InterruptedException {
        FxTestSupport.startToolkit();
    }

    @Test
    void musicStatesFollowPlayPauseResumeStop() throws Exception {
        SoundController sound = new SoundController();
        // A new controller is STOPPED before any call.
        assertEquals(SoundState.STOPPED, sound.getMusicState());

        // The state is read from the test thread right after each FX call. Each call must
        // therefore set the state itself, not via a later player callback.
        runFx(() -> sound.playMusic("start-theme.mp3", true));
        assertEquals(SoundState.PLAYING, sound.getMusicState());
        runFx(sound::pauseMusic);
        assertEquals(SoundState.PAUSED, sound.getMusicState());
        runFx(sound::resumeMusic);
        assertEquals(SoundState.PLAYING, sound.getMusicState());
        runFx(sound::stopMusic);
        assertEquals(SoundState.STOPPED, sound.getMusicState());
    }

    @Test
    void playMusicResumesSameFileAndReplacesOtherFile() throws Exception {
        SoundController sound = new SoundController();
        runFx(() -> sound.playMusic("start-theme.mp3", true));
        runFx(sound::pauseMusic);
        // Playing the same file after a pause resumes it and returns to PLAYING.
        runFx(() -> sound.playMusic("start-theme.mp3", true));
        assertEquals(SoundState.PLAYING, sound.getMusicState());

        runFx(sound::pauseMusic);
        // A different file replaces the paused one and plays.
        runFx(() -> sound.playMusic("bedroom-theme.mp3", true));
        assertEquals(SoundState.PLAYING, sound.getMusicState());

        // eine fehlende Datei stoppt die alte Musik und startet keine neue
        runFx(() -> sound.playMusic("fehlt.mp3", true));
        assertEquals(SoundState.STOPPED, sound.getMusicState());
        runFx(sound::stopMusic);
    }

    @Test
    void volumesAreClampedToZeroToOne() {
        SoundController sound = new SoundController();
        sound.setMusicVolume(2.0);
        sound.setSfxVolume(-0.5);
        assertEquals(1.0, sound.getMusicVolume());
        assertEquals(0.0, sound.getSfxVolume());
        sound.setMusicVolume(0.3);
        assertEquals(0.3, sound.getMusicVolume());
    }
}
