package com.albevio.labirinth;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.albevio.labirinth.screen.load.LoadingScreen;
import com.albevio.labirinth.sys.OSCommands;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** Test helper: libGDX headless with real natives, a do-nothing GL20, a width x height screen and an input that
 *  keeps its processor. After boot() the test thread is the GL thread; frames() renders as the loop would. */
public final class Headless {
    public static int width = 800, height = 480;

    public static final MockGraphics GRAPHICS = new MockGraphics() {
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        @Override public float getDeltaTime() { return 1 / 60f; }
        @Override public GL20 getGL20() { return Gdx.gl20; }
    };

    public static final MockInput INPUT = new MockInput() {
        private InputProcessor processor;
        @Override public void setInputProcessor(InputProcessor p) { processor = p; }
        @Override public InputProcessor getInputProcessor() { return processor; }
    };

    private static HeadlessApplication app;

    public static void boot() {
        Gdx.gl = Gdx.gl20 = stubGl();
        HeadlessApplicationConfiguration c = new HeadlessApplicationConfiguration();
        c.updatesPerSecond = -1;
        app = new HeadlessApplication(new ApplicationAdapter() {
            @Override public void create() { Gdx.graphics = GRAPHICS; Gdx.input = INPUT; }
        }, c);
        while (Gdx.graphics != GRAPHICS) Thread.yield();
    }

    /** n frames as the headless loop does them: queued runnables, then render. */
    public static void frames(ApplicationListener game, int n) {
        for (int i = 0; i < n; i++) {
            app.executeRunnables();
            GRAPHICS.incrementFrameId();
            game.render();
        }
    }

    /** Boots and starts the game as a launcher does, with the given platform side, and renders until the
     *  loading screen has handed over to the first screen. */
    public static Lab startLab(OSCommands osCommands) {
        boot();
        Lab lab = Lab.getInstance();
        lab.setOsCommands(osCommands);
        lab.create();
        lab.resize(width, height);
        long end = System.currentTimeMillis() + 30000;
        while (lab.getScreen() instanceof LoadingScreen && System.currentTimeMillis() < end) {
            frames(lab, 1);
            Thread.yield();
        }
        frames(lab, 1);
        return lab;
    }

    /** Taps the middle of an actor through the input processor the showing screen registered. */
    public static void click(Actor a) {
        Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown((int) p.x, (int) p.y, 0, 0);
        in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** Presses and releases a key through the showing screen's input processor. */
    public static void key(int keycode) {
        Gdx.input.getInputProcessor().keyDown(keycode);
        Gdx.input.getInputProcessor().keyUp(keycode);
    }

    public static GL20 stubGl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "glCreateShader": case "glCreateProgram": return 1;
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderiv": case "glGetProgramiv":
                    if ((int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS) ((IntBuffer) a[2]).put(0, 1);
                    return null;
            }
            Class<?> r = m.getReturnType();
            return r == int.class ? 0 : r == boolean.class ? false : r == String.class ? "" : r == float.class ? 0f : null;
        });
    }
}
