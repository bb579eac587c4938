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
