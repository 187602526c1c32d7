package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game in MicroEmulator inside the test JVM, as the phone does: the large 240x320 device,
 * record stores in memory, the MIDlet loaded by MicroEmulator's own class loader. Keys go in
 * through the display; the game's state is read by reflection on its classes in that loader.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_5 = Canvas.KEY_NUM5, STAR = Canvas.KEY_STAR, POUND = Canvas.KEY_POUND;

    private static Common emulator;
    private static ClassLoader loader;
    private static volatile int paints;
    /** Run at the end of each paint, while the game thread waits in serviceRepaints. */
    private static volatile Runnable onPaint;
    /** What MicroEmulator was asked to show the user, such as a platform request. */
    static final List<String> messages = new CopyOnWriteArrayList<>();

    private Phone() {
    }

    /** Ends the running game, if any, and starts the MIDlet afresh; record stores are kept. */
    static void start() throws Exception {
        if (emulator == null) {
            Headless headless = new Headless();
            Field f = Headless.class.getDeclaredField("emulator");
            f.setAccessible(true);
            emulator = (Common) f.get(headless);
            f = Headless.class.getDeclaredField("context");
            f.setAccessible(true);
            ((EmulatorContext) f.get(headless)).getDisplayComponent().addDisplayRepaintListener(image -> {
                paints++;
                Runnable hook = onPaint;
                if (hook != null) {
                    hook.run();
                }
            });
            Message.addListener((level, title, text, thrown) -> messages.add(text));
            List<String> params = new ArrayList<>(List.of("--logCallLocation", "false", "--rms", "memory", "--device",
                    "org/microemu/device/large/device.xml", "torlalix.MIDlet1"));
            emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                    J2SEDevice.class);
        } else if (get("torlalix.MIDlet1", "instance") != null) {
            set("GameCanvas", "mainState", -1);
            await(() -> get("torlalix.MIDlet1", "instance") == null, "the game to end");
        }
        await(() -> findGameThread() == null, "the last game thread to end");
        emulator.initMIDlet(true);
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        await(() -> findGameThread() != null, "the game thread");
    }

    /**
     * Starts the game with no saved progress, answers the sound question and goes on to the main menu.
     * Returns the logo's tune, the player that LogoScreen held at the question.
     */
    static Object toMainMenu(boolean musicOn) throws Exception {
        if (emulator != null) {
            try {
                RecordStore.deleteRecordStore("record_yy");
            } catch (RecordStoreNotFoundException e) {
                // nothing saved yet
            }
        }
        start();
        await(() -> !b("LogoScreen", "logoShowing"), "the sound question");
        Object logoTune = get("LogoScreen", "player");
        press(musicOn ? SOFT_LEFT : SOFT_RIGHT);
        await(() -> state() == 1, "press any key");
        press(SELECT);
        await(() -> state() == 2 && takesKeys(), "the main menu");
        return logoTune;
    }

    /** From the main menu to event select, the country picked by keys. */
    static void toEventSelect(int country) {
        press(SELECT);
        await(() -> state() == 10, "country select");
        for (int i = 0; i < country; i++) {
            press(RIGHT);
        }
        press(SELECT);
        await(() -> state() == 16, "event select");
    }

    /** From the main menu to the race: country and event picked by keys. */
    static void toRace(int country, int event) throws Exception {
        toEventSelect(country);
        for (int i = 0; i < event; i++) {
            press(DOWN);
        }
        press(SELECT);
        awaitRace();
    }

    /** Waits for the race and the rest of that tick: setState sets mainState before it resets the race's fields. */
    static void awaitRace() {
        await(() -> state() == 3, "the race");
        awaitTick();
    }

    /** From the entrants' list to a clean start: confirm, skip the prompt, hold 5, release under 20. */
    static void startRace() throws Exception {
        await(() -> i("GameCanvas", "entrantsLeftX") == 39, "the entrants to slide in");
        press(SELECT);
        await(() -> i("GameCanvas", "phase") == 1, "the start phase");
        press(POUND);
        hold(KEY_5);
        await(() -> i("GameCanvas", "startCountdown") <= 15, "the gauge under 16");
        release(KEY_5);
        await(() -> i("GameCanvas", "phase") == -1, "the start");
    }

    /**
     * One stroke: hold 5 and release it in the paint of the tick whose timer reaches releaseAt, so the
     * next tick judges that timer however long the ticks take. Returns the progress as the judging
     * tick left it, read in its paint: every later tick with no key held counts as a miss.
     */
    static int stroke(int releaseAt) {
        hold(KEY_5);
        Object canvas = canvas();
        int[] judged = new int[1];
        onPaint = () -> {
            if (i("Player2", "timer") >= releaseAt) {
                call(canvas, "keyReleased", KEY_5);
                onPaint = () -> {
                    judged[0] = i("Player2", "progress");
                    onPaint = null;
                };
            }
        };
        await(() -> onPaint == null, "the stroke to be judged");
        return judged[0];
    }

    /** Perfect strokes up to speed 8, then 5 held (no misses) until all four have finished. */
    static void swimToFinish() {
        while (i("Player2", "progress") < 7) {
            stroke(80 - i("Player2", "bonus"));
        }
        hold(KEY_5);
        await(() -> i("GameCanvas", "raceState") == -1, "all four to finish");
        release(KEY_5);
    }

    static int state() {
        return i("GameCanvas", "mainState");
    }

    /** A key pressed and released, taken by exactly one game tick. */
    static void press(int code) {
        hold(code);
        await(() -> keyState(2) == 0, "the key to be taken");
        release(code);
    }

    static void hold(int code) {
        await(() -> takesKeys() && keyState(2) == 0 && keyState(3) == 0, "the game to take keys");
        display().keyPressed(code);
        await(() -> keyState(3) != 0, "the key to arrive");
    }

    static void release(int code) {
        display().keyReleased(code);
        await(() -> keyState(3) == 0, "the key to be released");
        awaitTick();
    }

    /** Waits until a whole game tick, input to paint, has run since the call. */
    static void awaitTick() {
        int seen = paints;
        await(() -> paints >= seen + 2 || state() == -1, "a game tick");
    }

    /** No fade runs, so a key is neither dropped nor lost to a fade's end. */
    static boolean takesKeys() {
        return b("GameCanvas", "inputEnabled") && !b("GameCanvas", "transitioning") && !b("GameCanvas", "fadingOut");
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static int keyState(int slot) {
        return ((int[]) get("GameCanvas", "keyState"))[slot];
    }

    private static Thread findGameThread() {
        for (var e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals("unnamed.GameCanvas") && frame.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    static void await(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Class<?> type(String name) {
        try {
            return loader.loadClass(name.contains(".") ? name : "unnamed." + name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            if (c.getSuperclass() == null) {
                throw e;
            }
            return field(c.getSuperclass(), name);
        }
    }

    /** A static field of a game class, or a field of an object when owner is not a String. */
    static Object get(Object owner, String name) {
        try {
            return owner instanceof String s ? field(type(s), name).get(null) : field(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            if (owner instanceof String s) {
                field(type(s), name).set(null, value);
            } else {
                field(owner.getClass(), name).set(owner, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int i(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    static boolean b(Object owner, String name) {
        return (Boolean) get(owner, name);
    }

    /** Calls a method of a game class (static when owner is a String) or of a game object. */
    static Object call(Object owner, String name, Object... args) {
        try {
            Class<?> c = owner instanceof String s ? type(s) : owner.getClass();
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(owner instanceof String ? null : owner, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object canvas() {
        return get(get("torlalix.MIDlet1", "instance"), "canvas");
    }
}
