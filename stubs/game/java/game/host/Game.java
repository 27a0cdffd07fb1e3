/*
 * Stand-in for the game's C++ side (not rebuilt): answers the native methods of Sugar and
 * AdProvider from the game's settings (game.properties) and prints and keeps every call the
 * Java side makes into the game.
 */
package game.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class Game {
    public static final Properties settings = new Properties();
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static {
        reset();
    }

    /** Back to the settings of game.properties, with no calls kept. */
    public static void reset() {
        settings.clear();
        calls.clear();
        try (InputStream in = Game.class.getResourceAsStream("/game.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String get(String key) {
        return settings.getProperty(key, "");
    }

    static boolean is(String key) {
        return Boolean.parseBoolean(get(key));
    }

    static List<String> list(String key) {
        return get(key).isEmpty() ? Collections.emptyList() : Arrays.asList(get(key).split(","));
    }

    /** A call into the game: kept as "name arg1 arg2 ..." and printed. */
    static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        calls.add(line.toString());
        System.out.println("game <- " + line);
    }
}
