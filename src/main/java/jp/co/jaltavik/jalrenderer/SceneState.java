/*
 * Holds view state shared between GlSurfaceMain touch handling and GlRenderer. moveXflg and
 * moveYflg are changed under mvLock, and pinch handling keeps scale between MINI_SCALE_FACTOR and
 * MAX_SCALE_FACTOR.
 */
package jp.co.jaltavik.jalrenderer;

class SceneState {
	public static final float MINI_VERTICAL_DEGREE = -60.0f;
	public static final float MAX_VERTICAL_DEGREE = 70.0f;
	public static final float MAX_SCALE_FACTOR = 4.2f;
	public static final float MINI_SCALE_FACTOR = 1.2f;
	public static final float MINI_SCALE_FACTOR_TOMOVE = 1.8f;
	public static final float ATTENUATION_RATE = 0.87f;

	float scale = 4.00f;
	float lastScaleFactor = 4.0f;
	Object mvLock = new Object();
	Object scLock = new Object();
	float earthRote = 0.0f;
	float verticalRote = 0.0f;
	float dxSpeed = 0.0f;
	float dySpeed = 0.0f;
	boolean animFlg = false;
	boolean moveXflg = false;
	boolean moveYflg = false;

}
