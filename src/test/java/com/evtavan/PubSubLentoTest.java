/*
 * Runs the MQTT settings dialog and the slow publisher and subscriber against a real mosquitto on
 * loopback. A separate Paho client owned by the test subscribes to the topic and collects every
 * payload, while retained messages give the subscriber a sample as soon as it subscribes. Light
 * readings are injected through Pantalla.medir, and because MQTT traffic runs on other threads,
 * waits poll the main looper in real time until a condition holds. The messages, tables, gauge and
 * saved files are compared against the same expected values, and a last test reaches the
 * publisher's private getStringJSON by reflection to check the range per sensor type.
 */
package com.evtavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.widget.EditText;

import com.evtavan.actividades_secundarias.ActividadConfiguracion;
import com.evtavan.actividades_secundarias.ActividadSensorLabPUB_SLOW;
import com.evtavan.actividades_secundarias.ActividadSensorLabSUB_SLOW;
import com.evtavan.componentes.GaugeSimple;
import com.evtavan.componentes.Graficador;
import com.evtavan.componentes.Tabla;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 4, 6, 9 and 11: the MQTT settings, and the slow publisher and subscriber through mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class PubSubLentoTest extends ConBroker {

    @Test
    public void ajustesGuardanLosCincoValoresYConUnCampoVacioNada() throws Exception {
        Activity sensorLab = Pantalla.abrirSensorLab();
        // Nothing saved yet: SUB opens without a broker address, and waits without spinning.
        Pantalla.clic(Pantalla.botones(sensorLab).get(1));
        assertEquals(ActividadSensorLabSUB_SLOW.class, Pantalla.abrirSiguiente(sensorLab).getClass());
        // Fewer than 50 log lines in 500 ms means under one per 10 ms on average, which a loop
        // with no delay would far exceed.
        Pantalla.pasar(500);
        assertTrue("polls at a period, not at 0 ms", ShadowLog.getLogsForTag("ContentValues").size() < 50);

        // The last argument true picks the high frequency mode.
        Pantalla.guardarAjustes(sensorLab, Pantalla.urlBroker(), "alumno", "clave", "sensorlab/ajustes", true);

        SharedPreferences ajustes = sensorLab.getSharedPreferences("mqtt_settings", Context.MODE_PRIVATE);
        assertEquals(Pantalla.urlBroker(), ajustes.getString("brokerUrl", null));
        assertEquals("alumno", ajustes.getString("username", null));
        assertEquals("clave", ajustes.getString("password", null));
        assertEquals("sensorlab/ajustes", ajustes.getString("topic", null));
        assertTrue(ajustes.getBoolean("altaFrecuencia", false));
        assertEquals("Configuración guardada", ShadowToast.getTextOfLatestToast());

        // A password of one space is refused like an empty field, and the stored values checked
        // below keep the first save's.
        Pantalla.guardarAjustes(sensorLab, "tcp://127.0.0.1:1", "otro", " ", "otro/topico", false);
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast());
        assertEquals(Pantalla.urlBroker(), ajustes.getString("brokerUrl", null));
        assertEquals("clave", ajustes.getString("password", null));
        assertTrue(ajustes.getBoolean("altaFrecuencia", false));
    }

    @Test
    public void publicadorLentoYSuscriptorLentoPorElBroker() throws Exception {
        Sensor luz = Pantalla.tener(Sensor.TYPE_LIGHT);
        String topico = "sensorlab/lento";
        // CopyOnWriteArrayList because the Paho callback adds from its own thread while the test
        // reads.
        List<String> publicados = new CopyOnWriteArrayList<>();
        MqttClient escucha = null;
        try {
            escucha = Pantalla.escuchar(topico, publicados);
            Activity sensorLab = Pantalla.abrirSensorLab();
            Pantalla.guardarAjustes(sensorLab, Pantalla.urlBroker(), "alumno", "clave", topico, false);

            Pantalla.clic(Pantalla.botones(sensorLab).get(0));
            Activity configuracion = Pantalla.abrirSiguiente(sensorLab);
            Pantalla.clic(configuracion.findViewById(ActividadConfiguracion.ID_L));
            // Field 2 is the interval; 2 seconds with the 500 ms period gives the run length
            // checked later.
            Pantalla.buscar(configuracion.getWindow().getDecorView(), EditText.class).get(2).setText("2");
            Pantalla.clic(Pantalla.boton(configuracion, "ENTER"));
            Activity pub = Pantalla.abrirSiguiente(configuracion);
            assertEquals(ActividadSensorLabPUB_SLOW.class, pub.getClass());

            Pantalla.clic(Pantalla.boton(pub, "CONNECT"));
            Pantalla.esperar("the publisher's connection", 10000, () -> AlmacenDatosPrincipalRAM.conectado);

            // The last sample of an earlier run, so that SUB_SLOW polls at its period from the start.
            Pantalla.publicarRetenido(topico, "{\"unidad\":\"lx\",\"tiempo\":1500,\"periodo\":500,"
                    + "\"n_datos_grafica\":10,\"valor\":1,\"minimo\":0,\"maximo\":100,\"iniciar\":0,\"final\":0}");
            // The retained message reaches the test's listener too, so it is counted and then
            // cleared before the run.
            Pantalla.esperar("the earlier sample", 5000, () -> publicados.size() == 1);
            publicados.clear();
            AlmacenDatosPrincipalRAM.conectado_PubSub = " ";
            Pantalla.clic(Pantalla.botones(sensorLab).get(1));
            Activity sub = Pantalla.abrirSiguiente(sensorLab);
            assertEquals(ActividadSensorLabSUB_SLOW.class, sub.getClass());
            Pantalla.esperar("the subscriber's status line", 10000,
                    () -> Pantalla.textos(sub.getWindow().getDecorView()).contains("Conectado al broker"));
            Pantalla.pasar(300);

            // STOP and START again while the worker sleeps: one run goes on, at its period.
            Pantalla.clic(Pantalla.boton(pub, "START"));
            Pantalla.clic(Pantalla.boton(pub, "STOP"));
            Pantalla.clic(Pantalla.boton(pub, "START"));
            long inicio = System.currentTimeMillis();
            float[] lecturas = {123.456f, 234.5f, 345.678f};
            // Two decimals, rounded: 123.456 becomes 123.46 and 345.678 becomes 345.68, while
            // 234.5 stays.
            float[] esperadas = {123.46f, 234.5f, 345.68f};
            for (int i = 0; i < lecturas.length; i++) {
                // The light value goes in the first slot; the other two are zero.
                Pantalla.medir(luz, lecturas[i], 0, 0);
                float v = esperadas[i];
                Pantalla.esperar("a message with " + v, 5000, () -> !publicados.isEmpty()
                        && valor(publicados.get(publicados.size() - 1)) == v);
            }
            // Past the 2 s interval the run ends; a stop that comes during the sleep lets one more sample out.
            Pantalla.esperar("the end of the run", 5000, () -> Pantalla.boton(pub, "START").isEnabled());
            // Five periods of 500 ms are 2500 ms; the 2400 floor leaves 100 ms of slack for
            // timing.
            assertTrue("five periods of 500 ms", System.currentTimeMillis() - inicio >= 2400);
            Pantalla.pasar(700);
            assertFalse("the sensor is let go", Pantalla.escuchando((SensorEventListener) pub));
            int enviados = publicados.size();
            // Five samples for the 2 s run, or six when the STOP came during the worker's sleep,
            // as noted above.
            assertTrue(enviados + " messages", enviados == 5 || enviados == 6);
            assertTrue(Pantalla.textos(pub.getWindow().getDecorView()).contains("Conectado al broker"));

            StringBuilder archivo = new StringBuilder();
            for (int i = 0; i < enviados; i++) {
                JSONObject mensaje = new JSONObject(publicados.get(i));
                // tiempo grows by the period: 500, 1000, 1500 and so on, and iniciar is 1 only on
                // the first message.
                assertEquals(500 * (i + 1), mensaje.getInt("tiempo"));
                assertEquals("lx", mensaje.getString("unidad"));
                assertEquals(500, mensaje.getInt("maximo"));
                assertEquals(0, mensaje.getInt("minimo"));
                assertEquals(500, mensaje.getInt("periodo"));
                assertEquals(i == 0 ? 1 : 0, mensaje.getInt("iniciar"));
                assertEquals(0, mensaje.getInt("final"));
                assertTrue(mensaje.has("n_datos_grafica") && mensaje.has("modo_agrupado"));
                // One file line per message: seconds and value with two decimals, three tabs
                // between, CRLF at the end; the first is "0.50", three tabs, "123.46". Locale.ROOT
                // keeps a point as the decimal sign.
                archivo.append(String.format(Locale.ROOT, "%.2f\t\t\t%.2f\r\n", (i + 1) * 0.5, valor(publicados.get(i))));
            }
            assertEquals(123.46f, valor(publicados.get(0)), 0f);
            List<String> tablaPub = Pantalla.textos(Pantalla.primera(pub, Tabla.class));
            // 2.5 is the fifth sample's time in seconds.
            assertTrue(tablaPub.toString(), tablaPub.contains("123.46") && tablaPub.contains("2.5"));
            assertEquals(345.68f, Pantalla.primera(pub, GaugeSimple.class).getMedida(), 0f);
            // GRAPH swaps the table for a graph and TABLE swaps it back, one view at a time.
            Pantalla.clic(Pantalla.boton(pub, "GRAPH"));
            assertEquals(1, Pantalla.buscar(pub.getWindow().getDecorView(), Graficador.class).size());
            assertTrue(Pantalla.buscar(pub.getWindow().getDecorView(), Tabla.class).isEmpty());
            Pantalla.clic(Pantalla.boton(pub, "TABLE"));
            assertEquals(1, Pantalla.buscar(pub.getWindow().getDecorView(), Tabla.class).size());
            // leerGuardado wants exactly one file and deletes it, so the subscriber's SAVE below
            // can be checked the same way.
            Pantalla.clic(Pantalla.boton(pub, "SAVE"));
            assertEquals(archivo.toString(), Pantalla.leerGuardado(pub));

            Pantalla.esperar("the subscriber's last sample", 5000,
                    () -> Pantalla.textos(Pantalla.primera(sub, Tabla.class)).contains(enviados == 6 ? "3.0" : "2.5"));
            List<String> tablaSub = Pantalla.textos(Pantalla.primera(sub, Tabla.class));
            assertTrue(tablaSub.toString(), tablaSub.contains("123.46") && tablaSub.contains("234.5"));
            assertEquals(345.68f, Pantalla.primera(sub, GaugeSimple.class).getMedida(), 0f);
            assertTrue(Pantalla.textos(sub.getWindow().getDecorView()).contains("Conectado al broker"));
            Pantalla.clic(Pantalla.boton(sub, "SAVE"));
            assertEquals(archivo.toString(), Pantalla.leerGuardado(sub));
        } finally {
            if (escucha != null) escucha.disconnect();
        }
    }

    /** A first message that is not JSON is passed over: the next one is shown. */
    @Test
    public void suscriptorLentoPasaPorAltoUnMensajeQueNoEsJson() throws Exception {
        String topico = "sensorlab/roto";
        // Retained, so this non-JSON payload is the first thing the subscriber receives.
        Pantalla.publicarRetenido(topico, "no es json");
        Activity sensorLab = Pantalla.abrirSensorLab();
        Pantalla.guardarAjustes(sensorLab, Pantalla.urlBroker(), "alumno", "clave", topico, false);
        AlmacenDatosPrincipalRAM.conectado = false;
        Pantalla.clic(Pantalla.botones(sensorLab).get(1));
        Activity sub = Pantalla.abrirSiguiente(sensorLab);
        Pantalla.esperar("the connection", 10000, () -> AlmacenDatosPrincipalRAM.conectado);
        Pantalla.pasar(500);

        // Replacing the retained message also delivers it at once to the live subscriber; the
        // value 42 shows as 42.0.
        Pantalla.publicarRetenido(topico, "{\"unidad\":\"lx\",\"tiempo\":500,\"periodo\":500,"
                + "\"n_datos_grafica\":10,\"valor\":42,\"minimo\":0,\"maximo\":100,\"iniciar\":1,\"final\":0}");
        Pantalla.esperar("the next sample", 5000, () -> Pantalla.textos(Pantalla.primera(sub, Tabla.class)).contains("42.0"));
    }

    /**
     * JSON errors become assertion errors, so the lambdas passed to esperar need not handle a
     * checked exception.
     */
    private static float valor(String mensaje) {
        try {
            return (float) new JSONObject(mensaje).getDouble("valor");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The range that the gauge shows and every message carries, by sensor type and reading. */
    @Test
    public void rangosPorTipoDeSensor() throws Exception {
        // Built on its own, without the configuration screen; component 1 makes the first value
        // the reading.
        ActividadSensorLabPUB_SLOW pub = Robolectric.buildActivity(ActividadSensorLabPUB_SLOW.class).setup().get();
        AlmacenDatosPrincipalRAM.componente = 1;
        assertRango(pub, Sensor.TYPE_AMBIENT_TEMPERATURE, 25f, -20, 60);
        assertRango(pub, Sensor.TYPE_RELATIVE_HUMIDITY, 40f, 0, 100);
        assertRango(pub, Sensor.TYPE_ACCELEROMETER, 9.8f, -20, 20);
        assertRango(pub, Sensor.TYPE_LINEAR_ACCELERATION, 1f, -20, 20);
        assertRango(pub, Sensor.TYPE_GYROSCOPE, 1f, -20, 20);
        assertRango(pub, Sensor.TYPE_MAGNETIC_FIELD, -35.7f, -50, 50);
        // The magnetic range stays at plus or minus 50 even for a reading of 2500.
        assertRango(pub, Sensor.TYPE_MAGNETIC_FIELD, 2500f, -50, 50);
        // Light ranges step by reading: 50 gives 0 to 100, 750 gives 0 to 1000, and 150000 still
        // gives 0 to 1000.
        assertRango(pub, Sensor.TYPE_LIGHT, 50f, 0, 100);
        assertRango(pub, Sensor.TYPE_LIGHT, 750f, 0, 1000);
        assertRango(pub, Sensor.TYPE_LIGHT, 150000f, 0, 1000);
    }

    private static void assertRango(ActividadSensorLabPUB_SLOW pub, int tipo, float lectura, int minimo, int maximo)
            throws Exception {
        // The stored type is set to match the event's sensor before each reading.
        AlmacenDatosPrincipalRAM.tipo_sensor = tipo;
        pub.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(tipo))
                .setValues(new float[]{lectura, 0, 0}).build());
        // getStringJSON is private, so it is reached by reflection and setAccessible.
        Method json = ActividadSensorLabPUB_SLOW.class.getDeclaredMethod("getStringJSON");
        json.setAccessible(true);
        JSONObject mensaje = new JSONObject((String) json.invoke(pub));
        assertEquals("minimo of type " + tipo + " at " + lectura, minimo, mensaje.getInt("minimo"));
        assertEquals("maximo of type " + tipo + " at " + lectura, maximo, mensaje.getInt("maximo"));
    }
}
