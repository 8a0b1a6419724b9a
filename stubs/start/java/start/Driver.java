package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravan.hssb.student.sbpremium.ServiceCommon;
import com.zalravan.hssb.student.sbpremium.util.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Stand-in for the device and its user (the start and the job tests): runs the app's own Activities
 * under Robolectric as Android would join them, against stubs/server, and performs user actions.
 * Actions, one a line: click <id name | "shown text">, type <id name> <text>, back [times],
 * key <KEYCODE_NAME>, wait <ms>, mic <wav file | silence>, speaker <paced | instant>, clock <paced | instant>,
 * network <wifi | mobile | off>,
 * permissions <grant | deny>, restart, server put <file> <text> | server delete <file> |
 * server bind <user id> <device id> | server hold | server release, shot, launch <activity class> (another entry, on the same
 * device). Lines starting with # are comments.
 * It also stands in for the web renderer (a WebView's loaded page is fetched, its text shown and
 * its WebViewClient told the page started and finished) and for the guide sounds' decoder.
 */
public class Driver {

    private static final long STEP_MS = 50;

    public final StubServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Integer> mRequestCodes = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final File mShotDir;
    private boolean mGrant = true;
    private int mShots = 0;
    private String mLastScreen = "";
    private int mToasts = 0;
    private final Map<WebView, String> mPages = new WeakHashMap<>();
    public final StringBuilder log = new StringBuilder();

    /** Starts the server on a free port with a copy of the seed data and points ServerUrl at it. */
    public Driver(File seedDir, File workDir) throws IOException {
        File data = new File(workDir, "server");
        deleteTree(data.toPath());
        server = new StubServer(data).seed(seedDir).start(0);
        app = RuntimeEnvironment.getApplication();
        Preferences.getPref(app).edit().putString("ServerUrl", server.getBaseUrl()).commit();
        ServiceCommon.setServerUrl(app);
        mShotDir = workDir;
        network("wifi");
        clock(false);
        newProcess();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        mToasts = ShadowToast.shownToastCount();
        installBrowser();
    }

    public void close() {
        clock(false);
        try {
            hold(false);
        } catch (IOException e) {
            print("hold: " + e);
        }
        server.stop();
        newProcess(); // the app's process ends with the run: no state is left for the next test
    }

