/*
 * Shows numbered JPEG assets one at a time as wallpaper candidates, with paging, panning, fling
 * and zoom. Each image is decoded downsampled, scaled to the screen and put into the custom view.
 * The visible part is a source rectangle around current_centerX/Y at current_scale, which a matrix
 * maps onto the view's bounds. Touch drags, the zoom buttons and the timer-driven Animation
 * callback all change that shared centre and scale, and each ends in updateDisplay. The menu and
 * back key offer saving the asset file to external storage and a confirmed exit.
 */
package com.brirovio.betelnutwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.brirovio.dongmankatongwallpaper.R;
import com.brirovio.utils.FileUtils;
import com.brirovio.widget.AndroidBigImageView;
import com.brirovio.zoom.Animation;
import com.brirovio.zoom.AnimationCallBack;
import com.brirovio.zoom.SizeCallBack;
import com.util.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;

public class MainActivity extends Activity {
	/**
	 * Filled in onCreate and read by setNewDrawable to size each image to the screen.
	 */
	public static DisplayMetrics displayMetrics;
	// 初始显示第一张
	public static int num_Img = 1;

	public static final int ITEM0 = Menu.FIRST;
	public static final int ITEM1 = Menu.FIRST + 1;

	/**
	 * Zoom in multiplies the scale by MAGNIFY_SCALE and zoom out divides by it, never going below
	 * INITIAL_SCALE.
	 */
	private static final float INITIAL_SCALE = 1.0F;
	private static final float MAGNIFY_SCALE = 1.9F;
	/**
	 * Part of the bitmap to show, in image pixels.
	 */
	private RectF sourceRect;
	/**
	 * View bounds, set only by sizeCallback.
	 */
	private RectF destinationRect;
	private Matrix matrix;
	private ImageView nextPage;
	private ImageView prePage;
	private Button SetWall;
	private Bitmap bm = null;

	/**
	 * Placeholder sizes until setNewDrawable stores the real bitmap size.
	 */
	private int imageSizeX = 2047;
	private int imageSizeY = 2047;
	private float current_scale = INITIAL_SCALE;
	private int current_centerX = imageSizeX / 2;
	private int current_centerY = imageSizeY / 2;
	private Animation animation;

	private long downTime;
	private Timer timer;

	/**
	 * Counts touch samples since ACTION_DOWN; index 0 of each array holds the latest position and
	 * index 1 the one before.
	 */
	private int moveHistorySize;
	private float[] lastTwoXMoves = new float[2];
	private float[] lastTwoYMoves = new float[2];

	/**
	 * Created with the activity, on the main thread, and passed to both the animation and the
	 * view.
	 */
	private Handler handle = new Handler();
	AndroidBigImageView androidBigImageView;
	ZoomControls zoomControls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		BindComponent();

		sourceRect = new RectF();
		destinationRect = new RectF();
		matrix = new Matrix();

		timer = new Timer();

		animation = new Animation(handle, current_centerX, current_centerY,
				current_scale);
		zoomControls.setOnZoomInClickListener(zoomInListener);
		zoomControls.setOnZoomOutClickListener(zoomOutListener);
		androidBigImageView.setHandle(handle);
		androidBigImageView.setCallBack(sizeCallback);
		// The animation is halted before the timer starts running it every 30 ms after a 200 ms
		// delay.
		animation.stopProcess();
		animation.setCallBack(animationCallBack);
		timer.scheduleAtFixedRate(animation, 200, 30);

		androidBigImageView.setOnTouchListener(touchListener);

