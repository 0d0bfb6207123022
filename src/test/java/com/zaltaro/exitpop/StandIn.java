/*
 * Gives each test its own data folder, server and resumed Activity, set up in before and torn down
 * in after. Tests change what the server answers by writing into the copy. The server reads its
 * files on each request, so a change applies to the next request and stubs/data stays untouched.
 * waitFor, find and withText let tests wait on asynchronous work and locate views inside dialogs.
 */
package com.zaltaro.exitpop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltaro.exitpop.stub.AdServerStub;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** Test rule: the ad server stand-in on the server address's port (stub.port), serving a copy of stubs/data, and a host Activity. */
public class StandIn extends ExternalResource {

    public final TemporaryFolder folder = new TemporaryFolder();
    public Path data;
    public AdServerStub server;
    public Activity host;

    @Override
    protected void before() throws Throwable {
        folder.create();
        data = folder.getRoot().toPath();
        try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
            for (Path source : (Iterable<Path>) files::iterator) {
                // Files.walk yields the root first; its relative path is empty and resolves to
                // data itself, which createDirectories accepts as already present.
                Path target = data.resolve(Paths.get("stubs/data").relativize(source).toString());
                // The walk lists a directory before its contents, so each folder exists before
                // files are copied into it.
                if (Files.isDirectory(source)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(source, target);
                }
            }
        }
        // stub.port must be set: Integer.getInteger gives null otherwise, and unboxing that into
        // the int parameter throws NullPointerException.
        server = new AdServerStub(data, Integer.getInteger("stub.port"));
        // setup() takes the Activity through create, start and resume, so dialogs shown on it can
        // display.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }

    /**
     * Creates or overwrites the file in the copy, encoded as UTF-8.
     */
    public void write(String name, String content) throws IOException {
        Files.write(data.resolve(name), content.getBytes("UTF-8"));
    }

    /** Runs the main looper (time included) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Each of the 500 rounds advances the looper by 20 ms and then sleeps 20 ms of real time,
        // so background threads such as downloads get to run; 500 × 20 ms gives the 10 s limit.
        // The condition is checked only after idling, so even a condition that already holds costs
        // one round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, root included, and the first match wins; when nothing matches, the
        // private find gives null and type.cast passes it on, so callers get null.
        return type.cast(find(root, type::isInstance));
    }

    public static View withText(View root, String text) {
        // contentEquals compares characters, so styled text still matches a plain String.
        return find(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    private static View find(View root, Predicate<View> condition) {
        if (condition.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), condition);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
