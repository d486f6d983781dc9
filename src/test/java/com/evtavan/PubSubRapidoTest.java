/*
 * Drives the fast batch publisher and subscriber screens end to end through the MQTT broker at
 * Pantalla.urlBroker(), then checks the table, chart and text-file helpers on their own. The
 * screen tests work through Pantalla: they open SensorLab, store the broker settings, step from
 * screen to screen with abrirSiguiente, feed sensor readings and poll with esperar until a
 * condition holds. Results are read back from the payloads a separate Paho client receives, from
 * the widgets, from the saved file and from the static fields of AlmacenDatosPrincipalRAM. The
 * screens fill those static fields, and the rule test asserts on them directly.
 */
package com.evtavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.os.Looper;
import android.widget.EditText;

import com.evtavan.actividades_secundarias.ActividadConfiguracion;
import com.evtavan.actividades_secundarias.ActividadSensorLabPUB_FAST;
import com.evtavan.actividades_secundarias.ActividadSensorLabSUB_FAST;
import com.evtavan.componentes.GaugeSimple;
import com.evtavan.componentes.Graficador;
import com.evtavan.componentes.Tabla;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;
import com.evtavan.datos.DatosTXT;
import com.github.mikephil.charting.data.Entry;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 7, 8 and 10: the fast (batch) publisher and subscriber through mosquitto, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class PubSubRapidoTest extends ConBroker {

    @Test
    public void publicadorRapidoEnviaUnLoteAlPasarElIntervalo() throws Exception {
        Sensor acelerometro = Pantalla.tener(Sensor.TYPE_ACCELEROMETER);
        String topico = "sensorlab/rapido";
        List<String> publicados = new CopyOnWriteArrayList<>();
        // A second client subscribed to the same topic collects each payload the publisher sends,
        // so the batch can be parsed below; the finally block disconnects it even when an
        // assertion fails.
        MqttClient escucha = Pantalla.escuchar(topico, publicados);
        try {
            Activity sensorLab = Pantalla.abrirSensorLab();
            Pantalla.guardarAjustes(sensorLab, Pantalla.urlBroker(), "alumno", "clave", topico, true);
            Pantalla.clic(Pantalla.botones(sensorLab).get(0));
            Activity configuracion = Pantalla.abrirSiguiente(sensorLab);
            List<EditText> campos = Pantalla.buscar(configuracion.getWindow().getDecorView(), EditText.class);
            assertTrue("the period is editable at high frequency", campos.get(0).isEnabled());
            // The 200 ms period reappears in the batch as "periodo" and as the 0.2 s steps between
            // sample times.
            campos.get(0).setText("200");
            campos.get(2).setText("1");
            Pantalla.clic(configuracion.findViewById(ActividadConfiguracion.ID_A));
            Pantalla.clic(Pantalla.boton(configuracion, "ENTER"));
            Activity pub = Pantalla.abrirSiguiente(configuracion);
            // Only this option, followed by ENTER, is expected to open the fast publisher rather
            // than another screen.
            assertEquals(ActividadSensorLabPUB_FAST.class, pub.getClass());

            Pantalla.clic(Pantalla.boton(pub, "CONNECT"));
            // START is pressed only after the shared conectado flag turns true, so the batch has a
            // live connection to go out on.
            Pantalla.esperar("the connection", 10000, () -> AlmacenDatosPrincipalRAM.conectado);
            Pantalla.clic(Pantalla.boton(pub, "START"));
            Pantalla.medir(acelerometro, 1, 0, 0);
            Tabla tabla = Pantalla.primera(pub, Tabla.class);
            // The time column shows 0.2 once the first 200 ms sample of this run is taken.
            Pantalla.esperar("a first row", 5000, () -> Pantalla.textos(tabla).contains("0.2"));
            // STOP and START again while the worker sleeps: the new run goes on alone, from empty.
            Pantalla.clic(Pantalla.boton(pub, "STOP"));
            Pantalla.clic(Pantalla.boton(pub, "START"));
            long inicio = System.currentTimeMillis();
            Pantalla.medir(acelerometro, 3, 4, 0);
            Pantalla.esperar("two rows", 5000, () -> Pantalla.textos(tabla).contains("0.4"));
            Pantalla.medir(acelerometro, 6, 8, 0);
            Pantalla.esperar("the batch", 5000, () -> !publicados.isEmpty());
            // Six periods end 1200 ms after the restart; inicio is read a little after START, so
            // 1100 leaves slack for that gap.
            assertTrue("six periods of 200 ms", System.currentTimeMillis() - inicio >= 1100);
            // Another half second without a second message shows that the run sends a single
            // batch.
            Pantalla.pasar(500);
            assertEquals("one batch", 1, publicados.size());
            assertFalse("the sensor is let go", Pantalla.escuchando((SensorEventListener) pub));

            JSONObject paquete = new JSONObject(publicados.get(0));
            // Besides the samples, the batch carries the range, the unit and the period, with
            // "final" left at 0.
            assertEquals(-20, paquete.getInt("minimo"));
            assertEquals(20, paquete.getInt("maximo"));
            assertEquals("a (m/s\u00B2)", paquete.getString("unidad"));
            assertEquals(200, paquete.getInt("periodo"));
            assertEquals(1, paquete.getInt("modo_agrupado"));
            assertEquals(0, paquete.getInt("final"));
            JSONArray lote = paquete.getJSONArray("lote");
            assertEquals(6, lote.length());
            StringBuilder archivo = new StringBuilder();
            for (int i = 0; i < lote.length(); i++) {
                JSONObject muestra = lote.getJSONObject(i);
                // Sample i is stamped (i+1) × 0.2 s, so the six samples run from 0.2 to 1.2.
                assertEquals((i + 1) * 0.2, muestra.getDouble("t"), 1e-6);
                // Builds the expected file: two decimals, a point as separator, three tabs and
                // CRLF per sample.
                archivo.append(String.format(Locale.ROOT, "%.2f\t\t\t%.2f\r\n", muestra.getDouble("t"), muestra.getDouble("v")));
            }
            // Values are vector lengths that hold until the next reading: (3,4,0) gives 5 for the
            // first samples and (6,8,0) gives 10 for the last. The first run's (1,0,0) never shows
            // up, so the restarted run began empty.
            assertEquals(5.0, lote.getJSONObject(0).getDouble("v"), 0);
            assertEquals(10.0, lote.getJSONObject(5).getDouble("v"), 0);
            assertTrue(Pantalla.textos(tabla).contains("1.2"));

            Pantalla.clic(Pantalla.boton(pub, "SAVE"));
            assertEquals(archivo.toString(), Pantalla.leerGuardado(pub));
        } finally {
            escucha.disconnect();
        }
    }

    @Test
    public void suscriptorRapidoAbiertoTrasElLoteLoMuestraYGuarda() throws Exception {
        String topico = "sensorlab/lote";
        // The message is retained, so the broker hands it to the subscriber when it subscribes
        // later, after the batch was sent.
        Pantalla.publicarRetenido(topico, "{\"maximo\":20,\"minimo\":-20,\"unidad\":\"a\",\"periodo\":100,\"n_datos_grafica\":10,"
                + "\"lote\":[{\"t\":0.1,\"v\":5},{\"t\":0.2,\"v\":7.5},{\"t\":0.3,\"v\":10}],"
                + "\"modo_agrupado\":1,\"iniciar\":0,\"final\":0}");

        Activity sensorLab = Pantalla.abrirSensorLab();
        Pantalla.guardarAjustes(sensorLab, Pantalla.urlBroker(), "alumno", "clave", topico, true);
        Pantalla.clic(Pantalla.botones(sensorLab).get(1));
        Activity sub = Pantalla.abrirSiguiente(sensorLab);
        assertEquals(ActividadSensorLabSUB_FAST.class, sub.getClass());

        // An enabled GRAPH button is the sign that the batch has been loaded.
        Pantalla.esperar("GRAPH", 10000, () -> Pantalla.boton(sub, "GRAPH").isEnabled());
        List<String> tabla = Pantalla.textos(Pantalla.primera(sub, Tabla.class));
        assertTrue(tabla.toString(), tabla.containsAll(List.of("0.1", "5.0", "0.2", "7.5", "0.3", "10.0")));
        // The gauge shows the last sample of the batch, 10.
        assertEquals(10f, Pantalla.primera(sub, GaugeSimple.class).getMedida(), 0f);
        Pantalla.clic(Pantalla.boton(sub, "GRAPH"));
        // The chart gets one entry for each of the three samples.
        assertEquals(3, Pantalla.primera(sub, Graficador.class).getData().getEntryCount());
        Pantalla.clic(Pantalla.boton(sub, "SAVE"));
        assertEquals("0.10\t\t\t5.00\r\n0.20\t\t\t7.50\r\n0.30\t\t\t10.00\r\n", Pantalla.leerGuardado(sub));

        // A batch that asks for a reset: the screen clears and loads it.
        Pantalla.publicarRetenido(topico, "{\"maximo\":20,\"minimo\":-20,\"unidad\":\"a\",\"periodo\":100,\"n_datos_grafica\":10,"
                + "\"inicio\":1,\"lote\":[{\"t\":0.1,\"v\":8}],\"modo_agrupado\":1,\"iniciar\":0,\"final\":0}");
        // 8.0 must be present and 7.5 absent; the second condition proves the table was cleared,
        // not appended to.
        Pantalla.esperar("the new batch alone", 5000, () -> {
            List<String> filas = Pantalla.textos(Pantalla.primera(sub, Tabla.class));
            return filas.contains("8.0") && !filas.contains("7.5");
        });
    }

    /**
     * Not JSON, or a key missing before the batch: nothing is loaded. Only the first batch is loaded,
     * until a message sets "inicio" to 1. A missing "unidad" keeps the unit.
     */
    @Test
    public void suscriptorRapidoCargaSoloLotesCompletosYElPrimero() throws Exception {
        // Settings go straight into the mqtt_settings preferences, so the activity can be built
        // without the SensorLab screens.
        RuntimeEnvironment.getApplication().getSharedPreferences("mqtt_settings", Context.MODE_PRIVATE).edit()
                .putString("brokerUrl", Pantalla.urlBroker()).putString("topic", "sensorlab/reglas").commit();
        ActividadSensorLabSUB_FAST sub = Robolectric.buildActivity(ActividadSensorLabSUB_FAST.class).setup().get();
        // Every key except "unidad" and "lote", which each message below adds as it needs.
        String claves = "\"maximo\":20,\"minimo\":-20,\"periodo\":100,\"n_datos_grafica\":10,\"iniciar\":0,\"final\":0";
        // A known unit is set first, so a message without "unidad" can be shown to keep it.
        AlmacenDatosPrincipalRAM.unidad = "lx";

        cargar(sub, "no es json");
        // "periodo", "iniciar" and "final" are missing, so even this valid batch is ignored.
        cargar(sub, "{\"maximo\":20,\"minimo\":-20,\"n_datos_grafica\":10,\"lote\":[{\"t\":0.1,\"v\":1}]}");
        assertTrue(AlmacenDatosPrincipalRAM.datos.isEmpty());

        cargar(sub, "{" + claves + ",\"lote\":[{\"t\":0.1,\"v\":1},{\"t\":0.2,\"v\":2}]}");
        assertEquals(2, AlmacenDatosPrincipalRAM.datos.size());
        assertEquals("lx", AlmacenDatosPrincipalRAM.unidad);
        // Second batch without "inicio": its sample is not added (still 2 entries, last y 2.0),
        // yet its unit "g" replaces "lx".
        cargar(sub, "{" + claves + ",\"unidad\":\"g\",\"lote\":[{\"t\":0.3,\"v\":3}]}");
        assertEquals(2, AlmacenDatosPrincipalRAM.datos.size());
        assertEquals("2.0", ultimo());
        assertEquals("g", AlmacenDatosPrincipalRAM.unidad);

        // "inicio":1 clears the old entries: one entry remains, y 7.0.
        cargar(sub, "{" + claves + ",\"inicio\":1,\"lote\":[{\"t\":0.1,\"v\":7}]}");
        assertEquals(1, AlmacenDatosPrincipalRAM.datos.size());
        assertEquals("7.0", ultimo());
    }

    /**
     * Runs the message through the parser, then runs the tasks queued on the main looper, so
     * anything convertirStringJson posts there takes effect before the next assertion.
     */
    private static void cargar(ActividadSensorLabSUB_FAST sub, String mensaje) {
        sub.convertirStringJson(mensaje);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the last element of datos to Entry and gives its y as text, e.g. Entry(0.2f, 2) gives
     * "2.0".
     */
    private static String ultimo() {
        return String.valueOf(((Entry) AlmacenDatosPrincipalRAM.datos.get(AlmacenDatosPrincipalRAM.datos.size() - 1)).getY());
    }

    /** A new table starts with its header; a clear removes every row and the header comes again. */
    @Test
    public void tablaEmpiezaConCabeceraYBorrarLaVacia() {
        Tabla tabla = new Tabla(RuntimeEnvironment.getApplication());
        tabla.enviarDatos("1", "a");
        tabla.enviarDatos("2", "b");
        assertEquals(List.of("x", "y", "1", "a", "2", "b"), Pantalla.textos(tabla));
        tabla.borrar();
        tabla.enviarDatos("3", "c");
        assertEquals(List.of("x", "y", "3", "c"), Pantalla.textos(tabla));
    }

    /** The chart holds the new data when setDatos returns, before it moves its window. */
    @Test
    public void graficadorTomaLosDatosAntesDeMoverLaVentana() {
        Graficador graficador = new Graficador(RuntimeEnvironment.getApplication());
        graficador.setDatos(new ArrayList<>(List.of(new Entry(0.1f, 1), new Entry(0.2f, 2))));
        assertEquals(2, graficador.getData().getEntryCount());
    }

    /** Two decimals with a point whatever the locale, three tabs, CRLF; no folder, no file and a toast that says so. */
    @Test
    public void datosTxtEscribeDosDecimalesConPuntoYSinCarpetaNada() throws Exception {
        Activity actividad = Robolectric.buildActivity(Activity.class).setup().get();
        DatosTXT datos = new DatosTXT(actividad);
        // 0.125 is expected as "0.12": the tie goes to the even digit, not up. 1000.5 is expected
        // as "1000.50", with no grouping separator.
        datos.llenarDatos(0.125, -3.14159);
        datos.llenarDatos(12, 1000.5);

        datos.guardar(actividad);
        // With no evtavan/sensor_lab folder the save fails with a toast and does not create the
        // folder.
        assertEquals("The data could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(actividad.getExternalFilesDir(null), "evtavan/sensor_lab").exists());

        new File(actividad.getExternalFilesDir(null), "evtavan/sensor_lab").mkdirs();
        Locale antes = Locale.getDefault();
        // Germany's locale writes decimals with a comma, so points in the file prove the format
        // ignores the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            datos.guardar(actividad);
        } finally {
            Locale.setDefault(antes);
        }
        assertEquals("0.12\t\t\t-3.14\r\n12.00\t\t\t1000.50\r\n", Pantalla.leerGuardado(actividad));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The data was saved in the folder:"));
    }
}