		// Must run last, because showImg uses the animation and matrix created above.
		BindEvent();
	}

	public void BindComponent() {
		androidBigImageView = findViewById(R.id.imageView1);
		nextPage = findViewById(R.id.nextpage);
		prePage = findViewById(R.id.prepage);
		SetWall = findViewById(R.id.SetWall);

		zoomControls = findViewById(R.id.zoomControls1);
	}

	public void BindEvent() {
		showImg(num_Img);
		//上一页
		prePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page 1 is the lower bound.
				if (num_Img == 1) {
					Toast.makeText(MainActivity.this, "已经到第一页了",
							Toast.LENGTH_SHORT).show();
				} else {
					num_Img--;
					showImg(num_Img);
				}

			}
		 
		});
		//下一页
		nextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The upper bound is the shared maximum in ActivityUtils.
				if (num_Img == ActivityUtils.LocalImg_MaxNum) {
					Toast.makeText(MainActivity.this, "已经到最后一页了",
							Toast.LENGTH_SHORT).show();
				} else {
					num_Img++;
					showImg(num_Img);
				}
			}
		}
		);
		/**
		 * 设置壁纸的点击事件
		 */
		SetWall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (bm != null) {
					try {
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(MainActivity.this);
						// 获取壁纸的高度
						int h = wallpaperManager.getDesiredMinimumHeight();
						// When the desired height is above 600, bm is replaced by a copy rescaled
						// by ImageUtil for height h. A second tap starts again from that copy.
						if (h > 600) {
							bm = ImageUtil.zoomBitmapByH(bm, 0, h);
							wallpaperManager.setBitmap(bm);
						} else {
							// 动态设置壁纸
							wallpaperManager.suggestDesiredDimensions(
									bm.getWidth(), bm.getHeight());
							wallpaperManager.setBitmap(bm);
						}
						Toast.makeText(MainActivity.this, "设置壁纸成功！",
								Toast.LENGTH_SHORT).show();

					} catch (Exception e) {
						Toast.makeText(MainActivity.this, "壁纸设置失败",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				} else {
					Toast.makeText(MainActivity.this, "对不起,图片未能找到",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 显示某张图片
	 * 
	 * @param num_Img
	 */
	public void showImg(int num_Img) {
		// Page 3 loads "Img/3.jpg". On a failed load bm becomes null, the view keeps the old
		// picture, and the wallpaper button reports that the image was not found.
		bm = getImg(MainActivity.this, num_Img + ".jpg");
		if (bm != null) {
			setNewDrawable(bm);
		}
	}

	/**
	 * Decodes in two passes. The first reads only the bounds. The second decodes with a sample
	 * size of outHeight/300, truncated. For example, a height of 1280 gives 4, and a height of 250
	 * gives 0, which is raised to 1. Each pass opens its own stream because the first one is
	 * consumed. If the first pass fails, the height stays non-positive and the sample size becomes
	 * 1.
	 */
	public static Bitmap getImg(Context context, String imgName) {
		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = context.getAssets().open("Img/" + imgName.toString())) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		options.inJustDecodeBounds = false;
		int sampleSize = (int) (options.outHeight / (float) 300);
		if (sampleSize <= 0)
			sampleSize = 1;
		options.inSampleSize = sampleSize;
		try (InputStream in = context.getAssets().open("Img/" + imgName.toString())) {
			bm = BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 设置显图片
	 * 
	 * @param b
	 */
	public void setNewDrawable(Bitmap b) {
		/** 设置图片缩放 */
		bm = ImageUtil.zoomBitmap(b, displayMetrics.widthPixels + 60,
				displayMetrics.heightPixels);
		android.view.animation.Animation ani = null;
		// Math.random() is below 1, so random is in 0..3 and picks one of the four entry
		// animations.
		int random = (int) (Math.random() * 4);
		System.out.println("+++++++++" + random);
		switch (random) {
		case 0:
			ani = AnimationUtils.loadAnimation(this, R.anim.scalestyle);
			androidBigImageView.startAnimation(ani);
			break;
		case 1:
			ani = AnimationUtils.loadAnimation(this, R.anim.hyperspace_out);
			androidBigImageView.startAnimation(ani);
			break;
		case 2:
			ani = AnimationUtils.loadAnimation(this, R.anim.rotate);
			androidBigImageView.startAnimation(ani);
			break;
		case 3:
			ani = AnimationUtils.loadAnimation(this, R.anim.push_down_in);
			androidBigImageView.startAnimation(ani);
			break;
		default:
			ani = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
			androidBigImageView.startAnimation(ani);
			break;
		}

		androidBigImageView.setImageBitmap(bm);
		// Filtering smooths the bitmap when the matrix scales it.
		androidBigImageView.getDrawable().setFilterBitmap(true);
		// A new image always starts unzoomed and centred.
		current_scale = INITIAL_SCALE;
		imageSizeX = bm.getWidth();
		imageSizeY = bm.getHeight();
		current_centerX = imageSizeX / 2;
		current_centerY = imageSizeY / 2;
		// Zero motion, so no earlier fling carries over to the new image.
		animation.setInfo(0, 0, current_centerX, current_centerY);
		animation.setScaleInfo(current_scale, current_scale);
		updateDisplay();
	}

	/**
	 * Called after every change of centre, scale or view size.
	 */
	private void updateDisplay() {
		calculateSourceRect(current_centerX, current_centerY, current_scale);
		matrix.setRectToRect(sourceRect, destinationRect, Matrix.ScaleToFit.FILL);
		androidBigImageView.setImageMatrix(matrix);
	}

	/**
	 * Computes half-extents that match the view's aspect ratio, then clamps the centre so the
	 * rectangle stays inside the image. For a 1140x1920 image at scale 1 in a 1080x1920 view: ySub
	 * = 960 and xSub = 960*1080/1920 = 540. The compound *= truncates back to int.
	 */
	private void calculateSourceRect(int centerX, int centerY, float scale) {
		int xSubValue;
		int ySubValue;

		if (destinationRect.bottom >= destinationRect.right) {
			ySubValue = (int) ((imageSizeY / 2) / scale);
			xSubValue = ySubValue;
			xSubValue *= (float) androidBigImageView.getWidth()
					/ androidBigImageView.getHeight();
		} else {
			xSubValue = (int) ((imageSizeX / 2) / scale);
			ySubValue = xSubValue;
			ySubValue *= (float) androidBigImageView.getHeight()
					/ androidBigImageView.getWidth();
		}

		// Hitting an edge stops the animation. For example, centre 300 with xSub 540 becomes 540.
		if (centerX - xSubValue < 0) {
			animation.stopProcess();
			centerX = xSubValue;
		}
		if (centerY - ySubValue < 0) {
			animation.stopProcess();
			centerY = ySubValue;
		}

		if (centerX + xSubValue >= imageSizeX) {
			animation.stopProcess();
			centerX = imageSizeX - xSubValue - 1;
		}
		if (centerY + ySubValue >= imageSizeY) {
			animation.stopProcess();
			centerY = imageSizeY - ySubValue - 1;
		}

		// The clamped centre is written back, so later drags and animation ticks start from a
		// valid position.
		current_centerX = centerX;
		current_centerY = centerY;

		sourceRect.set(centerX - xSubValue, centerY - ySubValue, centerX
				+ xSubValue, centerY + ySubValue);
	}

	private SizeCallBack sizeCallback = new SizeCallBack() {
		public void onSizeChanged(int w, int h) {
			// The whole view is the destination, and the matrix uses FILL.
			destinationRect.set(0, 0, w, h);
			updateDisplay();
		}
	};

	private AnimationCallBack animationCallBack = new AnimationCallBack() {
		// Adopts the animation's centre and scale for the next frame.
		public void onTimer(int centerX, int centerY, float scale) {
			current_centerX = centerX;
			current_centerY = centerY;
			current_scale = scale;
			updateDisplay();
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				moveHistorySize++;
				lastTwoXMoves[1] = lastTwoXMoves[0];
				lastTwoXMoves[0] = event.getX();
				lastTwoYMoves[1] = lastTwoYMoves[0];
				lastTwoYMoves[0] = event.getY();
				// The first move after DOWN already has two samples, because DOWN stored its
				// position at index 0.
				if (moveHistorySize >= 2) {
					// Converts the finger's step from view pixels to image pixels: step *
					// (imageSizeX/scale) / viewWidth. A 54 px leftward step with image width 1140,
					// view width 1080 and scale 1 moves the centre 57 px right, so the content
					// follows the finger.
					current_centerX += (int) ((lastTwoXMoves[1] - lastTwoXMoves[0])
							* (imageSizeX / current_scale) / androidBigImageView
							.getWidth());
					current_centerY += (int) ((lastTwoYMoves[1] - lastTwoYMoves[0])
							* (imageSizeY / current_scale) / androidBigImageView
							.getHeight());
					updateDisplay();
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Touching stops any running fling and restarts the sample count and timing.
				animation.stopProcess();
				lastTwoXMoves[0] = event.getX();
				lastTwoYMoves[0] = event.getY();
				downTime = event.getEventTime();
				moveHistorySize = 1;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// The time check keeps the division below from being by zero.
				if (moveHistorySize >= 2 && event.getEventTime() != downTime) {
					float xMove = (lastTwoXMoves[1] - lastTwoXMoves[0])
							* (imageSizeX / current_scale)
							/ androidBigImageView.getWidth();
					float yMove = (lastTwoYMoves[1] - lastTwoYMoves[0])
							* (imageSizeY / current_scale)
							/ androidBigImageView.getHeight();
					// Uses only the last step, divided by the time since DOWN, then scaled to 30
					// ms, the timer's period. For example, 57 px over 190 ms gives 0.3*30 = 9.
					xMove = xMove / (event.getEventTime() - downTime);
					yMove = yMove / (event.getEventTime() - downTime);
					xMove *= 30;
					yMove *= 30;
					animation.setInfo(xMove, yMove, current_centerX,
							current_centerY);
				}
			}
			// Consuming DOWN is what makes the view deliver the following MOVE and UP events.
			return true;
		}
	};

	private View.OnClickListener zoomInListener = new View.OnClickListener() {
		public void onClick(View v) {
			animation.stopProcess();
			// Zooming in is allowed only up to 5, so the largest target is 5*1.9 = 9.5.
			if (current_scale <= 5) {
				animation.setScaleInfo(current_scale, current_scale
						* MAGNIFY_SCALE);
			}
		}
	};

	private View.OnClickListener zoomOutListener = new View.OnClickListener() {
		public void onClick(View v) {
			animation.stopProcess();
			// Below 1.9 the scale snaps back to 1.0; at 1.0 nothing happens.
			if (current_scale >= MAGNIFY_SCALE) {
				animation.setScaleInfo(current_scale, current_scale
						/ MAGNIFY_SCALE);
			} else if (current_scale > INITIAL_SCALE) {
				animation.setScaleInfo(current_scale, INITIAL_SCALE);
			}
		}
	};
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, ITEM0, 1, "保存到sd卡");
		menu.add(0, ITEM1, 2, "我要退出");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM0:
			writeSdcard();
			break;
		case ITEM1:
			ShowMessageDialog();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 当图片显示的时候 选择保存则把图片保存到sd卡上
	 */
	public void writeSdcard() {
		// Copies the original asset of the current page, not the scaled bitmap shown.
		String filename = num_Img + ".jpg";
		try {
			FileUtils fileutils = new FileUtils();
			InputStream in = this.getResources().getAssets()
					.open("Img/" + filename);
			File f = fileutils.write2SDFromInput("BinLang", filename, in);
			// A null file ends in the catch below and reports failure.
			if (f.exists()) {
				Toast.makeText(this, "已将文件写入到" + f + "上", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "写入文件失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Only the positive button finishes the activity; dismissing the dialog keeps it open.
	 */
	protected void ShowMessageDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定要退出吗?");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});

		builder.create().show();
	}
 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ShowMessageDialog();
			// Returning true stops the default back handling, so exit always goes through the
			// dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops the animation task from running after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}

}
