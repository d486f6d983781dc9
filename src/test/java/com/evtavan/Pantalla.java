package com.evtavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evtavan.utilidades.Boton;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: screens opened as the app opens them, views found in them, waits on the
 * main looper, and Debian's mosquitto on a free loopback port.
 */
final class Pantalla {

    private static final List<ActivityController<?>> abiertas = new ArrayList<>();
    private static Process broker;
    static int puerto;

    private Pantalla() {}

    /** The activity that the manifest launches (MAIN/LAUNCHER). */
    static Activity abrirLanzador() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> lanzadores = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        intent.setClassName(lanzadores.get(0).activityInfo.packageName, lanzadores.get(0).activityInfo.name);
        return abrir(intent);
    }

    /** IoTSensorLab, opened with the launcher's ENTER. */
    static Activity abrirSensorLab() throws Exception {
        Activity lanzador = abrirLanzador();
        clic(botones(lanzador).get(0));
        return abrirSiguiente(lanzador);
    }

    /** The activity that desde started last. */
    static Activity abrirSiguiente(Activity desde) throws Exception {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return abrir(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity abrir(Intent intent) throws Exception {
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controlador = Robolectric.buildActivity(clase, intent).setup();
        abiertas.add(controlador);
        return controlador.get();
    }

    /** Destroys every screen still open, so that their threads stop. */
    static void cerrarTodo() {
        for (ActivityController<?> c : abiertas) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        abiertas.clear();
    }

    /** Destroys one screen, as the system does once it has finished. */
    static void destruir(Activity a) {
        for (ActivityController<?> c : abiertas) {
            if (c.get() == a) c.pause().stop().destroy();
        }
    }

    static <T extends View> List<T> buscar(View raiz, Class<T> tipo) {
        List<T> encontradas = new ArrayList<>();
        if (tipo.isInstance(raiz)) encontradas.add(tipo.cast(raiz));
        if (raiz instanceof ViewGroup) {
            ViewGroup grupo = (ViewGroup) raiz;
            for (int i = 0; i < grupo.getChildCount(); i++) encontradas.addAll(buscar(grupo.getChildAt(i), tipo));
        }
        return encontradas;
    }

    static <T extends View> T primera(Activity a, Class<T> tipo) {
        return buscar(a.getWindow().getDecorView(), tipo).get(0);
    }

    static List<Boton> botones(Activity a) {
        return buscar(a.getWindow().getDecorView(), Boton.class);
    }

    static Button boton(Activity a, String texto) {
        return boton(a.getWindow().getDecorView(), texto);
    }

    static Button boton(View raiz, String texto) {
        for (Button b : buscar(raiz, Button.class)) {
            if (b.getText().toString().equals(texto)) return b;
        }
        throw new AssertionError("no button " + texto);
    }

    static List<String> textos(View raiz) {
        List<String> textos = new ArrayList<>();
        for (TextView t : buscar(raiz, TextView.class)) textos.add(t.getText().toString());
        return textos;
    }

    /** A tap, which a disabled view does not take. */
    static void clic(View v) {
        assertTrue("disabled: " + v, v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void esperar(String que, long milisegundos, BooleanSupplier condicion) throws InterruptedException {
        long fin = System.currentTimeMillis() + milisegundos;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) fail("waited in vain for " + que);
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for a while. */
    static void pasar(long milisegundos) throws InterruptedException {
        long fin = System.currentTimeMillis() + milisegundos;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** SETTINGS on IoTSensorLab: fills the dialog and taps SAVE. */
    static void guardarAjustes(Activity iotSensorLab, String broker, String usuario, String clave,
                               String topico, boolean altaFrecuencia) {
        clic(botones(iotSensorLab).get(2));
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> campos = buscar(dialogo.getWindow().getDecorView(), EditText.class);
        campos.get(0).setText(broker);
        campos.get(1).setText(usuario);
        campos.get(2).setText(clave);
        campos.get(3).setText(topico);
        buscar(dialogo.getWindow().getDecorView(), RadioButton.class).get(altaFrecuencia ? 1 : 0).setChecked(true);
        clic(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The one datos_<date>.txt that SAVE wrote, read and then removed. */
    static String leerGuardado(Activity a) throws java.io.IOException {
        File[] archivos = new File(a.getExternalFilesDir(null), "evtavan/sensor_lab")
                .listFiles((carpeta, nombre) -> nombre.startsWith("datos_") && nombre.endsWith(".txt"));
        assertEquals(1, archivos.length);
        String texto = new String(java.nio.file.Files.readAllBytes(archivos[0].toPath()));
        archivos[0].delete();
        return texto;
    }

    /** Gives the device a sensor of this type, through Robolectric's sensor manager. */
    static Sensor tener(int tipo) {
        Sensor sensor = ShadowSensor.newInstance(tipo);
        shadowOf(sensores()).addSensor(sensor);
        return sensor;
    }

    /** One reading of the sensor, handed to the listeners registered for it. */
    static void medir(Sensor sensor, float... valores) {
        shadowOf(sensores()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(valores).build());
    }

    /** Whether the listener is still registered for a sensor. */
    static boolean escuchando(SensorEventListener oyente) {
        return shadowOf(sensores()).hasListener(oyente);
    }

    private static SensorManager sensores() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** A message that the broker keeps for later subscribers, as the app's publishers send theirs. */
    static void publicarRetenido(String topico, String json) throws MqttException {
        MqttClient cliente = new MqttClient(urlBroker(), MqttClient.generateClientId(), new MemoryPersistence());
        cliente.connect();
        cliente.publish(topico, json.getBytes(), 1, true);
        cliente.disconnect();
    }

    /** A second MQTT client, the test's own, that keeps every message published to the topic. */
    static MqttClient escuchar(String topico, List<String> recibidos) throws MqttException {
        MqttClient cliente = new MqttClient(urlBroker(), MqttClient.generateClientId(), new MemoryPersistence());
        cliente.connect();
        cliente.subscribe(topico, (t, mensaje) -> recibidos.add(new String(mensaje.getPayload())));
        return cliente;
    }

    static String urlBroker() {
        return "tcp://127.0.0.1:" + puerto;
    }

    /** Starts mosquitto on a free loopback port and waits until it accepts connections. */
    static void iniciarBroker() throws Exception {
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            puerto = libre.getLocalPort();
        }
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(puerto))
                .redirectErrorStream(true).redirectOutput(new File("target/mosquitto.log")).start();
        long fin = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), puerto)) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > fin) throw e;
                Thread.sleep(50);
            }
        }
    }

    static void detenerBroker() throws InterruptedException {
        if (broker != null) {
            broker.destroy();
            broker.waitFor();
        }
    }
}
