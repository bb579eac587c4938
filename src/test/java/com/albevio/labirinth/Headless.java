package com.albevio.labirinth;

import static org.junit.Assert.assertTrue;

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
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.albevio.labirinth.desktop.DesktopLauncher;
import com.albevio.labirinth.screen.load.LoadingScreen;
import com.albevio.labirinth.sys.OSCommands;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: libGDX headless with real natives, a do-nothing GL20, a width x height screen and an input that
 *  keeps its processor. After boot() the test thread is the GL thread; frames() renders as the loop would.
 *  Also the look-ups the tests share: the showing screen's stage and actors, private fields, a command recorder. */
public final class Headless {
    /**
     * Read on every GRAPHICS call, so changing these resizes the screen; EditorScreenTest also
     * flips y with height.
     */
    public static int width = 800, height = 480;

    /**
     * Delta is fixed at 1/60 s, so game time moves by frames rendered, not by wall time. GL20 is
     * whatever boot() installed.
     */
    public static final MockGraphics GRAPHICS = new MockGraphics() {
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        @Override public float getDeltaTime() { return 1 / 60f; }
        @Override public GL20 getGL20() { return Gdx.gl20; }
    };

    /**
     * Keeps the processor that a screen registers, so tests can send events to it.
     */
    public static final MockInput INPUT = new MockInput() {
        private InputProcessor processor;
        @Override public void setInputProcessor(InputProcessor p) { processor = p; }
        @Override public InputProcessor getInputProcessor() { return processor; }
    };

    private static HeadlessApplication app;

    public static void boot() {
        // Installed before the application is built, so everything created from here on draws
        // through the stub.
        Gdx.gl = Gdx.gl20 = stubGl();
        HeadlessApplicationConfiguration c = new HeadlessApplicationConfiguration();
        // With a negative rate the headless loop never renders, so frames() on the test thread
        // does all rendering.
        c.updatesPerSecond = -1;
        app = new HeadlessApplication(new ApplicationAdapter() {
            // Runs on the headless loop's thread and replaces the application's own mocks; boot()
            // spins until the swap is seen.
            @Override public void create() { Gdx.graphics = GRAPHICS; Gdx.input = INPUT; }
        }, c);
        while (Gdx.graphics != GRAPHICS) Thread.yield();
    }

    /** n frames as the headless loop does them: queued runnables, then render. */
    public static void frames(ApplicationListener game, int n) {
        // Same order as the loop: runnables posted during one frame run at the start of the next
        // one, before its render.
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
        // Lab is a singleton, so every startLab in a JVM creates the same instance again.
        Lab lab = Lab.getInstance();
        // Set before create, so the game has its platform side from the first call.
        lab.setOsCommands(osCommands);
        lab.create();
        // Sized before the first render, so screens lay out to width x height.
        lab.resize(width, height);
        // Loading gets at most 30 s; nothing is asserted here.
        renderUntilOrTimeout(lab, 30000, () -> !(lab.getScreen() instanceof LoadingScreen));
        // One more frame, so the first screen has rendered once before the test touches it.
        frames(lab, 1);
        return lab;
    }

