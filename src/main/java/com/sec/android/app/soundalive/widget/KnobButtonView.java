/*
 * Draws a rotary knob with nine step marks 30 degrees apart, covering knob angles 0 to 240, and
 * lets touch drags or mouse-wheel scrolls move it between those steps. Touch and scroll input
 * become a knob angle in turnTo, which stores it in angle and posts two main-looper messages: one
 * tells the KnobListener the state and angle, the other repaints. The large oval is drawn at angle
 * at once. The filled small oval follows targetAngle, which the repaint handler moves one step
 * every 16 ms until it catches up. Knob angle 0 sits at screen angle 150 degrees and 240 at 30
 * degrees, with y pointing down, leaving a gap below the center.
 */
package com.sec.android.app.soundalive.widget;

import android.view.View;
import android.view.MotionEvent;
import android.os.Message;
import android.os.Looper;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.sec.android.app.soundalive.R;
import com.sec.android.app.soundalive.tracking.DisplayInfo;

import java.util.ArrayList;

public class KnobButtonView extends ImageView
{
  float lastTouchX;
  float lastTouchY;
  Context context;
  KnobListener listener;
  Handler notifyHandler;
  Handler repaintHandler;
  private boolean enabled = true;
  boolean touchEnabled = true;
  /**
   * Touch angles and drawn points are centered on half of these resource sizes, not on the
   * measured view size.
   */
  private final int width = this.getResources().getDimensionPixelSize(R.dimen.knob_btn_width);
  private final int height = this.getResources().getDimensionPixelSize(R.dimen.knob_btn_height);
  private float largeOvalSize = this.getResources().getDimensionPixelSize(R.dimen.shape_big_oval_size);
  private float largeOvalDisplacement = this.getResources().getDimensionPixelSize(R.dimen.shape_big_oval_radius);
  private float smallOvalSize = this.getResources().getDimensionPixelSize(R.dimen.shape_small_oval_size);
  private float smallOvalDisplacement = this.getResources().getDimensionPixelSize(R.dimen.shape_line_oval_size);
  private float lineOvalRadius = this.getResources().getDimensionPixelSize(R.dimen.shape_line_oval_radius);
  float scaleK = 2.0F;
  float scaleL = 3.0F;
  float scaleM = 4.0F;
  float scaleN = 6.0F;
  float scaleO = 8.5F;
  float scaleP = 7.0F;
  float scaleQ = 8.0F;
  float scaleR = 12.0F;
  float scaleS = 17.0F;
  float scaleT = this.scaleM;
  /**
   * angle is the selected knob angle in degrees; targetAngle trails it in 30 degree steps during
   * the repaint animation and decides which step mark is filled.
   */
  float angle = 0.0F;
  float targetAngle = 0.0F;
  float pendingAngle = 0.0F;
  private Paint bigPaint = null;
  private Paint smallPaint = null;
  /**
   * Sent as message.what with each notification; nothing in this class changes it from 0.
   */
  int state = 0;
  float downX = 0.0F;
  float downY = 0.0F;
  boolean dragging = false;
  float lastAngle = 0.0F;
  /**
   * Index into knobPoints of the filled step mark, set to targetAngle / 30.
   */
  int segmentIndex = 0;
  private Point[] knobPoints = null;
  ArrayList pointList = null;
  
  public KnobButtonView(Context context)
  {
    super(context);
    this.init(context);
  }
  
