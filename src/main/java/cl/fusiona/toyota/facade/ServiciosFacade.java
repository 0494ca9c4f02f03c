/*
 * Holds one static Vector of Servicio objects shared by every caller in the process.
 */
package cl.fusiona.toyota.facade;

import cl.fusiona.toyota.objects.Servicio;

import java.util.Vector;

public class ServiciosFacade {

	
	private static Vector<Servicio> arrayServicios = new Vector<Servicio>();

	public static Vector<Servicio> getArrayServicios() {
		return arrayServicios;
	}

	/**
	 * A null argument installs an empty Vector in its place, so getArrayServicios never returns
	 * null.
	 */
	public static void setArrayServicios(Vector<Servicio> arrayServicios) {
		if (arrayServicios != null) {
			ServiciosFacade.arrayServicios = arrayServicios;
		}
		else{
			ServiciosFacade.arrayServicios = new Vector<Servicio>();
		}
	}
	
	public static void addArrayServicios(Servicio item){
		ServiciosFacade.arrayServicios.addElement(item);
	}
	
	/**
	 * Empties the current Vector in place, so references obtained earlier also see it empty.
	 */
	public static void clearData(){
		ServiciosFacade.arrayServicios.clear();
	}
	
}
