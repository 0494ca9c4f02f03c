/*
 * Stores the process-wide Region list in a static Vector; getArrayRegiones returns the live
 * Vector, not a copy.
 */
package cl.fusiona.toyota.facade;

import cl.fusiona.toyota.objects.Region;

import java.util.Vector;

public class RegionesFacade {

	
	private static Vector<Region> arrayRegiones = new Vector<Region>();

	public static Vector<Region> getArrayRegiones() {
		return arrayRegiones;
	}

	/**
	 * Null is replaced by a new empty Vector, so the shared list is never null.
	 */
	public static void setArrayRegiones(
			Vector<Region> arrayRegiones) {
		if (arrayRegiones != null) {
			RegionesFacade.arrayRegiones = arrayRegiones;
		}
		else{
			RegionesFacade.arrayRegiones = new Vector<Region>();
		}
	}
	
	public static void addArrayRegiones(Region item){
		RegionesFacade.arrayRegiones.addElement(item);
	}
	
	public static void clearData(){
		RegionesFacade.arrayRegiones.clear();
	}
	
}