  public KnobButtonView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.init(context);
  }
  
  public KnobButtonView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    this.init(context);
  }
  
  /** Angle in degrees (0..360) of the given point, measured around the view's center. */
  private float computeAngle(float x, float y)
  {
    // Shifting to the center makes 0 degrees point right, and since y grows downward, angles grow
    // clockwise.
    x -= this.width * 0.5F;
    y -= this.height * 0.5F;
    float hypotenuse = (float)Math.sqrt(x * x + y * y);
    // 57.29578 converts radians to degrees. Dividing both arguments by the hypotenuse leaves
    // atan2's result unchanged, but at the exact center the hypotenuse is 0 and the result is NaN,
    // which turnTo rounds to step 0.
    float degrees = (float)Math.atan2(y / hypotenuse, x / hypotenuse) * 57.29578F;
    // atan2 gives -180..180, so adding 360 maps it to 0..360; straight up, -90, becomes 270.
    if (degrees < 0.0F) {
      degrees += 360.0F;
    }
    return degrees;
  }
  
  /** Point at the given distance from the view's center, with the angle offset by 210 degrees. */
  private Point pointOnCircle(float degrees, double distance)
  {
    Point localPoint = new Point();
    double cx = this.width * 0.5F;
    double cy = this.height * 0.5F;
    // Subtracting 210 undoes the offset turnTo adds, so knob angle 0 lands at screen angle 150
    // (lower left) and 240 at 30 (lower right); 0.0174... is pi/180.
    double radians = (degrees - 210.0F) * 0.017453292519943295D;
    localPoint.x = ((int)(Math.cos(radians) * distance + cx));
    localPoint.y = ((int)(distance * Math.sin(radians) + cy));
    return localPoint;
  }
  
  private void notifyListener(int state, float angle)
  {
    Log.d("KnobButtonView", "notifyListener: " + angle);
    if (this.listener != null) {
      this.listener.onValueChanged(state, angle);
    }
  }
  
  private void drawLineOvals(Canvas canvas)
  {
    // One outlined mark per 30 degree step from 0 to 240, using the points precomputed in init.
    for (int i = 0; i < 9; i++)
    {
      Point point = this.knobPoints[i];
      canvas.drawCircle(point.x, point.y, this.smallOvalDisplacement * 0.5F, this.smallPaint);
    }
  }
  
  /** Moves the target angle one 30 degree step towards the current angle, if at least a step away. */
  final boolean stepTargetAngle()
  {
    boolean changed = false;
    float diff = Math.abs(this.angle - this.targetAngle);
    // Steps up when the target is below angle and down when above. A gap under 30 leaves it
    // unchanged and returns false, which ends the repaint loop; with angle 90 and target 0, three
    // calls give 30, 60, 90 and the fourth returns false.
    if (this.targetAngle <= this.angle) {
      if (diff >= 30.0F) {
        this.targetAngle += 30.0F;
      } else {
        return changed;
      }
    } else if (diff >= 30.0F) {
      this.targetAngle -= 30.0F;
    } else {
      return changed;
    }
    // The cast binds before the division, so this is integer division of the truncated angle.
    this.segmentIndex = ((int)this.targetAngle / 30);
    return true;
  }
  
  /** Whether the given angle differs enough from the current angle. */
  private boolean isBeyondThreshold(int newAngle)
  {
    int diff = (int)(newAngle - this.angle);
    if (diff < 0) {
      diff = Math.abs(diff);
    }
    if (diff >= 10) {
      return true;
    }
    return diff % 10 > 3;
  }
  
  void init(Context context)
  {
    this.context = context;
    setOnGenericMotionListener(new MotionListener(this));
    this.knobPoints = new Point[9];
    // Mark i sits at knob angle i * 30 on the circle of radius lineOvalRadius.
    for (int i = 0; i < 9; i++) {
      this.knobPoints[i] = pointOnCircle(i * 30.0F, this.lineOvalRadius);
    }
    Point point = DisplayInfo.getInstance(context).getScreenSize();
    // A screen with either dimension at most 1080 pixels gets the smaller set of scale values.
    if ((point.x <= 1080) || (point.y <= 1080))
    {
      this.scaleP = 3.0F;
      this.scaleQ = 4.0F;
      this.scaleR = 6.0F;
      this.scaleS = 11.0F;
      this.scaleK = 1.5F;
      this.scaleL = 2.3F;
      this.scaleM = 5.8F;
      this.scaleN = 6.0F;
      this.scaleO = 7.3F;
    }
    this.pointList = new ArrayList();
    // Both handlers run on the main looper, so listener calls and repaints happen later on the
    // main thread, not inside the input callback.
    this.notifyHandler = new NotifyHandler(this);
    this.repaintHandler = new RepaintHandler(this);
    this.bigPaint = new Paint();
    this.bigPaint.setColor(this.getResources().getColor(R.color.knob_btn_shape_big_oval_color));
    this.bigPaint.setAntiAlias(true);
    this.smallPaint = new Paint();
    this.smallPaint.setColor(this.getResources().getColor(R.color.knob_btn_shape_line_oval_color));
    // Step marks are outlined, while bigPaint fills both the large oval and the selected mark.
    this.smallPaint.setStyle(android.graphics.Paint.Style.STROKE);
    this.smallPaint.setStrokeWidth(2.0F);
    this.smallPaint.setAntiAlias(true);
    this.setOnTouchListener(new TouchListener(this));
  }
  
  public float getAngle()
  {
    return this.angle;
  }
  
  public boolean getEnabled()
  {
    return this.enabled;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    drawLineOvals(canvas);
    // The large oval jumps straight to angle, while the filled mark below follows segmentIndex,
    // which lags during the step animation.
    Point point = this.pointOnCircle(this.angle, this.largeOvalDisplacement);
    canvas.drawCircle(point.x, point.y, this.largeOvalSize * 0.5F, this.bigPaint);
    // Only the lower bound is clamped. knobPoints has nine entries, so segmentIndex must stay at
    // most 8, which holds for angles 0 up to 269.
    if (this.segmentIndex < 0) {
      this.segmentIndex = 0;
    }
    point = this.knobPoints[this.segmentIndex];
    canvas.drawCircle(point.x, point.y, this.smallOvalSize * 0.5F, this.bigPaint);
  }
  
  public void setAngle(float angle)
  {
    // Setting targetAngle as well skips the step animation, so the filled mark jumps with the
    // large oval. No listener is notified, and the knob is re-enabled with a color chosen from
    // touchEnabled alone.
    this.angle = angle;
    this.targetAngle = angle;
    this.segmentIndex = ((int)this.targetAngle / 30);
    this.enabled = true;
    if (!this.touchEnabled) {
      this.bigPaint.setColor(this.getResources().getColor(R.color.knob_btn_shape_oval_color_disabled));
    } else {
      this.bigPaint.setColor(this.getResources().getColor(R.color.knob_btn_shape_big_oval_color));
    }
    this.invalidate();
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    // The disabled color shows when either flag is off.
    if ((this.enabled) && (this.touchEnabled)) {
      this.bigPaint.setColor(this.getResources().getColor(R.color.knob_btn_shape_big_oval_color));
    } else {
      this.bigPaint.setColor(this.getResources().getColor(R.color.knob_btn_shape_oval_color_disabled));
    }
    this.invalidate();
  }
  
  public void setKnobListener(KnobListener listener)
  {
    this.listener = listener;
  }
  
  public void setTouchEnabled(boolean touchEnabled)
  {
    // Input listeners read this flag on every event, but the color changes only at the next
    // setAngle or setEnabled call.
    this.touchEnabled = touchEnabled;
  }

  /** Turns the knob to the touched step (0..240 degrees, every 30) and tells the listener. */
  final void turnTo(float touchAngle)
  {
    // Adding 210 moves the gap to the top of the range; a touch at screen angle 200 gives 50,
    // which rounds to step 60.
    float knobAngle = (touchAngle + 210.0F) % 360.0F;
    // Angles in the gap split at 300: straight below the center (90) gives 300 and snaps to 240,
    // while 100 gives 310 and snaps to 0.
    if (knobAngle > 240.0F) {
      knobAngle = knobAngle > 300.0F ? 0.0F : 240.0F;
    }
    int step = Math.round(knobAngle / 30.0F) * 30;
    // A drag that stays within one step sends nothing.
    if (step == (int) this.angle) {
      return;
    }
    this.angle = step;
    this.repaintHandler.sendEmptyMessage(0);
    // The listener receives angle as read when the message is handled, not necessarily this step.
    this.notifyHandler.sendEmptyMessage(this.state);
  }

  static class TouchListener implements OnTouchListener
  {
    private final KnobButtonView knob;

    TouchListener(KnobButtonView knob)
    {
      this.knob = knob;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      // Returning false lets the event go to other handlers while the knob is disabled.
      if (!knob.enabled || !knob.touchEnabled) {
        return false;
      }
      int action = event.getActionMasked();
      // UP and CANCEL clear dragging, which also releases the parent below.
      knob.dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
      if (knob.dragging) {
        knob.turnTo(knob.computeAngle(event.getX(), event.getY()));
      }
      // While dragging, the parent is asked not to intercept, so a scrolling container does not
      // take over the gesture.
      view.getParent().requestDisallowInterceptTouchEvent(knob.dragging);
      return true;
    }
  }

  /** A mouse wheel turns the knob a step. */
  static class MotionListener implements OnGenericMotionListener
  {
    private final KnobButtonView knob;

    MotionListener(KnobButtonView knob)
    {
      this.knob = knob;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event)
    {
      if (event.getAction() != MotionEvent.ACTION_SCROLL || !knob.enabled || !knob.touchEnabled) {
        return false;
      }
      // Scrolling up adds a step and scrolling down removes one; a step past 0 or 240 is dropped,
      // but the event is still consumed.
      float next = knob.angle + (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0 ? 30.0F : -30.0F);
      if (next >= 0.0F && next <= 240.0F) {
        // Adding 150 undoes turnTo's +210 modulo 360, so turnTo gets back next: 60 becomes 210,
        // then 420 mod 360 = 60.
        knob.turnTo((next + 150.0F) % 360.0F);
      }
      return true;
    }
  }

  /** Tells the listener the knob's state and angle. */
  static class NotifyHandler extends Handler
  {
    private final KnobButtonView knob;

    NotifyHandler(KnobButtonView knob)
    {
      super(Looper.getMainLooper());
      this.knob = knob;
    }

    @Override
    public void handleMessage(Message message)
    {
      // The current angle is read here, so each queued message reports the latest value.
      knob.notifyListener(message.what, knob.angle);
    }
  }

  /** Moves the drawn step toward the knob's angle, one step a frame. */
  static class RepaintHandler extends Handler
  {
    private final KnobButtonView knob;

    RepaintHandler(KnobButtonView knob)
    {
      super(Looper.getMainLooper());
      this.knob = knob;
    }

    @Override
    public void handleMessage(Message message)
    {
      // Invalidating before stepping means the last step is drawn by the message that then ends
      // the loop.
      knob.invalidate();
      if (knob.stepTargetAngle()) {
        // 16 ms is about one frame at 60 Hz. Each message that moves the target schedules the
        // next, and a turnTo during a running loop starts a second chain beside it.
        sendEmptyMessageDelayed(0, 16);
      }
    }
  }
}
