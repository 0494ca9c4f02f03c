package cl.fusiona.toyota.utilities;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebRequest {

    private static String Url_String = null;

    /**
     * Total attempts for one request: the first call plus its retries.
     */
    private static final int DEFAULT_NUMBER_INTENT = 3;

    public static final String ENCODING = "UTF-8";

    /**
     * WebRequest.<br/>
     * Funcion usada para llamar a un web service y escribir su respuesta en el stream dado
     *
     * @return  null
     * @throws Exception exception levantada en caso de error
     */
    public static String retrieveRequest(String url_String, FileOutputStream out) throws Exception {
        // The response is written into out, which is closed once fully read. The return value is
        // always null.
        return retrieveRequest(url_String, out, DEFAULT_NUMBER_INTENT);
    }

    /**
     * WebRequest.<br/>
     * Funcion usada para llamar a un web service y escribir su respuesta en el stream dado
     *
     * @return  null
     * @throws Exception exception levantada en caso de error
     */
    private static String retrieveRequest(String url_String, FileOutputStream out, int number_intent) throws Exception {

        try {

            /**
             * Url en esta forma especifica un string, espera un Url para trabajar
             */
            Url_String = url_String;

            // Abre una conexion a la url usada para conectarse al webService
            HttpURLConnection conn = (HttpURLConnection) new URL("" + url_String).openConnection();

            /*
             * Pide su respuesta en si, en caso de respuesta distinta a la
             * esperada se reintenta mientras queden intentos
             */
            conn.getResponseCode();
            // Any status other than 200 retries with a new connection while attempts remain. With
            // 3, calls run with 3, 2 and 1, and the call with 1 reads whatever came back. For a
            // status of 400 or above getInputStream then throws, and the exception reaches the
            // caller.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK && number_intent > 1) {
                // Se vuelve a intentar
                conn.disconnect();
                return retrieveRequest(url_String, out, number_intent - 1);
            }

            InputStream in = null;
            try {
                in = conn.getInputStream();
                byte[] buf = new byte[128];
                int numread = 0;

                // Lee los datos entregados por el webservice
                while ((numread = in.read(buf)) > 0) {
                    out.write(buf, 0, numread);
                }

                // Un error al cerrar los streams se ignora
                try {
                    in.close();
                    out.close();
                } catch (IOException e) {
                }
            } finally {
                // Close the input and error streams
                if (in != null) {
                    in.close();
                }
                if (conn.getErrorStream() != null) {
                    conn.getErrorStream().close();
                }
            }

            return null;

        } catch (Exception ex) {
            throw ex;
        }
    }
}
