package com.evtavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evtavan.utilidades.Boton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: opens the app as the manifest launches it, under
 * Robolectric, tells what the launcher shows and draws it to target/lanzador.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Activity lanzador = Pantalla.abrirLanzador();
        System.out.println("Started " + lanzador.getClass().getName());
        View portada = ((android.view.ViewGroup) Pantalla.botones(lanzador).get(0).getParent().getParent()).getChildAt(0);
        System.out.println("  cover: " + nombre(lanzador, shadowOf(portada.getBackground()).getCreatedFromResId()));
        for (Boton b : Pantalla.botones(lanzador)) {
            System.out.println("  image button: " + nombre(lanzador, shadowOf(b.getBackground()).getCreatedFromResId()));
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  dialog " + shadowOf(dialogo).getTitle() + " [" + dialogo.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        String texto = "";
        for (String t : Pantalla.textos(dialogo.getWindow().getDecorView())) if (t.length() > texto.length()) texto = t;
        System.out.println("  " + texto.substring(0, Math.min(120, texto.length())) + "...");

        View pantalla = lanzador.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        pantalla.draw(lienzo);
        View ventanaDialogo = dialogo.getWindow().getDecorView();
        lienzo.translate((pantalla.getWidth() - ventanaDialogo.getWidth()) / 2f,
                (pantalla.getHeight() - ventanaDialogo.getHeight()) / 2f);
        ventanaDialogo.draw(lienzo);
        File archivo = new File("target/lanzador.png");
        try (FileOutputStream salida = new FileOutputStream(archivo)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("  drawn to " + archivo.getAbsolutePath());
    }

    private static String nombre(Activity a, int id) {
        return a.getResources().getResourceEntryName(id);
    }
}
