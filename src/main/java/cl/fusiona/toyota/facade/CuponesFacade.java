/*
 * Shares one static Vector of Cupon objects across the process, which callers can swap, extend or
 * empty.
 */
package cl.fusiona.toyota.facade;

import cl.fusiona.toyota.objects.Cupon;

import java.util.Vector;

public class CuponesFacade {

	
	private static Vector<Cupon> arrayCupones = new Vector<Cupon>();

	public static Vector<Cupon> getArrayCupones() {
		return arrayCupones;
	}

	/**
	 * A null argument yields a new empty Vector, so the getter always returns a usable list.
	 */
	public static void setArrayCupones(
			Vector<Cupon> arrayCupones) {
		if (arrayCupones != null) {
			CuponesFacade.arrayCupones = arrayCupones;
		}
		else{
			CuponesFacade.arrayCupones = new Vector<Cupon>();
		}
	}
	
	public static void addArrayCupones(Cupon item){
		CuponesFacade.arrayCupones.addElement(item);
	}
	
	public static void clearData(){
		CuponesFacade.arrayCupones.clear();
	}
	
}
