/*
 * Opens the app the way the launcher does and prints what its first screen holds, asserting
 * nothing. It names the cover's and each image button's drawable by resource entry name, then
 * prints the start dialog's title and button labels and the opening of its longest text. It runs
 * without ConBroker, so no broker is started.
 */
package com.evtavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.evtavan.utilidades.Boton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command, not a test: opens the app as the manifest launches it, under
 * Robolectric, and tells what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Activity lanzador = Pantalla.abrirLanzador();
        System.out.println("Started " + lanzador.getClass().getName());
        // The cover is the first child of the buttons' grandparent, the layout that LanzadorTest
        // also checks.
        View portada = ((ViewGroup) Pantalla.botones(lanzador).get(0).getParent().getParent()).getChildAt(0);
        // getCreatedFromResId gives the drawable's resource id, which nombre turns into its entry
        // name.
        System.out.println("  cover: " + nombre(lanzador, shadowOf(portada.getBackground()).getCreatedFromResId()));
        for (Boton b : Pantalla.botones(lanzador)) {
            System.out.println("  image button: " + nombre(lanzador, shadowOf(b.getBackground()).getCreatedFromResId()));
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog " + shadowOf(dialogo).getTitle() + " [" + dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        String texto = "";
        // The longest text in the dialog is taken as its body and cut to 120 characters.
        for (String t : Pantalla.textos(dialogo.getWindow().getDecorView())) if (t.length() > texto.length()) texto = t;
        System.out.println("  " + texto.substring(0, Math.min(120, texto.length())) + "...");
    }

    private static String nombre(Activity a, int id) {
        return a.getResources().getResourceEntryName(id);
    }
}
