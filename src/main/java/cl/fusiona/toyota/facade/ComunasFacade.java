/*
 * Holds one process-wide list of Comuna objects in a static Vector that any caller can read,
 * replace, append to or empty.
 */
package cl.fusiona.toyota.facade;

import cl.fusiona.toyota.objects.Comuna;

import java.util.Vector;

public class ComunasFacade {

	
	private static Vector<Comuna> arrayComunas = new Vector<Comuna>();

	public static Vector<Comuna> getArrayComunas() {
		return arrayComunas;
	}

	/**
	 * A null argument is replaced by a new empty Vector, so getArrayComunas never returns null.
	 */
	public static void setArrayComunas(Vector<Comuna> arrayComunas) {
		if (arrayComunas != null) {
			ComunasFacade.arrayComunas = arrayComunas;
		}
		else{
			ComunasFacade.arrayComunas = new Vector<Comuna>();
		}
	}
	
	public static void addArrayComunas(Comuna item){
		ComunasFacade.arrayComunas.addElement(item);
	}
	
	public static void clearData(){
		ComunasFacade.arrayComunas.clear();
	}
	
}
