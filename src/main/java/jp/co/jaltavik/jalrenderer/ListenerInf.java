package jp.co.jaltavik.jalrenderer;

import java.util.EventListener;

/**
 *
 * Touched point LatLng and current screenPoint's LatLng
 * Airplane animation end id back
 *
 */
public interface ListenerInf extends EventListener{
	/**
	 * Implemented by the caller and attached through JALRenderer.setListener.
	 */
	public void SpecifiedCoordinate(float point_x,float point_y,float cood_lat,float cood_lng,int touchAction);
	public void airplaneAnimEnd(int id);
	public void OpeningAnimEnd();
}