    /** Launches the launcher Activity of the manifest, or the named one. */
    public void launch(String className) throws Exception {
        Intent intent;
        if (className == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_MAIN).setClassName(app, className);
        }
        startActivity(intent, -1);
        settle();
    }

    /** The user closes the app (every screen and service ends) and starts it again from the launcher. */
    public void restart() throws Exception {
        for (int i = 0; i < 200 && networkBusy(); i++) Thread.sleep(50);
        while (!mStack.isEmpty()) {
            dropMessages();
            destroy(mStack.get(mStack.size() - 1));
        }
        for (ServiceController<? extends Service> c : mServices.values()) {
            dropMessages();
            c.destroy();
        }
        dropMessages();
        mServices.clear();
        newProcess();
        while (shadowOf(app).getNextStartedService() != null) { }
        while (shadowOf(app).getNextStartedActivityForResult() != null) { }
        launch(null);
    }

    /** A new process of the app: its mode flags start from their initial values. */
    private static void newProcess() {
        ServiceCommon.IS_EXP = ServiceCommon.IS_EXPERIENCES = ServiceCommon.IS_REVIEW = false;
        ServiceCommon.IS_CONTENTS_TEST = ServiceCommon.IS_LAUNCHER = ServiceCommon.isEndApp = false;
        ServiceCommon.CUSTOMER_ID = ServiceCommon.CUSTOMER_PW = ServiceCommon.CUSTOMER_NAME = "";
        ServiceCommon.CUSTOMER_NO = 0;
        ServiceCommon.EXP_PROGRAM_INDEX = -1;
        com.zalravan.hssb.student.sbpremium.db.DatabaseUtil.closeInstance();
        com.zalravan.hssb.student.sbpremium.data.StudyData.clear();
    }

    /** The app's process has ended: the messages waiting in the main looper go with it. */
    private static void dropMessages() throws ReflectiveOperationException {
        java.lang.reflect.Field head = MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        List<android.os.Handler> targets = new ArrayList<>();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getTarget() != null && !targets.contains(m.getTarget())) targets.add(m.getTarget());
            }
        }
        for (android.os.Handler h : targets) {
            if (h.getClass().getName().startsWith("com.zalravan.") || h.getClass().getName().startsWith("android.os.CountDownTimer")) {
                h.removeCallbacksAndMessages(null);
            }
        }
    }

    /** The user leaves the app (home key) and comes back: the top Activity is paused and stopped, then restarted and resumed. */
    public void leaveAndReturn() throws Exception {
        ActivityController<? extends Activity> c = mStack.get(mStack.size() - 1);
        c.pause().stop();
        pump(500);
        c.restart().resume().postResume();
        settle();
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    public void run(List<String> actions) throws Exception {
        for (String line : actions) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            act(line);
        }
    }

    public void act(String line) throws Exception {
        print("> " + line);
        String[] p = line.split("\\s+", 2);
        String arg = p.length > 1 ? p[1] : "";
        switch (p[0]) {
            case "click": click(arg); break;
            case "type": {
                String[] t = arg.split("\\s+", 2);
                ((EditText) find(t[0])).setText(t.length > 1 ? t[1] : "");
                break;
            }
            case "back": {
                int times = arg.isEmpty() ? 1 : Integer.parseInt(arg);
                for (int i = 0; i < times; i++) {
                    if (i > 0) pump(300);
                    back();
                }
                break;
            }
            case "key": key(KeyEvent.keyCodeFromString(arg)); break;
            case "wait": pump(Long.parseLong(arg)); break;
            case "mic": mic(arg); break;
            case "speaker": speaker(!"instant".equals(arg)); break;
            case "clock": clock(!"instant".equals(arg)); break;
            case "network": network(arg); break;
            case "permissions": permissions(!"deny".equals(arg)); break;
            case "restart": restart(); return;
            case "server": server(arg); break;
            case "shot": shot(); return;
            case "launch": launch(arg); return;
            default: throw new IllegalArgumentException("unknown action: " + line);
        }
        settle();
    }

    // ---- device ----

    public void network(String kind) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if ("off".equals(kind)) {
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setDefaultNetworkActive(false);
            return;
        }
        int type = "mobile".equals(kind) ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setDefaultNetworkActive(true);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(type == ConnectivityManager.TYPE_WIFI
                ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (cm.getActiveNetwork() != null) shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** How the user answers the app's permission requests from now on; deny also takes back those given. */
    public void permissions(boolean grant) throws Exception {
        mGrant = grant;
        if (grant) return;
        String[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (all != null) shadowOf(app).denyPermissions(all);
    }

    /**
     * What the microphone hears next: a 16-bit PCM WAV file, or 20 s of silence. One source serves
     * every read, paced as the pump paces the app's clock; at its end reads return 0 (the end of a take).
     */
    public void mic(String source) throws IOException {
        final byte[] pcm;
        if ("silence".equals(source)) {
            pcm = new byte[32000 * 20];
        } else {
            byte[] wav = Files.readAllBytes(new File(source).toPath());
            pcm = java.util.Arrays.copyOfRange(wav, Math.min(44, wav.length), wav.length);
        }
        ShadowAudioRecord.AudioRecordSource shared = new ShadowAudioRecord.AudioRecordSource() {
            int mPos = 0;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                int n = Math.min(sizeInBytes, pcm.length - mPos);
                if (n <= 0) return 0;
                try {
                    Thread.sleep(n * 1000L / 32000 / (STEP_MS / 5));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                System.arraycopy(pcm, mPos, audioData, offsetInBytes, n);
                mPos += n;
                return n;
            }

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                byte[] b = new byte[sizeInShorts * 2];
                int n = readInByteArray(b, 0, b.length, isBlocking) / 2;
                for (int i = 0; i < n; i++) {
                    audioData[offsetInShorts + i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
                }
                return n;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> shared);
    }

    private ShadowAudioTrack.OnAudioDataWrittenListener mSpeaker;

    /**
     * How the speaker plays an AudioTrack: paced, it takes the audio in the app's time (a write waits
     * while more than 200 ms is queued and the track plays), as a device does; else (the default) at once.
     */
    public void speaker(boolean paced) {
        if (mSpeaker != null) ShadowAudioTrack.removeAudioDataListener(mSpeaker);
        mSpeaker = null;
        if (!paced) return;
        Map<android.media.AudioTrack, Long> due = new java.util.concurrent.ConcurrentHashMap<>();
        mSpeaker = (track, data, format) -> {
            long now = android.os.SystemClock.uptimeMillis();
            long end = Math.max(due.getOrDefault(track, now), now)
                    + data.length * 1000L / (format.getSampleRate() * format.getChannelCount() * 2L);
            due.put(track, end);
            while (android.os.SystemClock.uptimeMillis() < end - 200
                    && track.getPlayState() == android.media.AudioTrack.PLAYSTATE_PLAYING) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(mSpeaker);
    }

    /**
     * How SystemClock.sleep passes on the app's other threads: paced, it waits for the app's time (the
     * pump's), as on a device; else (the default) it moves the app's clock on at once.
     */
    public void clock(boolean paced) {
        PacedSystemClock.sPaced = paced;
    }

    /** The device's web browser, another app: a VIEW of an http(s) address resolves to it. */
    private void installBrowser() {
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * The server's operator: put <file> <text> writes a file of its data folder ("\\n" = new line),
     * delete <file> removes one, bind <user id> <device id> binds an account to a device ("-" = none),
     * hold keeps the server busy (no answers) until release.
     */
    public void server(String command) throws IOException {
        String[] c = command.split("\\s+", 3);
        if (c[0].equals("hold") || c[0].equals("release")) {
            hold(c[0].equals("hold"));
            return;
        }
        File f = new File(server.getDataDir(), c[1]);
        switch (c[0]) {
            case "put":
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), (c.length > 2 ? c[2].replace("\\n", "\n") : "").getBytes(StandardCharsets.UTF_8));
                break;
            case "delete": Files.deleteIfExists(f.toPath()); break;
            case "bind":
                server.getAccounts().bind(server.getAccounts().findById(c[1]), "-".equals(c[2]) ? "" : c[2], "");
                break;
            default: throw new IllegalArgumentException("unknown server command: " + command);
        }
    }

    private java.net.Socket mHold;

    /** Another client's upload that sent its headers and waits holds the server, which serves one exchange at a time. */
    private void hold(boolean hold) throws IOException {
        if (mHold != null) mHold.close();
        mHold = null;
        if (!hold) return;
        mHold = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(java.net.InetAddress.getLoopbackAddress(), server.getPort());
        mHold.getOutputStream().write(("POST /record/upload?customer_no=0&file=x HTTP/1.1\r\nHost: x\r\nContent-Length: 9\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        mHold.getOutputStream().flush();
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- user ----

    public void click(String target) {
        View v = find(target);
        if (!v.isEnabled()) {
            print("(" + target + " is disabled: the tap does nothing)");
            return;
        }
        v = itemOf(v);
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else if (!v.performClick()) {
            View p = v;
            while (p.getParent() instanceof View && !p.hasOnClickListeners()) p = (View) p.getParent();
            p.performClick();
        }
    }

    /** A view without a click listener inside a list row stands for its row (the list's child). */
    private static View itemOf(View v) {
        View p = v;
        while (!p.hasOnClickListeners() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
            p = (View) p.getParent();
        }
        return p.getParent() instanceof AdapterView && !p.hasOnClickListeners() ? p : v;
    }

    public void back() {
        Dialog d = topDialog();
        if (d != null) {
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    public void key(int code) {
        Dialog d = topDialog();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code), up = new KeyEvent(KeyEvent.ACTION_UP, code);
        if (d != null) {
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(up);
        } else if (top() != null) {
            top().dispatchKeyEvent(down);
            top().dispatchKeyEvent(up);
        }
    }

    /** A view of the shown dialog, else of the foreground Activity, by id name or by "shown text". */
    public View find(String target) {
        List<View> roots = new ArrayList<>();
        Dialog d = topDialog();
        if (d != null) roots.add(d.getWindow().getDecorView());
        if (top() != null) roots.add(top().getWindow().getDecorView());
        boolean byText = target.startsWith("\"");
        String key = byText ? target.substring(1, target.length() - 1) : target;
        for (View root : roots) {
            View v = find(root, key, byText);
            if (v != null) return v;
        }
        throw new IllegalStateException("no visible view " + target + "\n" + screen());
    }

    private View find(View v, String key, boolean byText) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byText ? v instanceof TextView && key.contentEquals(((TextView) v).getText()) : key.equals(idName(v))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key, byText);
                if (found != null) return found;
            }
        }
        return null;
    }

    // ---- the looper and the components Android would start ----

    /** Lets time pass: the main looper runs and what the app starts is started. */
    public void pump(long ms) throws Exception {
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    /**
     * Pumps until the app waits for the user (at most 60 s of app time): the screen and the kinds of
     * the main looper's messages unchanged for 1.5 s, no one-shot message due within 5 s (repeating
     * ones, such as animation frames and polls, aside once they ran 3 s) and no thread of the app at work or on the network.
     */
    public void settle() throws Exception {
        String last = null;
        long stable = 0;
        for (long t = 0; t < 60000; t += STEP_MS) {
            boolean acted = step();
            String now = screen() + pending();
            stable = now.equals(last) && !acted ? stable + STEP_MS : 0;
            last = now;
            if (stable >= 1500 && !mWaiting && !networkBusy()) {
                break;
            }
        }
        last = screen();
        if (!last.equals(mLastScreen)) {
            print(last);
            mLastScreen = last;
        }
    }

    /** 50 ms of app time; true when the device did something for the app (started, finished, answered, rendered). */
    private boolean step() throws Exception {
        Thread.sleep(5);
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(STEP_MS));
        boolean changed = true, acted = false;
        while (changed) {
            changed = startServices() | startActivities() | finishActivities() | answerPermissions() | render();
            acted |= changed;
            ShadowLooper.shadowMainLooper().idle();
        }
        for (; mToasts < ShadowToast.shownToastCount(); mToasts++) print("toast: " + ShadowToast.getTextOfLatestToast());
        return acted;
    }

    private Map<String, Long> mDue = new HashMap<>();
    private final java.util.Set<String> mRepeating = new java.util.HashSet<>();
    private final Map<String, Long> mSince = new HashMap<>(), mSeen = new HashMap<>();
    private boolean mWaiting;

    /**
     * The kinds of the messages waiting in the main looper (target, what, callback). A kind that ran
     * and was posted again is a repeating one (a frame animation, a poll); mWaiting tells whether a
     * one-shot message is due within 5 s or a repeating one has been running for less than 3 s.
     */
    private String pending() throws ReflectiveOperationException {
        java.lang.reflect.Field head = MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        Map<String, Integer> kinds = new TreeMap<>();
        Map<String, Long> due = new HashMap<>();
        long now = android.os.SystemClock.uptimeMillis();
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getTarget() == null) continue;
                String kind = m.getTarget().getClass().getName() + "/" + m.what + "/"
                        + (m.getCallback() == null ? "" : m.getCallback().getClass().getName());
                kinds.merge(kind, 1, Integer::sum);
                due.merge(kind, m.getWhen(), Math::min);
            }
        }
        mWaiting = false;
        for (Map.Entry<String, Long> e : due.entrySet()) {
            Long before = mDue.get(e.getKey());
            if (before != null && before <= now && !before.equals(e.getValue())) mRepeating.add(e.getKey());
            Long seen = mSeen.put(e.getKey(), now);
            if (seen == null || now - seen > 1000) mSince.put(e.getKey(), now);
            long since = now - mSince.get(e.getKey());
            mWaiting |= mRepeating.contains(e.getKey()) ? since < 3000 : e.getValue() - now <= 5000;
        }
        mDue = due;
        return kinds.toString();
    }

    /** Whether a thread of the app is at work (running, or waiting on the network). */
    private static boolean networkBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            Thread.State state = t.getKey().getState();
            boolean app = false, net = false;
            for (StackTraceElement f : stack) {
                String c = f.getClassName();
                app |= c.startsWith("com.zalravan.");
                net |= c.startsWith("java.net.") || c.startsWith("sun.net.") || c.startsWith("sun.nio.ch.")
                        || c.startsWith("sun.security.") || c.startsWith("javax.net.") || c.startsWith("java.security.")
                        || c.startsWith("javax.crypto.") || c.startsWith("org.conscrypt.");
            }
            if (app && (net || state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)
                    && t.getKey() != Thread.currentThread()) return true;
        }
        return false;
    }

    /** The web renderer: a WebView's newly loaded page is fetched and its client told it started and finished. */
    private boolean render() {
        if (top() == null) return false;
        List<WebView> views = new ArrayList<>();
        webViews(top().getWindow().getDecorView(), views);
        boolean any = false;
        for (WebView w : views) {
            String url = shadowOf(w).getLastLoadedUrl();
            if (url == null || url.equals(mPages.containsKey(w) ? mPages.get(w).split("\n", 2)[0] : null)) continue;
            mPages.put(w, url + "\n" + fetchText(url));
            any = true;
            android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
            if (client != null) {
                client.onPageStarted(w, url, null);
                client.onPageFinished(w, url);
            }
        }
        return any;
    }

    private static void webViews(View v, List<WebView> into) {
        if (v instanceof WebView) into.add((WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), into);
        }
    }

    /** A page's text without its tags, as the user would read it. */
    private static String fetchText(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = conn.getInputStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return html.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                        .replaceAll("\\s+", " ").trim();
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return "(page not loaded: " + e + ")";
        }
    }

    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = mServices.get(name);
            if (c == null) {
                print("service started: " + intent.getComponent().getShortClassName());
                c = Robolectric.buildService(serviceClass(name), intent).create();
                mServices.put(name, c);
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), c.get().onBind(intent));
            }
            c.withIntent(intent).startCommand(0, 1);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean startActivities() throws Exception {
        boolean any = false;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            any = true;
            startActivity(next.intent, next.requestCode);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            cn = intent.resolveActivity(app.getPackageManager());
        }
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            print("external: " + intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) destroy(mStack.get(mStack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().getClass().getName().equals(cn.getClassName())) {
                    while (mStack.size() > i) destroy(mStack.get(mStack.size() - 1));
                    break;
                }
            }
        }
        Activity below = top();
        if (below != null) mStack.get(mStack.size() - 1).pause();
        print("-> " + cn.getShortClassName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        mStack.add(c);
        if (requestCode >= 0) mRequestCodes.put(c, requestCode);
        c.setup();
        if (below != null && !below.isFinishing()) mStack.get(mStack.indexOf(find(below))).stop();
    }

    private ActivityController<? extends Activity> find(Activity a) {
        for (ActivityController<? extends Activity> c : mStack) if (c.get() == a) return c;
        return null;
    }

    private boolean finishActivities() {
        boolean any = false;
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mStack.get(i);
            if (!c.get().isFinishing() && !c.get().isDestroyed()) continue;
            any = true;
            boolean wasTop = i == mStack.size() - 1;
            Integer request = mRequestCodes.remove(c);
            ShadowActivity shadow = shadowOf(c.get());
            destroy(c);
            Activity under = top();
            if (under != null && request != null) {
                shadow.getResultCode();
                shadowOf(under).receiveResult(new Intent().setComponent(c.get().getComponentName()),
                        shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && under != null && !under.isFinishing()) { // one that is finishing too is not resumed
                find(under).restart().resume().postResume();
            }
        }
        return any;
    }

    private void destroy(ActivityController<? extends Activity> c) {
        mStack.remove(c);
        Activity a = c.get();
        if (a.isDestroyed()) return;
        try {
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            print("while closing " + a.getClass().getSimpleName() + ": " + e);
        }
    }

    private boolean answerPermissions() {
        Activity a = top();
        if (a == null) return false;
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || req.requestedPermissions.length == 0) return false;
        shadowOf(a).resetIsFinishing();
        int[] results = new int[req.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = mGrant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (mGrant) shadowOf(app).grantPermissions(req.requestedPermissions);
        else shadowOf(app).denyPermissions(req.requestedPermissions);
        print("permissions " + (mGrant ? "granted: " : "denied: ") + String.join(", ", req.requestedPermissions));
        requestedClear(a);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        return true;
    }

    /** Marks the last permission request as answered. */
    private static void requestedClear(Activity a) {
        try {
            java.lang.reflect.Field f = ShadowActivity.class.getDeclaredField("lastRequestedPermission");
            f.setAccessible(true);
            f.set(shadowOf(a), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- what the user sees ----

    public Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !under(shown.get(i))) return shown.get(i);
        }
        return null;
    }

    /** The text of the shown message box. */
    public String message() {
        return ((TextView) topDialog().findViewById(com.zalravan.hssb.student.sbpremium.R.id.msgbox_content)).getText().toString();
    }

    /** Whether a dialog belongs to another Activity than the top one (under it, or gone with its window). */
    private boolean under(Dialog dialog) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity && c != top();
    }

    /** The foreground Activity, a shown dialog's texts and the visible views with their ids and texts. */
    public String screen() {
        StringBuilder sb = new StringBuilder();
        Activity a = top();
        sb.append("== ").append(a == null ? "(no activity)" : a.getClass().getSimpleName()).append('\n');
        if (a != null) dump(a.getWindow().getDecorView(), sb, "  ");
        Dialog d = topDialog();
        if (d != null) {
            sb.append("== dialog ").append(d.getClass().getSimpleName()).append('\n');
            dump(d.getWindow().getDecorView(), sb, "  ");
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        if (v instanceof WebView && mPages.containsKey(v)) text = mPages.get(v).replace('\n', ' ');
        if (v instanceof EditText && (text == null || text.isEmpty()) && ((EditText) v).getHint() != null) {
            text = "hint: " + ((EditText) v).getHint();
        }
        boolean show = id != null || (text != null && !text.isEmpty());
        if (show) {
            sb.append(indent).append(v.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (text != null && !text.isEmpty()) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
            if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
            if (!v.isEnabled()) sb.append(" (disabled)");
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, show ? indent + "  " : indent);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Saves PNGs of the window and of a shown dialog under the work folder. */
    public void shot() throws IOException {
        mShots++;
        if (top() != null) save(top().getWindow().getDecorView(), "screen-" + mShots + ".png");
        Dialog d = topDialog();
        if (d != null) save(d.getWindow().getDecorView(), "screen-" + mShots + "-dialog.png");
    }

    private void save(View root, String name) throws IOException {
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(mShotDir, name);
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        print("saved " + out.getPath());
    }

    private void print(String s) {
        System.out.println(s);
        log.append(s).append('\n');
    }

    // ---- files ----

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path p : (Iterable<Path>) paths.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
