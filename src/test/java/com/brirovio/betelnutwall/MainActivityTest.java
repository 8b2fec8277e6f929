/*
 * Robolectric tests that drive MainActivity through its views, menu and timer. launch picks the
 * start page and builds the activity from the launcher intent. window and zoom read the image
 * matrix to learn what part of the picture shows, and drag feeds raw motion events. settle waits
 * in real time for the animation timer and drains what it posted.
 */
package com.brirovio.betelnutwall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirovio.dongmankatongwallpaper.R;
import com.util.ImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Runnables posted by the timer wait here until a test runs them with idle or runOneTask.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ImageView picture;

	private void launch(int page) {
		// Static, so it must be set before the activity is built for it to open on that page.
		MainActivity.num_Img = page;
		Context app = RuntimeEnvironment.getApplication();
		controller = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		activity = controller.get();
		picture = activity.findViewById(R.id.imageView1);
	}

	private Bitmap shown() {
		return ((BitmapDrawable) picture.getDrawable()).getBitmap();
	}

	private void assertPage(int page) {
		// The expected page is scaled to the shown size, so this checks which page shows apart
		// from how the activity scaled it.
		assertTrue(shown().sameAs(ImageUtil.zoomBitmap(MainActivity.getImg(activity, page
				+ ".jpg"), shown().getWidth(), shown().getHeight())));
	}

	/** The part of the picture that the view shows, in the shown bitmap's pixels. */
	private RectF window() {
		Matrix inverse = new Matrix();
		// Inverting the image matrix maps the view's rectangle back into bitmap pixels: at scale 2
		// with no shift, a 320x480 view covers 0..160 by 0..240.
		picture.getImageMatrix().invert(inverse);
		RectF window = new RectF(0, 0, picture.getWidth(), picture.getHeight());
		inverse.mapRect(window);
		return window;
	}

	private float zoom() {
		// Bitmap height over visible height: 1 while all rows show, about 1.9 when an 800-row
		// bitmap shows 421 rows.
		return shown().getHeight() / window().height();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Child 0 of the ZoomControls is zoom-out and child 1 is zoom-in.
	 */
	private void zoom(int child) {
		((ViewGroup) activity.findViewById(R.id.zoomControls1)).getChildAt(child).performClick();
	}

	private void menu(int item) {
		shadowOf(activity).getOptionsMenu().performIdentifierAction(item, 0);
	}

	private void touch(long down, long time, int action, float x, float y) {
		picture.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
	}

	/** A drag by (dx, dy) that takes the given time; a quick one ends in a fling. */
	private void drag(float dx, float dy, long millis) {
		// The halfway move at half the time gives a steady speed; 16 px in 30 ms, about 533 px/s,
		// ends in a fling, while 10000 ms makes a slow drag.
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(t, t + millis / 2, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200 + dy / 2);
		touch(t, t + millis, MotionEvent.ACTION_MOVE, 160 + dx, 200 + dy);
		touch(t, t + millis, MotionEvent.ACTION_UP, 160 + dx, 200 + dy);
	}

	/** Lets the animation timer run until it has posted nothing for 300 ms. */
	private void settle() throws InterruptedException {
		boolean idle;
		do {
			Thread.sleep(300);
			// isIdle is read before idle drains the queue, so the loop ends only after a whole
			// sleep in which the timer posted nothing.
			idle = looper.isIdle();
			looper.idle();
		} while (!idle);
	}

	@Test
	public void launchShowsPageOneScaledToTheScreen() {
		launch(1);
		assertPage(1);
		// Pages are expected 60 pixels wider than the screen and exactly as high.
		assertEquals(MainActivity.displayMetrics.widthPixels + 60, shown().getWidth());
		assertEquals(MainActivity.displayMetrics.heightPixels, shown().getHeight());
	}

	@Test
	public void arrowsTurnPagesFromOneToEighty() {
		launch(1);
		click(R.id.nextpage);
		assertPage(2);
		click(R.id.prepage);
		assertPage(1);
		click(R.id.prepage);
		assertPage(1);
		assertEquals("已经到第一页了", ShadowToast.getTextOfLatestToast());
		launch(80);
		click(R.id.nextpage);
		assertPage(80);
		assertEquals("已经到最后一页了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void zoomControlsZoomInAndBackOut() throws Exception {
		launch(1);
		zoom(1);
		settle();
		assertEquals(1.9, zoom(), 0.02);
		zoom(0);
		settle();
		assertEquals(1.0, zoom(), 0.001);
	}

	@Test
	public void zoomSnapsToOneEndsAtItsTargetAndStopsAboveFive() throws Exception {
		launch(1);
		zoom(1);
		Thread.sleep(300);
		// Lets the timer tick once, then runs only the first posted step.
		looper.runOneTask();
		zoom(0); // at the first step of the zoom, below 1.9
		settle();
		assertEquals(1.0, zoom(), 0.001);
		zoom(1);
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 160, 200); // stops the zoom at once
		settle();
		assertEquals(1.9, zoom(), 0.02);
		zoom(1);
		settle();
		zoom(1);
		settle();
		// After two more zoom-ins the zoom is past its limit; a further press must leave it
		// exactly unchanged.
		float largest = zoom();
		zoom(1);
		settle();
		assertEquals(largest, zoom(), 0);
	}

	@Test
	public void dragMovesThePictureAndAFlingCarriesItOn() throws Exception {
		launch(1);
		zoom(1);
		settle();
		float left = window().left;
		drag(-16, 0, 10000);
		float dragged = window().left;
		// Dragging the finger left shows columns further right, so the window's left edge grows.
		assertTrue(dragged > left);
		settle();
		assertEquals(dragged, window().left, 0);
		drag(-16, 0, 30);
		float released = window().left;
		settle();
		float stopped = window().left;
		assertTrue(stopped > released);
		long t = SystemClock.uptimeMillis();
		touch(t, t, MotionEvent.ACTION_DOWN, 160, 200);
		touch(t, t + 100, MotionEvent.ACTION_UP, 160, 200); // a tap
		settle();
		assertEquals(stopped, window().left, 0);
	}

	@Test
	public void windowStaysInsideThePictureAndAFlingStopsAtTheEdge() throws Exception {
		launch(1);
		zoom(1);
		settle();
		drag(400, 600, 10000);
		assertEquals(0, window().left, 0.01);
		assertEquals(0, window().top, 0.01);
		drag(-400, -600, 10000);
		// The window is expected to end at the last pixel index, one short of the size.
		assertEquals(shown().getWidth() - 1, window().right, 0.01);
		assertEquals(shown().getHeight() - 1, window().bottom, 0.01);
		settle();
		drag(100, 0, 30);
		Thread.sleep(400);
		looper.idle();
		assertEquals(0, window().left, 0.01);
		// Nothing is queued 300 ms after the window hit the edge, so the fling ended there instead
		// of running on.
		Thread.sleep(300);
		assertTrue(looper.isIdle());
	}

	@Test
	public void setWallSetsTheShownPictureAsWallpaper() {
		launch(1);
		click(R.id.SetWall);
		assertTrue(shown().sameAs(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(
				WallpaperManager.FLAG_SYSTEM)));
		assertEquals("设置壁纸成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveWritesThePageToTheSdCard() throws Exception {
		launch(2);
		menu(MainActivity.ITEM0);
		// Robolectric's external storage directory; the activity is expected to write into its
		// BinLang folder.
		File file = new File(Environment.getExternalStorageDirectory(), "BinLang/2.jpg");
		// The path is relative to the working directory, so the test must run from the module
		// root.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/Img/2.jpg").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals("已将文件写入到" + file + "上", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageWithoutPictureCanBeNeitherSetNorSaved() {
		// Pages run from 1 to 80, so page 81 has no picture.
		launch(81);
		click(R.id.SetWall);
		assertEquals("对不起,图片未能找到", ShadowToast.getTextOfLatestToast());
		menu(MainActivity.ITEM0);
		assertEquals("写入文件失败！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * java.util.Timer names its threads Timer- followed by a number; the count shows whether
	 * destroying the activity cancelled its timer.
	 */
	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	@Test
	public void exitAsksFinishesAndStopsTheTimer() throws Exception {
		launch(1);
		menu(MainActivity.ITEM1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出吗?", shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		looper.idle();
		assertTrue(activity.isFinishing());
		long timers = timerThreads();
		controller.pause().stop().destroy();
		Thread.sleep(100);
		assertEquals(timers - 1, timerThreads());
	}

	@Test
	public void webViewActivityShowsLayoutImage() {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		// The classes of the root views are compared, since inflating again makes a new instance.
		ViewGroup content = web.findViewById(android.R.id.content);
		assertEquals(LayoutInflater.from(web).inflate(R.layout.image, content, false).getClass(),
				content.getChildAt(0).getClass());
	}

	@Test
	public void zoomBitmapByHKeepsTheAspectRatio() {
		// w is ignored: 100 * 500 / 200 gives width 250.
		Bitmap byHeight = ImageUtil.zoomBitmapByH(Bitmap.createBitmap(100, 200,
				Bitmap.Config.ARGB_8888), 0, 500);
		assertEquals(250, byHeight.getWidth());
		assertEquals(500, byHeight.getHeight());
	}
}