    /** Renders frame after frame until done holds or timeoutMillis have passed; asserts nothing. */
    public static void renderUntilOrTimeout(ApplicationListener game, long timeoutMillis, BooleanSupplier done) {
        // Wall-clock deadline: slow loading costs time, not frames.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            frames(game, 1);
            Thread.yield();
        }
    }

    /** Renders (with real time passing between frames, for timers) until done holds, for at most maxFrames
     *  frames, then asserts that it holds. */
    public static void renderUntil(ApplicationListener game, int maxFrames, long millisBetweenFrames, BooleanSupplier done)
            throws InterruptedException {
        // done is checked before each frame, so no frame renders if it already holds. The sleep
        // lets Timer tasks that run on real time come due.
        for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++) {
            frames(game, 1);
            Thread.sleep(millisBetweenFrames);
        }
        assertTrue(done.getAsBoolean());
    }

    /** renderUntil with room for a level to be played: 1500 frames 10 ms apart. */
    public static void renderUntil(ApplicationListener game, BooleanSupplier done) throws InterruptedException {
        // At most 1500 frames, that is 25 s of game time at 1/60 s a frame, with at least 15 s of
        // real sleep.
        renderUntil(game, 1500, 10, done);
    }

    /** Taps the middle of an actor through the input processor the showing screen registered. */
    public static void click(Actor a) {
        tapMiddleOf(a, a.getStage());
    }

    /** click for actors whose own stage is unset (dialogs that keep their stage to themselves, as BuyDialog and
     *  the pack dialogs do): the actor is placed through the showing screen's stage. */
    public static void tapThroughShowingStage(Actor a) {
        tapMiddleOf(a, showingStage());
    }

    private static void tapMiddleOf(Actor a, Stage placedThrough) {
        // Local to stage to screen coordinates (y down); the given stage maps the point because
        // the actor's own stage may be unset.
        Vector2 p = placedThrough.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        // The event goes to the registered processor, not to placedThrough, so the actor must be
        // reachable from the showing screen's input.
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown((int) p.x, (int) p.y, 0, 0);
        in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** Presses and releases a key through the showing screen's input processor. */
    public static void key(int keycode) {
        // No keyTyped is sent; code that reacts to typed characters must be driven with keyTyped
        // directly.
        Gdx.input.getInputProcessor().keyDown(keycode);
        Gdx.input.getInputProcessor().keyUp(keycode);
    }

    /** The showing screen's stage (BaseScreen's protected field): it takes the input while the screen shows. */
    public static Stage showingStage() {
        // Fails with IllegalArgumentException if the showing screen has no field named stage.
        return (Stage) field(Lab.getInstance().getScreen(), "stage");
    }

    /** The actors of the given type in the tree under root, root included, in tree order. */
    public static <T> List<T> actorsOfType(Actor root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collectActorsOfType(root, type, found);
        return found;
    }

    private static <T> void collectActorsOfType(Actor actor, Class<T> type, List<T> found) {
        // Pre-order, depth first: a parent comes before its children.
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collectActorsOfType(child, type, found);
    }

    /** The showing screen's actors of the given type, in stage order. */
    public static <T> List<T> actorsOfType(Class<T> type) {
        return actorsOfType(showingStage().getRoot(), type);
    }

    /** The actors under root (root included) with a listener whose simple class name is one of the given, in tree
     *  order; an actor is listed once for each such listener. */
    public static List<Actor> actorsWithListener(Actor root, String... listenerClasses) {
        List<Actor> found = new ArrayList<Actor>();
        for (Actor actor : actorsOfType(root, Actor.class)) {
            for (EventListener l : actor.getListeners()) {
                // Simple names only, so an inner listener is matched by its own name without the
                // outer class. One actor can be added several times.
                if (Arrays.asList(listenerClasses).contains(l.getClass().getSimpleName())) found.add(actor);
            }
        }
        return found;
    }

    /** The showing screen's actors with a listener of one of the given simple class names, in stage order. */
    public static List<Actor> actorsWithListener(String... listenerClasses) {
        return actorsWithListener(showingStage().getRoot(), listenerClasses);
    }

    /** The first actor under root (root included) with a listener of the given simple class name, or null. */
    public static Actor actorWithListener(Actor root, String listenerClass) {
        List<Actor> found = actorsWithListener(root, listenerClass);
        // null when nothing matches; click(null) then fails.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The first actor of the showing screen with a listener of the given simple class name, or null. */
    public static Actor actorWithListener(String listenerClass) {
        return actorWithListener(showingStage().getRoot(), listenerClass);
    }

    /** The value of a field, private or not, declared by the owner's class or one of its superclasses. */
    public static Object field(Object owner, String name) {
        // The most derived declaration wins when a subclass shadows a field.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // The message is just the field name.
        throw new IllegalArgumentException(name);
    }

    /** The desktop launcher's answers to the game, with every command kept in sent, in order, on the way. */
    public static class CommandRecorder extends DesktopLauncher {
        /**
         * Synchronized, so commands sent from another thread do not race the test's reads.
         */
        public final List<OSCommands.Command> sent = Collections.synchronizedList(new ArrayList<OSCommands.Command>());

        @Override public void sendCommand(Command command) {
            // Recorded before answering, so sent keeps send order even when an answer sends
            // further commands.
            sent.add(command);
            answer(command);
        }

        /** The platform's answer: the desktop launcher's, unless a test answers some commands itself. */
        protected void answer(Command command) {
            super.sendCommand(command);
        }
    }

    public static GL20 stubGl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                // Nonzero handles, because 0 names no GL object and would read as a failed create.
                case "glCreateShader": case "glCreateProgram": return 1;
                // Reported complete, so frame buffers can be built on the stub.
                case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
                case "glGetShaderiv": case "glGetProgramiv":
                    // Writes 1 (GL_TRUE) at index 0 only for compile and link status, so shaders
                    // count as built; other queries leave the buffer as it was.
                    if ((int) a[1] == GL20.GL_COMPILE_STATUS || (int) a[1] == GL20.GL_LINK_STATUS) ((IntBuffer) a[2]).put(0, 1);
                    return null;
            }
            Class<?> r = m.getReturnType();
            // Every other call gets zero, false or null for its return type.
            return r == int.class ? 0 : r == boolean.class ? false : r == String.class ? "" : r == float.class ? 0f : null;
        });
    }
}
