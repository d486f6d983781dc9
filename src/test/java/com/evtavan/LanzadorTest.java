/*
 * Checks the launcher: its cover and four image buttons, the information dialog with ACCEPT and
 * NOT ACCEPT, the four permissions it asks for, and the folder it makes under the app's external
 * files directory. Further tests tap ENTER to open IoTSensorLab and tap the other three buttons to
 * open web pages through ACTION_VIEW intents. Screens are opened through Pantalla and found by
 * walking the view tree; no broker is started, since no test here connects.
 */
package com.evtavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evtavan.utilidades.Boton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

/** Jobs 1 to 3: the launcher, its dialog, permissions and folder, and its four buttons. */
@RunWith(RobolectricTestRunner.class)
public class LanzadorTest {

    /**
     * No ConBroker here, so closing the screens is all the teardown needed.
     */
    @After
    public void cerrar() {
        Pantalla.cerrarTodo();
    }

    @Test
    public void abreConPortadaBotonesDialogoPermisosYCarpeta() throws Exception {
        Activity lanzador = Pantalla.abrirLanzador();

        assertEquals(IoTLanzadorSensorLab.class, lanzador.getClass());
        // The content frame's first child is the layout root, whose first child carries the cover
        // image.
        ViewGroup principal = (ViewGroup) ((ViewGroup) lanzador.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(R.drawable.portada, shadowOf(principal.getChildAt(0).getBackground()).getCreatedFromResId());
        List<Boton> botones = Pantalla.botones(lanzador);
        int[] imagenes = {R.drawable.entrar, R.drawable.actualizar, R.drawable.informar, R.drawable.tutor};
        assertEquals(4, botones.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(imagenes[i], shadowOf(botones.get(i).getBackground()).getCreatedFromResId());
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("INFORMATION", shadowOf(dialogo).getTitle().toString());
        // The four permissions must come in one request and in this order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WAKE_LOCK, Manifest.permission.RECORD_AUDIO},
                shadowOf(lanzador).getLastRequestedPermission().requestedPermissions);
        assertTrue(new File(lanzador.getExternalFilesDir(null), "evtavan/sensor_lab").isDirectory());
    }

    @Test
    public void aceptarDejaElLanzadorYNoAceptarLoCierra() throws Exception {
        Activity lanzador = Pantalla.abrirLanzador();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ACCEPT", dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Pantalla.clic(dialogo.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialogo.isShowing());
        assertFalse(lanzador.isFinishing());

        // A second launcher is opened because the first one's dialog was already accepted; NOT
        // ACCEPT must finish the activity.
        Activity otro = Pantalla.abrirLanzador();
        dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("NOT ACCEPT", dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Pantalla.clic(dialogo.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(otro.isFinishing());
    }

    @Test
    public void entrarAbreIoTSensorLab() throws Exception {
        Activity lanzador = Pantalla.abrirLanzador();
        Pantalla.clic(Pantalla.botones(lanzador).get(0));

        Activity sensorLab = Pantalla.abrirSiguiente(lanzador);
        assertEquals(IoTSensorLab.class, sensorLab.getClass());
        List<Boton> botones = Pantalla.botones(sensorLab);
        int[] imagenes = {R.drawable.wifi_subida, R.drawable.wifi_bajada, R.drawable.configuracion};
        assertEquals(3, botones.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(imagenes[i], shadowOf(botones.get(i).getBackground()).getCreatedFromResId());
        }
        // Same layout shape as the launcher: the cover is the first child of the buttons'
        // grandparent.
        View portada = ((ViewGroup) botones.get(0).getParent().getParent()).getChildAt(0);
        assertEquals(R.drawable.portada_dos, shadowOf(portada.getBackground()).getCreatedFromResId());
    }

    @Test
    public void actualizarLeameYTutorialAbrenSusPaginas() throws Exception {
        Activity lanzador = Pantalla.abrirLanzador();
        List<Boton> botones = Pantalla.botones(lanzador);
        // Buttons 1 to 3 map in order to these pages; button 0 is ENTER.
        String[] paginas = {"versiones.html", "software.html", "tutorial.html"};
        for (int i = 0; i < 3; i++) {
            Pantalla.clic(botones.get(i + 1));
            // getNextStartedActivity takes the intent off the queue, so each turn reads the one
            // its own tap started.
            Intent intent = shadowOf(lanzador).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Only the page name at the end of the address is checked.
            assertTrue(intent.getDataString(), intent.getDataString().endsWith("/" + paginas[i]));
        }
    }
}
