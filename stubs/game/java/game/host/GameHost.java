/*
 * Stand-in for the game's host (the Cocos2d-x game driving the Java side; not rebuilt). It
 * launches the start activity under Robolectric and then does the game's part: each script line
 * `MethodName arg...` calls that public static method of com.teltano.sugar.Sugar (or
 * `Stats.onEvent ...`) on the GL thread and prints the result; `wait MS` lets that much time pass;
 * pause, resume, stop, restart, focus true|false and back drive the activity as Android would.
 * The script is the file named by -Dscript, else standard input.
 */
package game.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.teltano.stats.Stats;
import com.teltano.sugar.Sugar;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    public static void main(String[] args) {
        int failures = JUnitCore.runClasses(GameHost.class).getFailureCount();
        System.exit(failures == 0 ? 0 : 1);
    }

    /**
     * Starts the game as Android does: the manifest's lifecycle provider, then the launcher
     * activity created, started, resumed and focused, with the remote config of game.properties.
     */
    public static ActivityController<AppActivity> launch() {
        Map<String, Object> remote = new HashMap<>();
        for (String key : Game.settings.stringPropertyNames()) {
            if (key.startsWith("remote.")) {
                remote.put(key.substring(7), Game.settings.getProperty(key));
            }
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(remote);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        controller.windowFocusChanged(true);
        settle();
        return controller;
    }

    /** Runs the task on the game's GL thread and waits for its result. */
    public static <T> T onGlThread(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        AppActivity activity = (AppActivity) com.teltano.sugar.SugarActivity.instance;
        activity.runOnGLThread(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Lets what the GL and main threads have queued run, until both are idle. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            try {
                onGlThread(() -> null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets that much time pass on the main thread's clock, running what falls due. */
    public static void pass(long ms) {
        for (long step = 0; step < ms; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - step)));
            settle();
        }
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "");
        BufferedReader in = new BufferedReader(script.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(script));
        ActivityController<AppActivity> controller = launch();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            List<String> words = new ArrayList<>();
            Matcher m = ARG.matcher(line);
            while (m.find()) {
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            }
            try {
                step(controller, words.get(0), words.subList(1, words.size()));
            } catch (Exception e) {
                System.out.println("  error: " + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }

    private static void step(ActivityController<AppActivity> controller, String name, List<String> args)
            throws Exception {
        switch (name) {
            case "wait": pass(Long.parseLong(args.get(0))); return;
            case "pause": controller.pause(); break;
            case "resume": controller.resume(); break;
            case "stop": controller.stop(); break;
            case "restart": controller.restart(); break;
            case "focus": controller.windowFocusChanged(Boolean.parseBoolean(args.get(0))); break;
            case "back": controller.get().onBackPressed(); break;
            default:
                Object result = onGlThread(() -> call(name, args));
                System.out.println("  = " + (result instanceof byte[] ? new String((byte[]) result)
                        : result instanceof Object[] ? Arrays.toString((Object[]) result) : result));
        }
        settle();
    }

    /** Calls the public static method of Sugar (or Stats, as "Stats.name") that the words fit. */
    public static Object call(String name, List<String> args) throws Exception {
        Class<?> type = name.startsWith("Stats.") ? Stats.class : Sugar.class;
        String method = name.substring(name.indexOf('.') + 1);
        Method[] methods = type.getMethods();
        // typed overloads first: setUserProperty name 5 takes the int one
        Arrays.sort(methods, Comparator.comparingLong(m -> Arrays.stream(m.getParameterTypes())
                .filter(String.class::equals).count()));
        for (Method candidate : methods) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            try {
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(candidate.getParameterTypes()[i], args.get(i));
                }
            } catch (IllegalArgumentException notThisOne) {
                continue;
            }
            return candidate.invoke(null, values);
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == boolean.class) {
            if (!word.equals("true") && !word.equals("false")) throw new IllegalArgumentException(word);
            return Boolean.parseBoolean(word);
        }
        if (type == String.class) return word;
        throw new IllegalArgumentException(type.getName());
    }
}
