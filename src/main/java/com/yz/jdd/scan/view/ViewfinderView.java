/*
 * Draws the scanning overlay on top of the camera preview. It first darkens everything outside the
 * framing rectangle that CameraManager supplies. It then draws either a result bitmap or the white
 * frame, its corner brackets, a moving laser line, hint text and candidate result points. Points
 * queued by addPossibleResultPoint are drawn full size on the next draw and half-faded on the draw
 * after. Each animated draw schedules a repaint of only the frame area, so the animation loops
 * until a result bitmap is shown; clearResultBitmap restarts it.
 */
package com.yz.jdd.scan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.beikehaodian.smartshop.R;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

import camera.CameraManager;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View {

	private static float density;// 像素密度
	private Paint paint;
	private Bitmap resultBitmap;// 结果图片
	private final int maskColor;
	private final int resultMaskColor;
	/**
	 * Length of each corner bracket arm in pixels: 20dp, e.g. 60 px at density 3.
	 */
	private int cornerLength;// 四个边角对应的长度
	/**
	 * Current laser y position in pixels, moved down 5 px on each animated draw.
	 */
	private int laserY;// 中间控制线的位置
	private final int pointColor;
	private Collection<ResultPoint> possiblePoints;
	private Collection<ResultPoint> fadingPoints;

	/**
	 * Guards the one-time seeding of laserY from frame.top on the first draw that has a frame, so
	 * later draws keep the animation position.
	 */
	boolean initialized;
	private int frameBottom;
	String hintText; // 描述文字

	public ViewfinderView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		// 初始化 画笔
		paint = new Paint();
		maskColor = Color.parseColor("#60000000");
		resultMaskColor = Color.parseColor("#b0000000");
		pointColor = Color.parseColor("#c0ffff00");
		possiblePoints = new HashSet<ResultPoint>(5);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// 中间的扫描框，由CameraManager提供
		Rect frame = CameraManager.get().getFramingRect();
		// Until CameraManager supplies a frame, nothing is drawn at all, not even the mask.
		if (frame == null) {
			return;
		}

		// 初始化中间线滑动的最上边和最下边
		if (!initialized) {
			initialized = true;
			laserY = frame.top;
			frameBottom = frame.bottom;
		}
		// 获取屏幕的宽和高
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// setColor also replaces the alpha, which clears the 0x40 alpha left on the shared paint
		// by the previous frame's hint text.
		paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);

		// 画出扫描框外面的阴影部分，共四个部分，扫描框的上面到屏幕上面，扫描框的下面到屏幕下面
		// 扫描框的左边面到屏幕左边，扫描框的右边到屏幕右边
		canvas.drawRect(0, 0, width, frame.top, paint);
		// The +1 on the right and bottom keeps the frame's edge pixels unmasked. With left 100 and
		// right 300, columns 100 through 300 inclusive stay clear.
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(0xFF);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {
			// 画扫描框的四条边
			paint.setColor(Color.WHITE);
			canvas.drawLine(frame.left, frame.top, frame.right, frame.top, paint);// 上边
			canvas.drawLine(frame.left, frame.top, frame.left, frame.bottom, paint);// 左边
			canvas.drawLine(frame.left, frame.bottom, frame.right, frame.bottom,
					paint);// 下边
			canvas.drawLine(frame.right, frame.top, frame.right, frame.bottom,
					paint); // 右边

			// 画扫描框四个角
			canvas.drawRect(frame.left - 10, frame.top - 10, frame.left + cornerLength, frame.top, paint);// 左上角横线
			canvas.drawRect(frame.left - 10, frame.top - 10, frame.left, frame.top + cornerLength, paint);// 左上角竖线

			canvas.drawRect(frame.right - cornerLength, frame.top - 10, frame.right + 10, frame.top, paint);// 右上角横线
			canvas.drawRect(frame.right, frame.top - 10, frame.right + 10, frame.top + cornerLength, paint); // 右上角竖线

			canvas.drawRect(frame.left - 10, frame.bottom, frame.left + cornerLength, frame.bottom + 10, paint);// 左下角横线
			canvas.drawRect(frame.left - 10, frame.bottom - cornerLength, frame.left, frame.bottom + 10, paint); // 左下角竖线

			canvas.drawRect(frame.right - cornerLength, frame.bottom, frame.right + 10, frame.bottom + 10, paint);// 右下角横线
			canvas.drawRect(frame.right, frame.bottom - cornerLength, frame.right + 10, frame.bottom + 10, paint); // 右下角竖线

			// 画扫描线，在扫描框中不断重复
			laserY = 5 + laserY;
			if (laserY >= frame.bottom) {
				laserY = frame.top;
			}
			canvas.drawRect(frame.left + 5, laserY - 1, frame.right - 5, laserY + 1, paint);

			// 画扫描框下面的描述文字
			paint.setColor(0xd7d2e4);
			paint.setTextSize(16 * density);
			paint.setAlpha(0x40);
			paint.setTypeface(Typeface.create("System", Typeface.NORMAL));
			Rect bounds = new Rect();
			// A null or empty hint is replaced by the default resource string. The replacement is
			// stored, so later draws reuse it until setText changes it.
			if (TextUtils.isEmpty(hintText)) {
				hintText = getContext().getString(R.string.scan_text);
			}
			paint.getTextBounds(hintText, 0, hintText.length(), bounds);
			// The x position centers the measured text width. The baseline sits 25dp below the
			// frame, e.g. 75 px at density 3.
			canvas.drawText(hintText, (width - bounds.width()) / 2, frame.bottom + 25 * density, paint);

			// Each draw rotates the point sets. Newly queued points are drawn opaque at radius 6
			// and become fadingPoints. The previous fadingPoints are drawn at half alpha and
			// radius 3, then dropped.
			Collection<ResultPoint> currentPossible = possiblePoints;
			Collection<ResultPoint> currentLast = fadingPoints;
			if (currentPossible.isEmpty()) {
				// When nothing new was queued, fadingPoints is cleared, but the previous set held
				// in currentLast is still drawn this one last time.
				fadingPoints = null;
			} else {
				possiblePoints = new HashSet<ResultPoint>(5);
				fadingPoints = currentPossible;
				paint.setAlpha(0xFF);
				paint.setColor(pointColor);
				for (ResultPoint point : currentPossible) {
					// Point coordinates are offset by the frame's top-left corner, so they are
					// taken as relative to the frame.
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(0x7F);
				paint.setColor(pointColor);
				for (ResultPoint point : currentLast) {
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
				}
			}

			// 只刷新扫描框的内容，其他地方不刷新
			postInvalidateDelayed(10, frame.left, frame.top, frame.right, frame.bottom);

		}
	}

	/**
	 * 描述文字
	 */
	public void setText(String text) {
		// postInvalidate may be called from any thread. A null or empty text brings back the
		// default hint on the next draw.
		hintText = text;
		postInvalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		// Queued until the next animated draw picks the set up and replaces it with a fresh one.
		possiblePoints.add(point);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		// A plain invalidate is needed because the result-bitmap branch schedules no repaint, so
		// this restarts the animation loop.
		invalidate();
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		// Constructor used when the view is inflated from XML; it does the same setup as the
		// Context-only one.
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20 * density);
		paint = new Paint();
		maskColor = Color.parseColor("#60000000");
		resultMaskColor = Color.parseColor("#b0000000");
		pointColor = Color.parseColor("#c0ffff00");
		possiblePoints = new HashSet<ResultPoint>(5);
	}
}
