/*
 * Runs GameActivity in a Robolectric sandbox as a command-line tool and gives GameActivityJobsTest
 * its helpers. startServer reads the project config's host port before the application exists. The
 * runner then installs content providers ahead of onCreate, and OwnConfigApplication may write a
 * config before attaching. run launches the activity, then for each input line parses the words
 * with ARGUMENT, finds a matching static method through call and convert, and invokes it. settle
 * and printStarted follow each call, so delayed and background results print before the next line
 * is read.
 */
package com.caltanor.ddcr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.velberia.shiyou.omnisdk.basic.SharePreferenceUtils;
import com.velberia.shiyou.omnisdk.core.ExtensionsKt;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (README): runs the program in its host. The server stand-in runs on this machine,
 * Robolectric creates the application and the launcher activity that the manifest names, and the
 * Unity stand-in reads the game's calls from standard input, one a line: a static method of the
 * activity and its arguments, separated by spaces ("..." for one with spaces, base64 for bytes).
 * Each call runs on the activity, the main looper and background work finish, a call that returns
 * a value prints "<method> = <value>", every message the app sends to the game prints as
 * "SDKProxy <method> <message>", and every screen it opens as "started <activity or action>
 * <extras>". End of input ends the run. A project config of one's own (the system property
 * start.config, bin/start's argument) is read in place of the shipped one.
 */
@RunWith(Start.Runner.class)
@Config(application = Start.OwnConfigApplication.class, instrumentedPackages = {"com.tencent.mm.opensdk", "com.sina.weibo.sdk", "com.weibo.ssosdk"})
public class Start {
    /** How long the app must stay quiet (real time) before a call counts as finished. */
    private static final long QUIET_MILLIS = 1500;
    /** Delayed main-looper work within this time (app time) is run rather than left waiting. */
    private static final long HORIZON_MILLIS = 10_000;
    // Each match is one word: either a quoted run, taken without its quotes, which may hold spaces
    // but no quote, or a run of non-space characters. CopyTextToClipboard "邀请码 42" gives the
    // method name and one argument; "" gives an empty argument.
    private static final Pattern ARGUMENT = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    /** The system property that names a project config of one's own (bin/start's argument). */
    static final String OWN_CONFIG = "start.config";
    // Shared by startServer and stopServer, which GameActivityJobsTest also calls for its own
    // class.
    static StubServer server;

    /**
     * GameApplication with a project config of one's own in place of the shipped one: the config
     * file is written before the application attaches and the assets copy is marked done, so that
     * the shipped file does not overwrite it. Without such a config it is GameApplication as shipped.
     */
    public static class OwnConfigApplication extends GameApplication {
        /** The config's text: by default the file that OWN_CONFIG names, or null for none. */
        protected String config() throws IOException {
            // Files.readString reads the file as UTF-8.
            String path = System.getProperty(OWN_CONFIG);
            return path == null ? null : Files.readString(Paths.get(path));
        }

        @Override
        public void attachBaseContext(Context base) {
            try {
                String config = config();
                if (config != null) {
                    // The config replaces the file at the SDK's project-file path for this
                    // context.
                    Files.writeString(ExtensionsKt.getProjectFile(base).toPath(), config);
                    // The app's version from the package manager: the SDK's AppUtils gives none before
                    // the privacy agreement.
                    String version = base.getPackageManager().getPackageInfo(base.getPackageName(), 0).versionName;
                    // Marks the assets copy done for this app version, so the shipped config is
                    // not copied over the one just written.
                    ExtensionsKt.setCopyAssetsToFiles(SharePreferenceUtils.INSTANCE, base, version);
                }
            } catch (IOException | PackageManager.NameNotFoundException e) {
                // attachBaseContext cannot throw checked exceptions, so a config that cannot be
                // read or written stops the application from starting.
                throw new IllegalStateException(e);
            }
            // Runs after the config is in place, so everything done while attaching already sees
            // it.
            super.attachBaseContext(base);
        }
    }

    /**
     * Robolectric, as Android does, creating the manifest's content providers before the
     * application's onCreate (which the SDK's context provider needs).
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
            // The test environment is known here only as an Object, so its setter is looked up by
            // name and called by reflection.
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            // Set before super.beforeTest sets up the application, so the providers exist when its
            // onCreate runs.
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    /**
     * The start's runner with a sandbox of its own for each test: the SDK's singletons start fresh,
     * as in a new process.
     */
    public static class OwnSandbox extends Runner {
        public OwnSandbox(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Adding a package named after the test method gives each method a different
            // instrumentation config, and Robolectric gives different configs different sandboxes.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("sandbox." + method.getName()).build();
        }
    }

