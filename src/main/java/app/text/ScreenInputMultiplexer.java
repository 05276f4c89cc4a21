/*
 * Extends libGDX's InputMultiplexer with removeInput, a second name for removing a processor from
 * it.
 */
package app.text;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;

/**
 * The input multiplexer that Gdx.input dispatches to; screens add their processors and remove
 * them when they go.
 */
public final class ScreenInputMultiplexer extends InputMultiplexer {

    public void removeInput(InputProcessor processor) {
        removeProcessor(processor);
    }
}
