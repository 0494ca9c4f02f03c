/*
 * Keeps one static flag for whether data was loaded; it starts false and clearObserver resets it.
 */
package cl.fusiona.toyota.facade;

public class LoadObserver {

	private static boolean dataWasLoaded=false;
	
	public static boolean wasLoadedData() {
		return dataWasLoaded;
	}
	
	public static void setDataWasLoaded(boolean dataWasLoaded) {
		LoadObserver.dataWasLoaded = dataWasLoaded;
	}
	
	public static void clearObserver() {
		LoadObserver.dataWasLoaded = false;
	}
	
}