    public static void main(String[] args) {
        // Runs Start's one test, run, and prints each failure's trace to standard error; the exit
        // status is 0 only when it passed.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the server stand-in on this machine at the port of the config's host setting
     * (sdk_host_domain), before Robolectric creates the application.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Properties config = new Properties();
        // This resource's android_merged_assets entry names the directory of the app's merged
        // assets, where the shipped config lives.
        config.load(Start.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        String own = System.getProperty(OWN_CONFIG);
        byte[] project = Files.readAllBytes(own != null ? Paths.get(own) : Paths.get(config.getProperty("android_merged_assets"), "shiyou", "project_config.json"));
        String host = new JSONObject(new String(project, StandardCharsets.UTF_8)).getJSONObject("project").getString("sdk_host_domain");
        server = StubServer.start(URI.create(host).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        // The screens the start opens are printed before the first line is read.
        Activity activity = launch().get();
        printStarted();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines are skipped and are not settled.
            if (line.isBlank()) {
                continue;
            }
            try {
                call(activity.getClass(), line);
            } catch (InvocationTargetException e) {
                System.err.println(line + ": " + e.getCause());
            } catch (Exception e) {
                System.err.println(line + ": " + e);
            }
            // Each line is settled before the next is read, so its messages print right after it.
            settle();
            printStarted();
        }
    }

    /** Prints each activity that the app has started since the last call (the screens it opens). */
    private static void printStarted() {
        ShadowApplication app = shadowOf((Application) ApplicationProvider.getApplicationContext());
        for (Intent started; (started = app.getNextStartedActivity()) != null; ) {
            String what = started.getComponent() != null ? started.getComponent().getClassName() : started.getAction() + " " + started.getDataString();
            System.out.println("started " + what + (started.getExtras() != null ? " " + started.getExtras() : ""));
        }
    }

    /** Starts the manifest's launcher activity and lets the app's start finish. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // The launcher activity is whatever the manifest's launch intent names; setup takes it
        // through create, start and resume.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** Runs one game call, given as "<method> <arguments...>", and prints what it returns. */
    static void call(Class<?> activity, String line) throws Exception {
        List<String> words = new ArrayList<>();
        Matcher matcher = ARGUMENT.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        // The first word is the method name. run never passes a blank line, and any non-blank line
        // yields at least one match, so there is always a first word.
        String name = words.remove(0);
        for (Method method : activity.getMethods()) {
            // The first public static method with this name whose parameters all convert is
            // called, so overloads are told apart by count and type; instance methods are skipped.
            Object[] values = Modifier.isStatic(method.getModifiers()) && method.getName().equals(name) ? convert(method.getParameterTypes(), words) : null;
            if (values != null) {
                Object answer = method.invoke(null, values);
                if (method.getReturnType() != void.class) {
                    System.out.println(name + " = " + answer);
                }
                return;
            }
        }
        // Reached when no method fits: "Vibrate" with no argument reports "Vibrate with 0
        // arguments".
        throw new NoSuchMethodException(name + " with " + words.size() + " arguments");
    }

    private static Object[] convert(Class<?>[] types, List<String> words) throws Exception {
        // A null answer, for a wrong count or a parameter type with no conversion, lets call try
        // the next method with the name.
        if (types.length != words.size()) {
            return null;
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String word = words.get(i);
            Class<?> type = types[i];
            if (type == String.class) {
                values[i] = word;
            } else if (type == int.class) {
                // A bad number throws here instead of returning null, so the line fails without
                // trying other overloads.
                values[i] = Integer.parseInt(word);
            } else if (type == double.class) {
                values[i] = Double.parseDouble(word);
            } else if (type == boolean.class) {
                // Only "true", in any case, gives true; any other word gives false.
                values[i] = Boolean.parseBoolean(word);
            } else if (type == byte[].class) {
                // Bytes come as standard base64, so AQID is the three bytes 1, 2, 3.
                values[i] = Base64.getDecoder().decode(word);
            } else if (type == JSONObject.class) {
                values[i] = new JSONObject(word);
            } else {
                return null;
            }
        }
        return values;
    }

    /**
     * Runs the main looper, and its delayed work that falls due soon, until the app has been quiet
     * for QUIET_MILLIS, so that background work can post its results.
     */
    static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Quiet is measured in real time, since background threads run in real time; app time,
        // kept by the looper's clock, only decides which delayed work is near.
        long quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
        while (System.currentTimeMillis() < quietUntil) {
            // next is 0 when nothing is scheduled.
            long next = main.getNextScheduledTaskTime().toMillis();
            if (!main.isIdle()) {
                main.idle();
            } else if (next != 0 && next - SystemClock.uptimeMillis() <= HORIZON_MILLIS) {
                // Delayed work due within HORIZON_MILLIS of app time is run by advancing the
                // clock: a 3 s delay runs now, while a 60 s delay is left waiting.
                main.runToNextTask();
            } else {
                // With nothing to run, this waits for background work to post, and the wait does
                // not restart the quiet window.
                Thread.sleep(20);
                continue;
            }
            // Any work that runs starts a new 1500 ms window, so settle ends only after 1.5 s with
            // nothing to run.
            quietUntil = System.currentTimeMillis() + QUIET_MILLIS;
        }
    }
}
