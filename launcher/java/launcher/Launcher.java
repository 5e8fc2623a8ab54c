package launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jpush.android.api.JPushInterface;

import com.altalix.zej2.business.GetServerData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubcamera.QrCamera;
import stublock.Lock;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app on its host, Robolectric, as a phone would, and plays a steps file
 * (one command a line, '#' starts a comment), printing what the screen shows.
 * Commands: start, wait MS, back, tap ID [N], type ID TEXT, item ID N, hold ID [N], swipe ID DIR [N], show, shot FILE,
 * sms ID PHONE (types the last code the stub server's SMS gateway sent to PHONE), bluetooth on|off
 * (the phone's Bluetooth switch), lock QRCODE (a Bluetooth lock stand-in in range, stublock.Lock),
 * battery PERCENT (the last lock's battery),
 * push JSON (a push message as JPush delivers it), notification (tap the newest one in the status bar),
 * elsewhere PHONE PASSWORD (the account logs in on another phone),
 * allow PERMISSION (granted in the phone's settings), camera, pick N, crop (answer the app's
 * request to the camera, the album, the crop screen),
 * scan TEXT (a QR code of TEXT in front of the camera, stubcamera.QrCamera), contact NAME PHONE
 * (a person in the phone's contacts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args[0].isEmpty()) {
            System.err.println("usage: Launcher STEPS_FILE");
            System.exit(2);
        }
        System.setProperty("launcher.steps", args[0]);
        trapExit();
        stubserver.StubServer.start();
        Result r;
        try {
            r = new JUnitCore().run(Launcher.class);
        } finally {
            stubserver.StubServer.stop();
        }
        r.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The app ends its process with System.exit: on the host that ends the app, not the JVM that hosts it. */
    @SuppressWarnings("removal")
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getClassName().startsWith("com.altalix.")) throw new SecurityException(APP_EXIT);
                }
            }
        });
    }

    public static final String APP_EXIT = "the app called System.exit";

    public static boolean isAppExit(Throwable e) {
        for (; e != null; e = e.getCause()) {
            if (e instanceof SecurityException && APP_EXIT.equals(e.getMessage())) return true;
        }
        return false;
    }

    @Test
    public void play() throws Exception {
        Host host = new Host();
        for (String raw : Files.readAllLines(new File(System.getProperty("launcher.steps")).toPath(), StandardCharsets.UTF_8)) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            host.run(line);
        }
    }

    /** Holds the app's screens like the phone's task does and plays one command at a time. */
    public static class Host {
        final Application app = RuntimeEnvironment.getApplication();
        final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        final List<Integer> requestCodes = new ArrayList<>();
        final Set<Activity> stopped = new HashSet<>();
        final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
        public final List<Lock> locks = new ArrayList<>();
        /** The intents the app started that leave it (to the SMS app, the settings...). */
        public final List<Intent> leftApp = new ArrayList<>();
        Contacts contacts;
        int startIds;
        final List<ShadowMediaPlayer> sounds = new ArrayList<>();
        boolean ended;
        int toastsShown;
        int shots;
        /** A request the app sent outside itself for a result (camera, album, crop), until a command answers it. */
        Intent outside;
        int outsideCode;
        ActivityController<? extends Activity> outsideFrom;
        static final List<String> ANSWERED = java.util.Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK, "com.android.camera.action.CROP");

        /** The phone's media store, and its speaker: any sound the app plays lasts a second; show tells those playing. */
        public Host() {
            Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        }

        public void run(String line) throws Exception {
            String[] a = line.split("\\s+", 3);
            try {
                command(a, line);
                settle();
                if (!a[0].equals("show") && !a[0].equals("shot") && !a[0].equals("wait")) waitMs(0);
            } catch (RuntimeException e) {
                if (!isAppExit(e)) throw e;
                ended = true;
                closeAll();
            }
        }

        void command(String[] a, String line) throws Exception {
            switch (a[0]) {
                case "start": start(); break;
                case "wait": waitMs(Long.parseLong(a[1])); break;
                case "back": back(); break;
                case "tap": tap(a.length > 2 ? find(a[1], Integer.parseInt(a[2])) : find(a[1])); break;
                case "type": type(find(a[1]), a.length > 2 ? a[2] : ""); break;
                case "sms": ((TextView) find(a[1])).setText(smsCode(a[2])); break;
                case "bluetooth": bluetooth(a[1].equals("on")); break;
                case "lock": locks.add(new Lock(app, a[1])); break;
                case "scan": QrCamera.show(line.split("\\s+", 2)[1]); break;
                case "battery": locks.get(locks.size() - 1).battery = Integer.parseInt(a[1]); break;
                case "contact": contact(a[1], a[2]); break;
                case "item": item(a[1], Integer.parseInt(a[2]), false); break;
                case "hold":
                    if (a.length > 2) item(a[1], Integer.parseInt(a[2]), true);
                    else find(a[1]).performLongClick();
                    break;
                case "swipe": swipe(find(a[1]), a[2].split("\\s+")); break;
                case "push": JPushInterface.deliver(app, line.substring(4).trim()); break;
                case "notification": openNotification(); break;
                case "elsewhere": new GetServerData(app).login(a[1], "elsewhere", a[2]); break;
                case "allow": shadowOf(app).grantPermissions("android.permission." + a[1]); break;
                case "camera": camera(); break;
                case "pick": pick(Integer.parseInt(a[1])); break;
                case "crop": crop(); break;
                case "show": System.out.print(show()); break;
                case "shot": shot(a[1]); break;
                default: throw new IllegalArgumentException("unknown command: " + line);
            }
        }

        /** Launches the MAIN/LAUNCHER activity of the manifest, as the phone's home screen does. */
        public void start() throws Exception {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo ri = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            main.setClassName(app, ri.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            closeAll();
            ended = false;
            launch(main, -1);
        }

        /** Lets ms pass on the looper's clock and in real time, for the app's background threads. */
        public void waitMs(long ms) throws Exception {
            long step = 50;
            do {
                long d = Math.min(step, ms);
                Thread.sleep(Math.max(d, 5));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(d));
                settle();
                ms -= d;
            } while (ms > 0);
        }

        public void back() {
            if (outside != null) {
                answer(Activity.RESULT_CANCELED, null);
                return;
            }
            PopupWindow pw = popup();
            Dialog d = ShadowDialog.getLatestDialog();
            if (pw != null) pw.dismiss();
            else if (d != null && d.isShowing() && ownedByTop(d.getContext())) d.onBackPressed();
            else if (top() != null) {
                // The back key, as the phone sends it: the screen's onKeyDown first.
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        }

        public Activity top() {
            return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        }

        /** The view R.id.name on the screen on top: an open popup or dialog first, then the activity. */
        public View find(String name) throws Exception {
            return find(name, 0);
        }

        /**
         * The n-th view R.id.name shown on the screen on top, in their order (e.g. the one in row n of a list);
         * else one of the platform's, android.R.id.name (a dialog's button1), else one of the class name (DatePicker).
         */
        public View find(String name, int n) throws Exception {
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
            for (View root : roots()) {
                List<View> found = new ArrayList<>();
                collect(root, id, name, found);
                if (found.size() > n) return found.get(n);
            }
            throw new IllegalStateException("view " + name + (n > 0 ? " " + n : "") + " is not on the screen");
        }

        void collect(View v, int id, String name, List<View> found) {
            if (!v.isShown() || !onScreen(v)) return;
            if (id != 0 ? v.getId() == id : v.getClass().getSimpleName().equals(name)) found.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, name, found);
            }
        }

        /** Enters the text; on a date or a time picker, turns its wheels to the date yyyy-MM-dd or the time HH:mm. */
        void type(View v, String text) {
            String[] f = text.split("[-:]");
            if (v instanceof DatePicker) ((DatePicker) v).updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
            else if (v instanceof TimePicker) {
                ((TimePicker) v).setHour(Integer.parseInt(f[0]));
                ((TimePicker) v).setMinute(Integer.parseInt(f[1]));
            } else ((TextView) v).setText(text);
        }

        /** Clicks the view; on a text whose only action is a link, the link; on a pager, its page on screen. */
        void tap(View v) {
            ViewGroup pager = v instanceof ViewPager ? (ViewGroup) v : null;
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                if (onScreen(pager.getChildAt(i))) v = pager.getChildAt(i);
            }
            CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
            ClickableSpan[] links = t instanceof Spanned && !v.hasOnClickListeners() ? ((Spanned) t).getSpans(0, t.length(), ClickableSpan.class) : null;
            if (links != null && links.length > 0) links[0].onClick(v);
            else v.performClick();
        }

        void item(String name, int n, boolean hold) throws Exception {
            if (find(name) instanceof ViewPager) {
                ((ViewPager) find(name)).setCurrentItem(n, false);
                return;
            }
            AdapterView<?> list = (AdapterView<?>) find(name);
            int rows = list.getAdapter().getCount();
            if (n >= rows) throw new IllegalStateException("row " + n + " of " + name + " is not there: it has " + rows + " rows");
            View row = list.getAdapter().getView(n, null, list);
            long id = list.getAdapter().getItemId(n);
            if (!hold && row.hasOnClickListeners()) row.performClick(); // a row that takes the finger's click itself
            else if (!hold) list.performItemClick(row, n, id);
            else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, n, id);
        }

        /** Switches the phone's Bluetooth as its settings do: the adapter's state, then the broadcast of the change. */
        public void bluetooth(boolean on) {
            BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, adapter.getState());
            shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
            app.sendBroadcast(changed.putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
        }

        /** A finger drawn 200dp across the view toward d[0] (up, down, left or right); with d[1], across row d[1] of the list. */
        void swipe(View v, String[] d) {
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f, dist = 200 * app.getResources().getDisplayMetrics().density;
            if (d.length > 1) {
                View row = ((AdapterView<?>) v).getChildAt(Integer.parseInt(d[1]) - ((AdapterView<?>) v).getFirstVisiblePosition());
                y = row.getTop() + row.getHeight() / 2f;
            }
            float dx = d[0].equals("left") ? -dist : d[0].equals("right") ? dist : 0, dy = d[0].equals("up") ? -dist : d[0].equals("down") ? dist : 0;
            long t = android.os.SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                float f = Math.min(i, 10) / 10f;
                MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, x + dx * f, y + dy * f, 0);
                v.dispatchTouchEvent(e);
                e.recycle();
            }
        }

        /** Puts a person in the phone's contacts. */
        public void contact(String name, String phone) {
            if (contacts == null) contacts = Contacts.install(app);
            contacts.people.add(new String[] {name, phone});
        }

        /** The last code sent to the phone; waits up to 5 s for the message to arrive. */
        String smsCode(String phone) throws Exception {
            for (int i = 0; i < 50 && !new File("target/sms/" + phone).exists(); i++) waitMs(100);
            return new String(Files.readAllBytes(new File("target/sms/" + phone).toPath()), StandardCharsets.UTF_8).trim();
        }

        /** Taps the newest notification in the status bar (the later id among those posted at once): its intent is sent, and it goes if it cancels itself. */
        void openNotification() throws Exception {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification newest = null;
            for (StatusBarNotification n : nm.getActiveNotifications()) {
                if (newest == null || n.getPostTime() > newest.getPostTime() || n.getPostTime() == newest.getPostTime() && n.getId() > newest.getId()) newest = n;
            }
            if (newest == null) throw new IllegalStateException("no notification in the status bar");
            if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(newest.getTag(), newest.getId());
            newest.getNotification().contentIntent.send();
        }

        /** The windows on top, topmost first. */
        List<View> roots() {
            List<View> r = new ArrayList<>();
            PopupWindow pw = popup();
            if (pw != null) r.add(pw.getContentView().getRootView());
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.getWindow() != null && ownedByTop(d.getContext()) && !r.contains(d.getWindow().getDecorView())) r.add(d.getWindow().getDecorView());
            }
            if (top() != null) r.add(top().getWindow().getDecorView());
            return r;
        }

        /** The open popup of the screen on top, if any. */
        PopupWindow popup() {
            PopupWindow pw = shadowOf(app).getLatestPopupWindow();
            return pw != null && pw.isShowing() && pw.getContentView() != null && ownedByTop(pw.getContentView().getContext()) ? pw : null;
        }

        /** A dialog or popup belongs to the activity whose context it was made with; one of a screen below is hidden. */
        boolean ownedByTop(Context c) {
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            return !(c instanceof Activity) || c == top();
        }

        /** False for a view scrolled out of its parent's sight, such as a pager's page beside the current one. */
        boolean onScreen(View v) {
            for (; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
                ViewGroup p = (ViewGroup) v.getParent();
                if (v.getWidth() > 0 && p.getWidth() > 0 && (v.getRight() <= p.getScrollX() || v.getLeft() >= p.getScrollX() + p.getWidth())) return false;
            }
            return true;
        }

        public String show() {
            StringBuilder sb = new StringBuilder();
            if (ended) sb.append("(the app has ended)\n");
            else if (top() == null) sb.append("(no screen open)\n");
            if (top() != null) sb.append("screen: ").append(top().getClass().getSimpleName()).append('\n');
            List<View> roots = roots();
            for (int i = 0; i < roots.size(); i++) {
                View root = roots.get(i);
                if (top() != null && root == top().getWindow().getDecorView()) sb.append(" [activity]\n");
                else sb.append(" [").append(i == 0 && popup() != null ? "popup" : "dialog").append("]\n");
                describe(root, sb, "  ");
            }
            for (Lock lock : locks) sb.append(" lock ").append(lock.id).append(": opened ").append(lock.opened).append(" times\n");
            for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
                Bundle e = n.getNotification().extras;
                sb.append(" notification: ").append(e.getCharSequence(Notification.EXTRA_TITLE)).append(": ").append(e.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
            if (sounds.stream().anyMatch(ShadowMediaPlayer::isReallyPlaying)) sb.append(" sound playing\n");
            if (outside != null) sb.append(" outside the app, waiting for an answer: ").append(outside.getAction()).append('\n');
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && ShadowToast.shownToastCount() > toastsShown) sb.append(" toast: ").append(toast).append('\n');
            toastsShown = ShadowToast.shownToastCount();
            return sb.toString();
        }

        void describe(View v, StringBuilder sb, String indent) {
            if (v.getVisibility() != View.VISIBLE || !onScreen(v)) return;
            String id = idName(v);
            String text = v instanceof TextView ? ((TextView) v).getText().toString().replace('\n', ' ') : null;
            if (text != null && text.isEmpty() && ((TextView) v).getHint() != null) text = "(" + ((TextView) v).getHint() + ")";
            if (v instanceof WebView) text = ((WebView) v).getUrl();
            if (id != null || (text != null && !text.isEmpty())) {
                sb.append(indent).append(id != null ? "#" + id + " " : "").append(v.getClass().getSimpleName());
                if (v instanceof android.widget.CompoundButton) sb.append(((android.widget.CompoundButton) v).isChecked() ? " [x]" : " [ ]");
                if (text != null) sb.append(": ").append(text);
                sb.append('\n');
            }
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                for (int i = 0; i < list.getChildCount(); i++) {
                    StringBuilder row = new StringBuilder();
                    texts(list.getChildAt(i), row);
                    sb.append(indent).append("  row ").append(list.getFirstVisiblePosition() + i).append(':').append(row).append('\n');
                }
            } else if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) describe(g.getChildAt(i), sb, indent);
            }
        }

        public static void texts(View v, StringBuilder sb) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }

        String idName(View v) {
            if (v.getId() == View.NO_ID) return null;
            try {
                if (!app.getPackageName().equals(app.getResources().getResourcePackageName(v.getId()))) return null;
                return app.getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                return null;
            }
        }

        /** A PNG of the screen on top: the activity's window, with an open dialog or popup drawn over it. */
        public void shot(String file) throws Exception {
            List<View> roots = roots();
            View base = roots.get(roots.size() - 1);
            int w = Math.max(base.getWidth(), 1), h = Math.max(base.getHeight(), 1);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            for (int i = roots.size() - 1; i >= 0; i--) {
                View v = roots.get(i);
                c.save();
                if (v != base) {
                    c.drawARGB(0x66, 0, 0, 0);
                    c.translate(Math.max(0, (w - v.getWidth()) / 2f), Math.max(0, (h - v.getHeight()) / 2f));
                }
                v.draw(c);
                c.restore();
            }
            File f = new File(file);
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + f.getPath());
        }

        /** Follows the app: a started activity becomes the top one; a finished one hands its result on; services run. */
        public void settle() throws Exception {
            for (int guard = 0; guard < 50; guard++) {
                for (Lock lock : locks) lock.advertise();
                shadowOf(Looper.getMainLooper()).idle();
                if (top() != null) QrCamera.surfaces(top().getWindow().getDecorView());
                runServices();
                // Robolectric keeps the starts newest first: take them all, then launch them in the app's order.
                List<Intent> starts = new ArrayList<>();
                List<Integer> codes = new ArrayList<>();
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
                    starts.add(0, next);
                    codes.add(0, forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
                }
                for (int i = 0; i < starts.size(); i++) {
                    Intent next = starts.get(i);
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                        launch(next, codes.get(i));
                    } else if (codes.get(i) >= 0 && ANSWERED.contains(next.getAction())) {
                        // The camera, the album or the crop screen covers the app until a command answers it.
                        System.out.println("(outside the app, waiting for an answer) " + next);
                        outside = next;
                        outsideCode = codes.get(i);
                        outsideFrom = stack.get(stack.size() - 1);
                        outsideFrom.pause().stop();
                    } else {
                        if (next.getExtras() != null) next.getExtras().keySet();
                        System.out.println("(outside the app) " + next + (next.getExtras() == null ? "" : " " + next.getData() + " " + next.getExtras()));
                        leftApp.add(next);
                    }
                }
                boolean changed = !starts.isEmpty();
                for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                    Activity a = stack.get(i).get();
                    if (a.isFinishing() || a.isDestroyed()) {
                        finish(i);
                        changed = true;
                    }
                }
                if (!changed) return;
            }
        }

        /** The camera: writes a picture it makes to the file the app named (EXTRA_OUTPUT), else hands back a small one as "data". */
        void camera() throws Exception {
            Uri out = pending(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            byte[] jpeg = jpeg(picture(Album.COUNT + shots++, 640, 480));
            if (out != null) write(out, jpeg);
            answer(Activity.RESULT_OK, out != null ? null : new Intent().putExtra("data", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
        }

        /** The album (ACTION_PICK): hands back the content URI of its picture n, in the order the album lists them. */
        void pick(int n) {
            pending(Intent.ACTION_PICK);
            answer(Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, n + 1)));
        }

        /** The crop screen: the middle of the picture at the request's aspect, scaled to outputX x outputY, as "data" (return-data) and to EXTRA_OUTPUT. */
        void crop() throws Exception {
            Intent req = pending("com.android.camera.action.CROP");
            BufferedImage img;
            try (InputStream in = app.getContentResolver().openInputStream(req.getData())) {
                img = ImageIO.read(in);
            }
            int w = img.getWidth(), h = img.getHeight(), ax = req.getIntExtra("aspectX", 0), ay = req.getIntExtra("aspectY", 0);
            if (ax > 0 && ay > 0 && w * ay > h * ax) w = h * ax / ay;
            else if (ax > 0 && ay > 0) h = w * ay / ax;
            int x = (img.getWidth() - w) / 2, y = (img.getHeight() - h) / 2;
            BufferedImage out = new BufferedImage(req.getIntExtra("outputX", w), req.getIntExtra("outputY", h), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), x, y, x + w, y + h, null);
            g.dispose();
            byte[] jpeg = jpeg(out);
            Uri dest = req.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            if (dest != null) write(dest, jpeg);
            if (dest != null) result.setData(dest);
            if (req.getBooleanExtra("return-data", false)) result.putExtra("data", BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
            answer(Activity.RESULT_OK, result);
        }

        Intent pending(String action) {
            if (outside == null || !action.equals(outside.getAction())) throw new IllegalStateException("the app is not waiting for " + action);
            return outside;
        }

        /** The other app closes: as on the phone, the stopped screen that asked restarts, gets its result, then resumes. */
        public void answer(int resultCode, Intent data) {
            ActivityController<? extends Activity> c = outsideFrom;
            outside = null;
            c.restart();
            shadowOf(c.get()).callOnActivityResult(outsideCode, resultCode, data);
            c.resume();
        }

        void write(Uri uri, byte[] data) throws Exception {
            if ("file".equals(uri.getScheme())) new File(uri.getPath()).getParentFile().mkdirs();
            try (OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(uri.getPath()) : app.getContentResolver().openOutputStream(uri)) {
                out.write(data);
            }
        }

        /** A plain picture: one solid colour, a different one for each n. */
        public static BufferedImage picture(int n, int w, int h) {
            int[] colors = {0xe74c3c, 0x27ae60, 0x2980b9, 0xf1c40f, 0x8e44ad, 0x16a085, 0xd35400, 0x2c3e50};
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(colors[n % colors.length]));
            g.fillRect(0, 0, w, h);
            g.dispose();
            return img;
        }

        public static byte[] jpeg(BufferedImage img) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        }

        void launch(Intent intent, int requestCode) throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // The screens from an earlier one of this class up to the top close; a new one takes its place.
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass() != cls) continue;
                    while (stack.size() > i) {
                        stack.remove(stack.size() - 1).close();
                        requestCodes.remove(requestCodes.size() - 1);
                    }
                    break;
                }
            }
            Activity below = top();
            if (below != null) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            requestCodes.add(requestCode);
            c.setup();
            arrange();
        }

        /** As the phone shows them: a screen under an opaque one stops (under translucent ones it only pauses); one that shows again restarts. */
        void arrange() {
            boolean covered = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!covered && stopped.remove(c.get())) c.restart();
                else if (covered && !c.get().isFinishing() && stopped.add(c.get())) c.stop();
                TypedArray theme = c.get().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
                covered |= !theme.getBoolean(0, false);
                theme.recycle();
            }
        }

        /** Runs the app's services as the phone does: stopped ones end, then started ones are created and given the start. */
        @SuppressWarnings("unchecked")
        void runServices() throws Exception {
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> c = services.remove(stopped.getComponent().getClassName());
                if (c != null) c.destroy();
            }
            services.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() && c.destroy() != null);
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                String name = started.getComponent().getClassName();
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create());
                services.get(name).withIntent(started).startCommand(0, ++startIds);
            }
        }

        /** Ends every screen and service, as when the app's process ends. */
        public void closeAll() {
            outside = null;
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).close();
                requestCodes.remove(requestCodes.size() - 1);
            }
            services.values().forEach(ServiceController::destroy);
            services.clear();
        }

        void finish(int i) {
            ActivityController<? extends Activity> c = stack.remove(i);
            int requestCode = requestCodes.remove(i);
            Activity a = c.get();
            boolean wasTop = i == stack.size();
            c.close();
            arrange();
            if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                if (requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                below.resume();
            }
        }
    }

    /**
     * The phone's media store (authority "media") as the album screens read it: COUNT pictures the
     * launcher makes, in DCIM/Camera under target/phone, listed newest first, with ids 1..COUNT.
     */
    public static class Album extends ContentProvider {
        static final int COUNT = 4;
        static final File DIR = new File("target/phone/DCIM/Camera").getAbsoluteFile();

        static File file(long id) {
            return new File(DIR, "IMG_" + id + ".jpg");
        }

        @Override
        public boolean onCreate() {
            DIR.mkdirs();
            for (int i = 0; i < COUNT; i++) {
                try (FileOutputStream out = new FileOutputStream(file(i + 1))) {
                    out.write(Host.jpeg(Host.picture(i, 640, 480)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] cols = projection != null ? projection : new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
            String last = uri.getLastPathSegment();
            MatrixCursor c = new MatrixCursor(cols);
            for (long id = 1; id <= COUNT; id++) {
                if (last.matches("\\d+") && Long.parseLong(last) != id) continue;
                Object[] row = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) row[i] = value(cols[i], id);
                c.addRow(row);
            }
            return c;
        }

        Object value(String col, long id) {
            switch (col) {
                case MediaStore.Images.Media._ID: return id;
                case MediaStore.Images.Media.DATA: return file(id).getPath();
                case MediaStore.Images.Media.DISPLAY_NAME: return file(id).getName();
                case MediaStore.Images.Media.BUCKET_ID: return String.valueOf(DIR.getPath().toLowerCase().hashCode());
                case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: return DIR.getName();
                case MediaStore.Images.Media.MIME_TYPE: return "image/jpeg";
                case MediaStore.Images.Media.SIZE: return file(id).length();
                case MediaStore.Images.Media.DATE_ADDED:
                case MediaStore.Images.Media.DATE_MODIFIED: return 1700000000L - id;
                default: return null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
