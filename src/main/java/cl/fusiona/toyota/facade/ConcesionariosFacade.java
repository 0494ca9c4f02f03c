/*
 * Keeps a single static Vector of Concesionario objects shared by the whole process; the getter
 * hands out that same Vector, so changes made through it or through add and clear are seen by
 * every caller.
 */
package cl.fusiona.toyota.facade;

import cl.fusiona.toyota.objects.Concesionario;

import java.util.Vector;

public class ConcesionariosFacade {

	
	private static Vector<Concesionario> arrayConcesionarios = new Vector<Concesionario>();

	public static Vector<Concesionario> getArrayConcesionarios() {
		return arrayConcesionarios;
	}

	/**
	 * Passing null installs a fresh empty Vector instead, keeping the shared list non-null.
	 */
	public static void setArrayConcesionarios(
			Vector<Concesionario> arrayConcesionarios) {
		if (arrayConcesionarios != null) {
			ConcesionariosFacade.arrayConcesionarios = arrayConcesionarios;
		}
		else{
			ConcesionariosFacade.arrayConcesionarios = new Vector<Concesionario>();
		}
	}
	
	public static void addArrayConcesionarios(Concesionario item){
		ConcesionariosFacade.arrayConcesionarios.addElement(item);
	}
	
	public static void clearData(){
		ConcesionariosFacade.arrayConcesionarios.clear();
	}
	
}
