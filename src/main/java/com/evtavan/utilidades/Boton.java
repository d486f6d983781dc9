package com.evtavan.utilidades;

import android.content.Context;
import android.widget.Button;

/**
 * Button that shows a drawable resource as its image.
 */
public class Boton extends Button {

    public Boton(Context context) {
        super(context);
    }

    public void setImagen(int idImagen) {
        this.setBackgroundResource(idImagen);
    }
}
