/*
 * Drives the sensor configuration screen and the exit popup of the subscriber screens under
 * Robolectric, with one mosquitto broker for the class through ConBroker. Each test first gives
 * the device its sensors through Pantalla.tener, then opens screens as the app opens them and taps
 * through Pantalla.clic, which idles the main looper so a tap's effects can be checked on the next
 * line. A choice lands in static fields of AlmacenDatosPrincipalRAM and in shared preferences,
 * both of which outlive the screen that wrote them, so a test clears a field when it needs to see
 * it set again. The exit test reuses one IoTSensorLab for both subscriber modes.
 */
package com.evtavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.evtavan.actividades_secundarias.ActividadConfiguracion;
import com.evtavan.actividades_secundarias.ActividadSensorLabPUB_SLOW;
import com.evtavan.actividades_secundarias.ActividadSensorLabSUB_FAST;
import com.evtavan.actividades_secundarias.ActividadSensorLabSUB_SLOW;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 5, the sensor configuration screen, and job 12, the SUB screens' exit popup. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionYSalidaTest extends ConBroker {

    /**
     * The accelerometer's four options: axes X, Y, Z and the magnitude. With only the
     * accelerometer and light sensor present, each of these must be enabled.
     */
    private static final int[] ACELEROMETRO = {ActividadConfiguracion.ID_AX, ActividadConfiguracion.ID_AY,
            ActividadConfiguracion.ID_AZ, ActividadConfiguracion.ID_A};
    /**
     * Options whose sensors the first test does not add, so each must come up disabled; the
     * orientation options are not in this list.
     */
    private static final int[] OTROS = {ActividadConfiguracion.ID_ALX, ActividadConfiguracion.ID_ALY,
            ActividadConfiguracion.ID_ALZ, ActividadConfiguracion.ID_AL, ActividadConfiguracion.ID_MX,
            ActividadConfiguracion.ID_MY, ActividadConfiguracion.ID_MZ, ActividadConfiguracion.ID_M,
            ActividadConfiguracion.ID_WX, ActividadConfiguracion.ID_WY, ActividadConfiguracion.ID_WZ,
            ActividadConfiguracion.ID_T, ActividadConfiguracion.ID_H};

    /**
     * Adds each type to Robolectric's sensor manager; every test here calls it before it opens the
     * configuration screen.
     */
    private static void tener(int... tipos) {
        for (int tipo : tipos) Pantalla.tener(tipo);
    }

    /**
     * Walks launcher, IoTSensorLab, configuration and PUB_SLOW, then reopens the configuration
     * screen to see the saved choice come back.
     */
    @Test
    public void configuracionHabilitaLoQueHayRecuerdaLaEleccionYAbrePubSlow() throws Exception {
        tener(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT);
        // Button 0 of IoTSensorLab is the one that opens the configuration screen.
        Activity sensorLab = Pantalla.abrirSensorLab();
        Pantalla.clic(Pantalla.botones(sensorLab).get(0));
        Activity configuracion = Pantalla.abrirSiguiente(sensorLab);

        for (int id : ACELEROMETRO) assertTrue(configuracion.findViewById(id).isEnabled());
        assertTrue(configuracion.findViewById(ActividadConfiguracion.ID_L).isEnabled());
        // The option names read on the list's black panel.
        assertTrue(Color.luminance(((RadioButton) configuracion.findViewById(ActividadConfiguracion.ID_AX)).getCurrentTextColor()) > 0.5f);
        for (int id : OTROS) assertFalse("option " + id, configuracion.findViewById(id).isEnabled());
        // The fields in layout order, which the preference checks below pair as period, graph
        // point count and interval.
        EditText[] campos = Pantalla.buscar(configuracion.getWindow().getDecorView(), EditText.class).toArray(new EditText[0]);
        assertFalse("the period is fixed in normal mode", campos[0].isEnabled());

        // Components count 1, 2, 3 for the axes and 4 for the magnitude, so the Y option gives 2.
        Pantalla.clic(configuracion.findViewById(ActividadConfiguracion.ID_AY));
        assertEquals("ACCEL. -Y-", AlmacenDatosPrincipalRAM.dato_sensor);
        assertEquals(Sensor.TYPE_ACCELEROMETER, AlmacenDatosPrincipalRAM.tipo_sensor);
        assertEquals("ay (m/s\u00B2)", AlmacenDatosPrincipalRAM.unidad);
        assertEquals(2, AlmacenDatosPrincipalRAM.componente);

        // An empty field is refused: the screen stays and nothing opens.
        campos[2].setText("");
        // peekNextStartedActivity reads without taking, so finding the same object after the tap
        // shows no new activity was started.
        Intent ultima = shadowOf(configuracion).peekNextStartedActivity();
        Pantalla.clic(Pantalla.boton(configuracion, "ENTER"));
        assertEquals("Enter a whole number in each field", ShadowToast.getTextOfLatestToast());
        assertFalse(configuracion.isFinishing());
        assertSame(ultima, shadowOf(configuracion).peekNextStartedActivity());

        // Fields 0 and 1 keep the values the screen filled in, which must parse as whole numbers
        // for the checks below.
        campos[2].setText("7");
        Pantalla.clic(Pantalla.boton(configuracion, "ENTER"));
        SharedPreferences mis = configuracion.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        assertEquals(Integer.parseInt(campos[0].getText().toString()), mis.getInt("periodoMuestreoSensorLab", -1));
        assertEquals(Integer.parseInt(campos[1].getText().toString()), mis.getInt("nDatosGraficaSensorLab", -1));
        assertEquals(7, mis.getInt("intervalo", -1));
        assertTrue(configuracion.isFinishing());
        assertEquals(ActividadSensorLabPUB_SLOW.class, Pantalla.abrirSiguiente(configuracion).getClass());

        // Cleared so that seeing 2 again after reopening proves the screen restored the saved
        // option.
        AlmacenDatosPrincipalRAM.componente = 0;
        Pantalla.clic(Pantalla.botones(sensorLab).get(0));
        Activity otraVez = Pantalla.abrirSiguiente(sensorLab);
        assertEquals("Selected sensor: ACCELEROMETER -Y-", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) otraVez.findViewById(ActividadConfiguracion.ID_AY)).isChecked());
        assertEquals(2, AlmacenDatosPrincipalRAM.componente);
    }

    /** Each option sets the sensor type, component and unit of its group; orientation sets no unit. */
    @Test
    public void cadaOpcionEligeTipoYComponenteDeSuGrupo() {
        tener(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY, Sensor.TYPE_LIGHT,
                Sensor.TYPE_ORIENTATION);
        // Built directly from its class, since only the option handling is checked here and no
        // caller is needed.
        Activity configuracion = Robolectric.buildActivity(ActividadConfiguracion.class).setup().get();
        // Each row holds the option's view id, the sensor type and component it must set, and its
        // unit; a null unit skips the unit check. Sensors with one value use component 1.
        Object[][] opciones = {
                {ActividadConfiguracion.ID_AX, Sensor.TYPE_ACCELEROMETER, 1, "ax (m/s\u00B2)"},
                {ActividadConfiguracion.ID_AZ, Sensor.TYPE_ACCELEROMETER, 3, "az (m/s\u00B2)"},
                {ActividadConfiguracion.ID_A, Sensor.TYPE_ACCELEROMETER, 4, "a (m/s\u00B2)"},
                {ActividadConfiguracion.ID_ALX, Sensor.TYPE_LINEAR_ACCELERATION, 1, "ax (m/s\u00B2)"},
                {ActividadConfiguracion.ID_ALY, Sensor.TYPE_LINEAR_ACCELERATION, 2, "ay (m/s\u00B2)"},
                {ActividadConfiguracion.ID_ALZ, Sensor.TYPE_LINEAR_ACCELERATION, 3, "az (m/s\u00B2)"},
                {ActividadConfiguracion.ID_AL, Sensor.TYPE_LINEAR_ACCELERATION, 4, "a (m/s\u00B2)"},
                {ActividadConfiguracion.ID_MX, Sensor.TYPE_MAGNETIC_FIELD, 1, "Bx (uT)"},
                {ActividadConfiguracion.ID_MY, Sensor.TYPE_MAGNETIC_FIELD, 2, "By (uT)"},
                {ActividadConfiguracion.ID_MZ, Sensor.TYPE_MAGNETIC_FIELD, 3, "Bz (uT)"},
                {ActividadConfiguracion.ID_M, Sensor.TYPE_MAGNETIC_FIELD, 4, "B (uT)"},
                {ActividadConfiguracion.ID_WX, Sensor.TYPE_GYROSCOPE, 1, "Wx (rad/s)"},
                {ActividadConfiguracion.ID_WY, Sensor.TYPE_GYROSCOPE, 2, "Wy (rad/s)"},
                {ActividadConfiguracion.ID_WZ, Sensor.TYPE_GYROSCOPE, 3, "Wz (rad/s)"},
                {ActividadConfiguracion.ID_OX, Sensor.TYPE_ORIENTATION, 1, null},
                {ActividadConfiguracion.ID_OY, Sensor.TYPE_ORIENTATION, 2, null},
                {ActividadConfiguracion.ID_OZ, Sensor.TYPE_ORIENTATION, 3, null},
                {ActividadConfiguracion.ID_T, Sensor.TYPE_AMBIENT_TEMPERATURE, 1, "\u00B0C"},
                {ActividadConfiguracion.ID_H, Sensor.TYPE_RELATIVE_HUMIDITY, 1, "HR (%)"},
                {ActividadConfiguracion.ID_L, Sensor.TYPE_LIGHT, 1, "lx"},
        };
        for (Object[] opcion : opciones) {
            // clic fails on a disabled view, so every type used in the table was added above.
            Pantalla.clic(configuracion.findViewById((Integer) opcion[0]));
            String cual = "option " + opcion[0];
            assertEquals(cual, opcion[1], AlmacenDatosPrincipalRAM.tipo_sensor);
            assertEquals(cual, opcion[2], AlmacenDatosPrincipalRAM.componente);
            // Orientation rows skip this check, so the unit the previous option left is not looked
            // at.
            if (opcion[3] != null) assertEquals(cual, opcion[3], AlmacenDatosPrincipalRAM.unidad);
            // Each tap also stores the option's own view id under sensor_seleccionado.
            assertEquals(cual, (int) (Integer) opcion[0], configuracion.getSharedPreferences("preferencias_sensores",
                    Context.MODE_PRIVATE).getInt("sensor_seleccionado", -1));
        }
    }

    /** The old TYPE_TEMPERATURE sensor turns the ambient temperature option off. */
    @Test
    public void elSensorDeTemperaturaAntiguoApagaLaTemperaturaAmbiente() {
        // Sensors added stay for the rest of the test, so the second screen sees both the ambient
        // and the old temperature sensor.
        tener(Sensor.TYPE_AMBIENT_TEMPERATURE);
        Activity soloAmbiente = Robolectric.buildActivity(ActividadConfiguracion.class).setup().get();
        assertTrue(soloAmbiente.findViewById(ActividadConfiguracion.ID_T).isEnabled());

        tener(Sensor.TYPE_TEMPERATURE);
        Activity conAntiguo = Robolectric.buildActivity(ActividadConfiguracion.class).setup().get();
        assertFalse(conAntiguo.findViewById(ActividadConfiguracion.ID_T).isEnabled());
    }

    /**
     * Runs both subscriber modes through the same IoTSensorLab: for each, Back shows the popup, NO
     * keeps the screen, and a second Back with SI finishes it and drops the broker connection.
     */
    @Test
    public void atrasEnLasPantallasSubMuestraSalirSiCierraNoSeQueda() throws Exception {
        // A publisher's last sample, so that SUB_SLOW polls at its period from the start.
        Pantalla.publicarRetenido("sensorlab/salir", "{\"unidad\":\"lx\",\"tiempo\":500,\"periodo\":500,"
                + "\"n_datos_grafica\":10,\"valor\":1,\"minimo\":0,\"maximo\":100,\"iniciar\":1,\"final\":0}");
        Activity sensorLab = Pantalla.abrirSensorLab();
        // false makes settings pick SUB_SLOW and true SUB_FAST, as the class check below asserts.
        for (boolean altaFrecuencia : new boolean[]{false, true}) {
            Pantalla.guardarAjustes(sensorLab, Pantalla.urlBroker(), "alumno", "clave", "sensorlab/salir", altaFrecuencia);
            // Cleared so that the wait below passes only once this loop's screen has connected.
            AlmacenDatosPrincipalRAM.conectado = false;
            // Button 1 of IoTSensorLab opens the subscriber chosen by the saved mode.
            Pantalla.clic(Pantalla.botones(sensorLab).get(1));
            Activity sub = Pantalla.abrirSiguiente(sensorLab);
            assertEquals(altaFrecuencia ? ActividadSensorLabSUB_FAST.class : ActividadSensorLabSUB_SLOW.class, sub.getClass());
            Pantalla.esperar("the connection", 10000, () -> AlmacenDatosPrincipalRAM.conectado);

            PopupWindow salir = atras(sub);
            assertTrue(salir.isShowing());
            // Over the screen: the popup's window hangs on the screen's own window.
            assertNotNull(sub.getWindow().getDecorView().getWindowToken());
            // Both tokens must be the same object: the popup's window params point at the screen's
            // decor view window.
            assertSame(sub.getWindow().getDecorView().getWindowToken(),
                    ((WindowManager.LayoutParams) salir.getContentView().getRootView().getLayoutParams()).token);
            // NO must hide the popup and leave the activity running.
            Pantalla.clic(Pantalla.boton(salir.getContentView().getRootView(), "NO"));
            assertFalse(salir.isShowing());
            assertFalse(sub.isFinishing());

            salir = atras(sub);
            // A fresh Back is needed because NO dismissed the previous popup.
            Pantalla.clic(Pantalla.boton(salir.getContentView().getRootView(), "SI"));
            assertFalse(salir.isShowing());
            assertTrue(sub.isFinishing());
            // Destroying runs the teardown a finished activity gets from the system, after which
            // the connection flag must be false.
            Pantalla.destruir(sub);
            assertFalse("the broker connection is closed", AlmacenDatosPrincipalRAM.conectado);
        }
    }

    /** The Back key, down and up, as the window hands it to the activity. */
    private static PopupWindow atras(Activity a) {
        // Sends key down then key up, then idles the main looper so the popup that Back posts is
        // showing before the latest popup is read.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
