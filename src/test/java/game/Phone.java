package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator, once per test JVM, and reaches the game's classes in the
 * MIDlet's class loader through reflection.
 */
public final class Phone {
    public static final int SOFT_LEFT = -1;
    public static final int SOFT_RIGHT = -4;
    public static final int UP = -59;
    public static final int DOWN = -60;
    public static final int LEFT = -61;
    public static final int RIGHT = -62;
    public static final int FIRE = -26;
    private static MIDlet midlet;

    private Phone() {
    }

    public static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--device", "phone/device.xml", "--rms", "memory", "--propertiesjad",
                    "src/main/jad/game.jad", "--appclasspath", "target/classes", "mwnw.duke2.Duke2"});
            for (int i = 0; i < 200 && (midlet == null || canvas() == null); i++) {
                midlet = MIDletBridge.getCurrentMIDlet();
                Thread.sleep(20);
            }
        }
        return midlet;
    }

    /**
     * Starts the MIDlet and skips the splash screens: the game canvas, showing the main menu.
     */
    public static Object game() throws Exception {
        start();
        for (int i = 0; i < 100 && !canvas().getClass().getName().equals("unnamed.GameCanvas"); i++) {
            press(FIRE);
            Thread.sleep(20);
        }
        return canvas();
    }

    /**
     * Waits for the host to show the canvas of that class, as Display.setCurrent does it later.
     */
    public static Object await(String name) throws Exception {
        for (int i = 0; i < 100 && !canvas().getClass().getName().equals(name); i++) {
            Thread.sleep(20);
        }
        return canvas();
    }

    public static Object menu() throws Exception {
        return get(canvas(), "menu");
    }

    public static Object canvas() {
        return Display.getDisplay(midlet).getCurrent();
    }

    public static Class<?> type(String name) throws Exception {
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, midlet.getClass().getClassLoader());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * A static field when target is a class name, else the object's field; bytes and shorts come as
     * Integers.
     */
    public static Object get(Object target, String name) throws Exception {
        Object value = target instanceof String ? field(type((String) target), name).get(null) : field(target.getClass(), name).get(target);
        return value instanceof Byte || value instanceof Short ? Integer.valueOf(((Number) value).intValue()) : value;
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Field f = target instanceof String ? field(type((String) target), name) : field(target.getClass(), name);
        f.set(target instanceof String ? null : target, convert(value, f.getType()));
    }

    private static Object convert(Object value, Class<?> to) {
        if (value instanceof Integer && (to == byte.class || to == Byte.class)) {
            return ((Integer) value).byteValue();
        }
        if (value instanceof Integer && (to == short.class || to == Short.class)) {
            return ((Integer) value).shortValue();
        }
        return value;
    }

    /**
     * Calls the method of that name and argument count, a static one when target is a class name;
     * bytes and shorts come back as Integers.
     */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? type((String) target) : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    Object[] converted = new Object[args.length];
                    for (int i = 0; i < args.length; i++) {
                        converted[i] = convert(args[i], m.getParameterTypes()[i]);
                    }
                    m.setAccessible(true);
                    Object value = m.invoke(target instanceof String ? null : target, converted);
                    return value instanceof Byte || value instanceof Short ? Integer.valueOf(((Number) value).intValue()) : value;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void press(int code) throws Exception {
        call(canvas(), "keyPressed", code);
    }

    public static void release(int code) throws Exception {
        call(canvas(), "keyReleased", code);
    }

    /**
     * Steps the current canvas by frames paints, each after ms of game time. The game canvas's
     * own timer is stopped first, so that no repaint of the host's runs the game in between.
     */
    public static Image frames(int frames, int ms) throws Exception {
        Object canvas = canvas();
        if (canvas.getClass().getName().equals("unnamed.GameCanvas")) {
            call(canvas, "stopTimer");
        }
        Image image = Image.createImage((Integer) call(canvas, "getWidth"), (Integer) call(canvas, "getHeight"));
        for (int i = 0; i < frames; i++) {
            set("Globals", "elapsedTime", (Long) get("Globals", "elapsedTime") + ms);
            set("Globals", "frameDelta", (long) ms);
            call(canvas, "paint", image.getGraphics());
        }
        return image;
    }

    /**
     * Waits for the loader thread to hand the level over.
     */
    public static void loaded() throws Exception {
        for (int i = 0; i < 250 && (Boolean) get(call("Globals", "getGameScreen"), "loading"); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Starts the level on Easy from the menus' call and plays past its intro scene: the player.
     */
    public static Object play(int level) throws Exception {
        Object game = game();
        set("Globals", "difficulty", 0);
        call("Globals", "unloadGame");
        call(menu(), "clear");
        call(game, "enterLevel", level, true);
        return playPastIntro();
    }

    /**
     * Waits for the level being loaded and plays past its intro scene until the player has landed:
     * the player.
     */
    public static Object playPastIntro() throws Exception {
        loaded();
        frames(14, 80);
        press(FIRE);
        frames(20, 80);
        return get("Globals", "player");
    }

    /**
     * Puts a player that records the calls made to it in a slot of SoundManager's players
     * ("musicPlayers" or "sfxPlayers") and opens the effects' throttle.
     */
    public static List<String> listen(String players, int slot) throws Exception {
        List<String> calls = new ArrayList<>();
        ((Object[]) get("SoundManager", players))[slot] = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
            (proxy, method, args) -> {
                calls.add(method.getName());
                return method.getReturnType() == long.class ? Long.valueOf(0) : null;
            });
        set("SoundManager", "lastSfxTime", 0L);
        return calls;
    }

    public static int state() throws Exception {
        return (Integer) call("Globals", "getGameState");
    }
}
