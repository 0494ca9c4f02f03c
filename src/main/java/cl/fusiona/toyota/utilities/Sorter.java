/*
 * Sorts vectors of dealers by distance and of regions and communes by numeric id, each with an
 * in-place bubble sort, then passes the sorted vector to a matching de-duplication step that
 * returns a new vector. The sort methods store the vector they receive in a static field and sort
 * through it, so the caller's vector ends up reordered while the returned vector is a separate
 * list with duplicates removed. De-duplication keeps the first element for each id and drops null
 * entries. A string version of the de-duplication can also be called on its own.
 */
package cl.fusiona.toyota.utilities;

import android.util.Log;

import cl.fusiona.toyota.objects.Comuna;
import cl.fusiona.toyota.objects.Concesionario;
import cl.fusiona.toyota.objects.Region;

import java.util.Vector;

/**
 * Esta clase ordena los arreglos de Concesionarios de menor a mayor distancia Ademas, elimina los
 * elementos duplicados.
 */
public class Sorter {

    /**
     * Holds the vector last passed to ordenar, not a copy, and each call replaces it; the same
     * pattern holds for the two fields below.
     */
    private static Vector<Concesionario> array;
    private static Vector<Comuna> arrayComuna;
    private static Vector<Region> arrayRegion;

    /**
     * Ordena el arreglo de Concesionarios por distancia, de menor a mayor. También elimina los
     * elementos duplicados en el arreglo.
     *
     * @param arrayConcesionario el arreglo de concesionarios a ordenar.
     */
    public static Vector<Concesionario> ordenar(Vector<Concesionario> arrayConcesionario) {

        // The caller's vector is sorted in place through this reference, so the caller sees the
        // new order even before the duplicates are removed.
        array = arrayConcesionario;
        Vector<Concesionario> arrayConcesionario_new;

        if (array != null) {
            int size = array.size();

            // Bubble pass: k walks from the end down to i, carrying the smallest remaining
            // distance leftwards, so after pass i the first i positions hold the i smallest in
            // final order. Only a strict less-than swaps, so equal distances keep their relative
            // order.
            for (int i = 1; i < size; i++) {
                for (int k = size - 1; k >= i; k--) {
                    double a = 0;
                    double b = 0;
                    String str_a = array.elementAt(k).getDistancia();
                    // Distances come as strings with a separate unit, so both sides are parsed
                    // again on every comparison.
                    String str_b = array.elementAt(k - 1).getDistancia();

                    // Una distancia nula o no numerica cuenta como 0; los Km se comparan en metros
                    if (str_a != null) {
                        try {
                            // Example: "1.5" with unit "Km" gives 1500 and "800" with any other
                            // unit gives 800, so the 800 m dealer moves ahead. The unit check is
                            // case-sensitive, so "km" is treated as meters.
                            a = Double.valueOf(array.elementAt(k).getDistancia()) * ("Km".equals(array.elementAt(k).getUnidadDistancia()) ? 1000 : 1);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (str_b != null) {
                        try {
                            b = Double.valueOf(array.elementAt(k - 1).getDistancia()) * ("Km".equals(array.elementAt(k - 1).getUnidadDistancia()) ? 1000 : 1);
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (a < b) {
                        // Swaps positions k-1 and k with Vector calls. Traced on [X, Y] with k =
                        // 1: removing k gives [X], inserting element k-1 at k gives [X, X],
                        // removing k-1 gives [X], and inserting the saved Y at k-1 gives [Y, X].
                        Concesionario aux = array.elementAt(k);
                        array.removeElementAt(k);
                        array.insertElementAt(array.elementAt(k - 1), k);
                        array.removeElementAt(k - 1);
                        array.insertElementAt(aux, k - 1);
                    }
                }
            }
            Log.d("Sorter", "Quedo ordenado");

            // De-duplication runs after sorting, so for a repeated dealer id the copy with the
            // smallest distance is the one kept.
            arrayConcesionario_new = eliminarDupli(array);

            return arrayConcesionario_new;
        }

        // A null input skips both steps and yields null rather than an empty vector.
        return null;
    }

    /**
     * Ordena el arreglo de Regiones por id, de menor a mayor. También elimina los
     * elementos duplicados en el arreglo.
     *
     * @param arrayReg el arreglo de regiones a ordenar.
     */
    public static Vector<Region> ordenarRegiones(Vector<Region> arrayReg) {

        arrayRegion = arrayReg;

        // The argument must be non-null; unlike ordenar, there is no null check here, so a null
        // vector raises NullPointerException.
        int size = arrayRegion.size();

        for (int i = 1; i < size; i++) {
            for (int k = size - 1; k >= i; k--) {
                int a = 0;
                int b = 0;
                // Ids compare as integers, so id 10 sorts after 9. The same bubble pass and
                // four-step swap as in ordenar follow.
                a = Integer.valueOf(arrayRegion.elementAt(k).getIdRegion());
                b = Integer.valueOf(arrayRegion.elementAt(k - 1).getIdRegion());

                if (a < b) {
                    Region aux = arrayRegion.elementAt(k);
                    arrayRegion.removeElementAt(k);
                    arrayRegion.insertElementAt(arrayRegion.elementAt(k - 1), k);
                    arrayRegion.removeElementAt(k - 1);
                    arrayRegion.insertElementAt(aux, k - 1);
                }
            }
        }
        Log.d("Sorter", "Quedo ordenado");

        Vector<Region> arrayRegion_new = eliminarRegionesDupli(arrayRegion);

        return arrayRegion_new;
    }

    /**
     * Ordena el arreglo de Comunas por id, de menor a mayor. También elimina los
     * elementos duplicados en el arreglo.
     *
     * @param arrayCom el arreglo de comunas a ordenar.
     */
    public static Vector<Comuna> ordenarComunas(Vector<Comuna> arrayCom) {

        // Same steps as ordenarRegiones, keyed on the commune id. The caller's vector is sorted in
        // place, and its reference is kept in arrayComuna.
        arrayComuna = arrayCom;

        int size = arrayComuna.size();

        for (int i = 1; i < size; i++) {
            for (int k = size - 1; k >= i; k--) {
                int a = 0;
                int b = 0;
                a = Integer.valueOf(arrayComuna.elementAt(k).getIdComuna());
                b = Integer.valueOf(arrayComuna.elementAt(k - 1).getIdComuna());

                if (a < b) {
                    Comuna aux = arrayComuna.elementAt(k);
                    arrayComuna.removeElementAt(k);
                    arrayComuna.insertElementAt(arrayComuna.elementAt(k - 1), k);
                    arrayComuna.removeElementAt(k - 1);
                    arrayComuna.insertElementAt(aux, k - 1);
                }
            }
        }
        Log.d("Sorter", "Quedo ordenado");

        Vector<Comuna> arrayComuna_new = eliminarComunasDupli(arrayComuna);

        return arrayComuna_new;
    }

    /**
     * Elimina los elementos duplicados en un arreglo de Concesionarios.
     *
     * @param arrayConcesionario el arreglo de Concesionarios a revisar.
     */
    public static Vector<Concesionario> eliminarDupli(Vector<Concesionario> arrayConcesionario) {
        Vector<Concesionario> array = arrayConcesionario;
        Vector<Concesionario> vector = new Vector<Concesionario>();
        // Copies the elements into an array so duplicates can be blanked to null without shifting
        // indices during the scan.
        Concesionario[] arrayE = new Concesionario[arrayConcesionario.size()];

        for (int i = 0; i < array.size(); i++) {
            arrayE[i] = array.elementAt(i);
        }

        // For each element still present, every later element with an equal id is set to null, so
        // only the first occurrence of each id survives. Slots already nulled are skipped as
        // anchors. The scan is quadratic in the vector size.
        for (int i = 0; i < arrayE.length; i++) {
            Concesionario b1 = null;
            if (arrayE[i] != null) {
                b1 = arrayE[i];
            }

            if (b1 != null) {
                for (int j = i + 1; j < arrayE.length; j++) {
                    Concesionario b2 = arrayE[j];
                    if (b2 != null) {
                        // Ids are compared with equals, so the id of the earlier dealer must be
                        // non-null.
                        if (b1.getIdConcesionario().equals(b2.getIdConcesionario())) {
                            arrayE[j] = null;
                        }
                    }
                }
            }
        }

        // Rebuilds the result from the non-null slots in their original order, so null entries in
        // the input are dropped too. Example: ids [3, 5, 3] give [3, 5].
        for (int i = 0; i < arrayE.length; i++) {
            if (arrayE[i] != null) {
                vector.addElement(arrayE[i]);
            }
        }

        return vector;
    }

    /**
     * Elimina los elementos duplicados en un arreglo de Regiones.
     *
     * @param arrayRegiones el arreglo de Regiones a revisar.
     */
    private static Vector<Region> eliminarRegionesDupli(Vector<Region> arrayRegiones) {
        // Same first-occurrence de-duplication as eliminarDupli, keyed on the region id; being
        // private, it is reached only through ordenarRegiones.
        Vector<Region> array = arrayRegiones;
        Vector<Region> vector = new Vector<Region>();
        Region[] arrayE = new Region[arrayRegiones.size()];

        for (int i = 0; i < array.size(); i++) {
            arrayE[i] = array.elementAt(i);
        }

        for (int i = 0; i < arrayE.length; i++) {
            Region b1 = null;
            if (arrayE[i] != null) {
                b1 = arrayE[i];
            }

            if (b1 != null) {
                for (int j = i + 1; j < arrayE.length; j++) {
                    Region b2 = arrayE[j];
                    if (b2 != null) {
                        if (b1.getIdRegion().equals(b2.getIdRegion())) {
                            arrayE[j] = null;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < arrayE.length; i++) {
            if (arrayE[i] != null) {
                vector.addElement(arrayE[i]);
            }
        }

        return vector;
    }

    /**
     * Elimina los elementos duplicados en un arreglo de Comunas.
     *
     * @param arrayComunas el arreglo de Comunas a revisar.
     */
    private static Vector<Comuna> eliminarComunasDupli(Vector<Comuna> arrayComunas) {
        // Same first-occurrence de-duplication as eliminarDupli, keyed on the commune id and
        // reached only through ordenarComunas.
        Vector<Comuna> array = arrayComunas;
        Vector<Comuna> vector = new Vector<Comuna>();
        Comuna[] arrayE = new Comuna[arrayComunas.size()];

        for (int i = 0; i < array.size(); i++) {
            arrayE[i] = array.elementAt(i);
        }

        for (int i = 0; i < arrayE.length; i++) {
            Comuna b1 = null;
            if (arrayE[i] != null) {
                b1 = arrayE[i];
            }

            if (b1 != null) {
                for (int j = i + 1; j < arrayE.length; j++) {
                    Comuna b2 = arrayE[j];
                    if (b2 != null) {
                        if (b1.getIdComuna().equals(b2.getIdComuna())) {
                            arrayE[j] = null;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < arrayE.length; i++) {
            if (arrayE[i] != null) {
                vector.addElement(arrayE[i]);
            }
        }

        return vector;
    }

    /**
     * Elimina los elementos duplicados en un arreglo de Strings.
     *
     * @param arrayString el arreglo de Strings a revisar.
     */
    public static Vector<String> eliminarDuplicatedString(Vector<String> arrayString) {
        Vector<String> array = arrayString;
        Vector<String> vector = new Vector<String>();
        // Same scheme applied to the strings themselves: equal strings collapse to the first,
        // matching is case-sensitive, and null entries vanish. Example: ["a", "b", "a", null]
        // gives ["a", "b"].
        String[] arrayE = new String[arrayString.size()];

        for (int i = 0; i < array.size(); i++) {
            arrayE[i] = array.elementAt(i);
        }

        for (int i = 0; i < arrayE.length; i++) {
            String b1 = null;
            if (arrayE[i] != null) {
                b1 = arrayE[i];
            }

            if (b1 != null) {
                for (int j = i + 1; j < arrayE.length; j++) {
                    String b2 = arrayE[j];
                    if (b2 != null) {
                        if (b1.equals(b2)) {
                            arrayE[j] = null;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < arrayE.length; i++) {
            if (arrayE[i] != null) {
                vector.addElement(arrayE[i]);
            }
        }

        return vector;
    }

}
