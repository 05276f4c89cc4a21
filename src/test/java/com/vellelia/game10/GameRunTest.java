/*
 * Checks that GameRun's default script, played with country US, reaches the intro and the game
 * screen and then ends at integrity check 151. It works by searching the text the run printed.
 */
package com.vellelia.game10;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class GameRunTest {

    /**
     * The start's default script runs AndroidLauncher through the intro to the game screen, where
     * the first level's start posts integrity check 151, which this package fails: the run ends
     * there.
     */
    @Test
    public void defaultScriptReachesTheGameScreen() throws IOException {
        // The run prints into this buffer through an autoflushing stream, so all of its output is
        // in the text before the assertions read it.
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        new GameRun(new PrintStream(run, true)).play(GameRun.DEFAULT_SCRIPT, "US");
        String text = run.toString();
        assertTrue(text, text.contains("game: screen=IntroScreen"));
        assertTrue(text, text.contains("game: screen=GameScreen"));
        // Matches the exit line that play builds when the activity finished and integrityCheck
        // found 151 as the last message.
        assertTrue(text, text.contains("ended: the game exited (the activity finished) at integrity check 151"));
    }
}
