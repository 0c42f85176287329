/*
 * Turns touch input into the rotation and zoom state that a GlRenderer keeps in its SceneState, on
 * a translucent GL surface layered above other surfaces. A one-finger drag stores per-move speeds
 * in dxSpeed and dySpeed, scaled by the current zoom. While the finger is down, it pauses any
 * running fly animation under mvLock. A short tap also reports the world point. A two-finger pinch
 * goes to a ScaleGestureDetector that steps scale up or down in fixed increments, and while
 * renderer.opmFlg is set all input is ignored.
 */
package jp.co.jaltavik.jalrenderer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;

import java.util.Date;

public class GlSurfaceMain extends GLSurfaceView implements OnTouchListener{

	/**
	 * Scale change per pinch event, regardless of how far the fingers moved.
	 */
	private final float scale_speed=0.03f;
	public GlRenderer renderer;
	private ScaleGestureDetector sc_gestureDetector;

	private long startTime, endTime;
	private float currentY, lastTouchY;

	private float startX, startY;
	private float moveX, moveY;
	
	/**
	 * Set after a pinch event so the first single-finger move afterwards only re-anchors the drag.
	 * Without it, the jump to the remaining finger would turn into speed.
	 */
	private boolean pointTwoFlg=false;
	
	public GlSurfaceMain(Context context, AttributeSet _attr) {
		super(context, _attr);

		renderer = new GlRenderer(context);
		
		//RGBA 8888, 16-bit depth, no stencil
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);


		// setEGLConfigChooser has to come before setRenderer; GLSurfaceView throws if the order is
		// reversed.
		setRenderer(renderer);

		SurfaceHolder sholder = getHolder();

		//半透明にする
		sholder.setFormat (PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);//Make SufaceView always in front
		setOnTouchListener(this);
		sc_gestureDetector = new ScaleGestureDetector(context,new GlAppScaleGestureListener());
		
	}

	private class GlAppScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			if(renderer.opmFlg)return true;
			
			// Spreading the fingers lowers scale and pinching raises it, and only the direction of
			// change against the last factor counts. For example, with scale 4.0, a factor of 1.05
			// after 1.02 gives 4.0 − 0.03 = 3.97.
			if(detector.getScaleFactor() > renderer.scnsta.lastScaleFactor)renderer.scnsta.scale += -scale_speed;
			else if(detector.getScaleFactor() < renderer.scnsta.lastScaleFactor)renderer.scnsta.scale += scale_speed;
			
			renderer.scnsta.lastScaleFactor = detector.getScaleFactor();
			
			if(renderer.scnsta.scale > SceneState.MAX_SCALE_FACTOR)renderer.scnsta.scale=SceneState.MAX_SCALE_FACTOR;
			else if(renderer.scnsta.scale < SceneState.MINI_SCALE_FACTOR)renderer.scnsta.scale=SceneState.MINI_SCALE_FACTOR;
			
			return super.onScale(detector);
		}
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(renderer.opmFlg)return true;

		if(event.getPointerCount()==1){
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				startTime = new Date().getTime();
				lastTouchY = event.getY();

				renderer.scnsta.dxSpeed=0;
				renderer.scnsta.dySpeed=0;
				startX = event.getX();
				startY = event.getY();

				// Stop fly
				synchronized (renderer.scnsta.mvLock) {
					if (renderer.scnsta.animFlg) {
						renderer.scnsta.moveXflg = false;
						renderer.scnsta.moveYflg = false;
					}
				}
				
				//Get LatLng
				renderer.getWorldPointonTouch(event.getX(), event.getY(),
						event.getAction());

				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:

				endTime = new Date().getTime();
				currentY = event.getY();

				// A tap is an up within the tap timeout and at most 10 px of vertical travel. Only
				// a tap reports the world point for the up event; a cancel only restarts flying.
				if(event.getAction() == MotionEvent.ACTION_UP
						&& ((endTime - startTime) <= ViewConfiguration.getTapTimeout())
						&& (Math.abs(currentY - lastTouchY) <= 10)){
					//Get LatLng
					renderer.getWorldPointonTouch(event.getX(), event.getY(),
							event.getAction());
				}

				// Restart flying
				synchronized (renderer.scnsta.mvLock) {
					if (renderer.scnsta.animFlg) {
						renderer.scnsta.moveXflg = true;
						renderer.scnsta.moveYflg = true;
					}
				}

				break;

			case MotionEvent.ACTION_MOVE:

				if(pointTwoFlg){
					//ignore first one speed value after pointCount == 2
					renderer.scnsta.dxSpeed=0;
					renderer.scnsta.dySpeed=0;
					startX = event.getX();
					startY = event.getY();

					synchronized (renderer.scnsta.mvLock) {
						if (renderer.scnsta.animFlg) {
							renderer.scnsta.moveXflg = false;
							renderer.scnsta.moveYflg = false;
						}
					}
					pointTwoFlg=false;
					break;
				}
				
				float sp=0.00f;

				if(renderer.scnsta.scale > 1.5){
						// At scale 4.0 a 16 px move gives dxSpeed 16/8 × 4.0/3.1999998 = 2.5,
						// while at scale 1.2 the same move gives 16/8 × 1.2/6.2 ≈ 0.39, so drags
						// turn faster at high scale.
						sp = renderer.scnsta.scale/3.1999998f;
				}else{
						sp = renderer.scnsta.scale/6.2f;
				}

				moveX = event.getX() - startX;
				renderer.scnsta.dxSpeed = (moveX/8)*sp;     //Save latest x speed
				startX = event.getX();
				moveY = event.getY() - startY;
				renderer.scnsta.dySpeed = (moveY/8)*sp;     //Save latest y speed
				startY = event.getY();
				break;

			default:
				break;
			}

		}else if(event.getPointerCount()==2){
			if(sc_gestureDetector.onTouchEvent(event)){
				pointTwoFlg=true;
			}
		}

		return true;
	}

}
