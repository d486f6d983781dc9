/*
 * Builds a small yellow popup that asks whether to leave, with a title above SI and NO buttons,
 * and shows it centered. The constructor reads the shared text size, then builds the views and
 * listeners once. Each call to mostrarPopMenu wraps the same layout in a new PopupWindow. SI
 * finishes the activity and closes the popup; NO only closes it.
 */
package com.evtavan.utilidades;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavan.datos.AlmacenDatosPrincipalRAM;

/**
 * Yes/no exit popup. The view is built once in the constructor and shown with
 * mostrarPopMenu.
 */
public class DialogoSalir {
    private TextView salir;

    /**
     * Kept as fields so eventosPopMenu can attach listeners after crearGUI creates the buttons.
     */
    private Button si, no;

    private int tamano_letra;

    private LinearLayout linear_layout_principal;

    private Activity actividad;

    /**
     * Null until mostrarPopMenu first runs.
     */
    private PopupWindow popup_salir;

    //constructor
    public DialogoSalir(Activity actividad){
        this.actividad = actividad;
        // Must run before crearGUI, which reads tamano_letra for every text size.
        tamanoLetras();
        crearGUI();
    }

    private void crearGUI(){
        //crear linear layout principal
        linear_layout_principal = new LinearLayout(actividad);
        linear_layout_principal.setBackgroundColor(Color.YELLOW);
        linear_layout_principal.setOrientation(LinearLayout.VERTICAL);
        linear_layout_principal.setWeightSum(2);

        //diferentes linear layout contenidos en el linear layout principal
        LinearLayout linear_layout_arriba = new LinearLayout(actividad);
        linear_layout_arriba.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout linear_layout_medio = new LinearLayout(actividad);
        linear_layout_medio.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout linear_layout_abajo = new LinearLayout(actividad);
        linear_layout_abajo.setOrientation(LinearLayout.HORIZONTAL);

        // Width 0 with weight 1 shares each row's width equally: the title fills its row, and SI
        // and NO get half each. The same params object is used for all three views.
        LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT);

        parametros.weight = 1;

        //generando los componentes GUI
        salir = new TextView(actividad);
        // The title is 1.5 times the button size, so a size of 12 becomes 18.
        salir.setTextSize(tamano_letra*1.5f);
        salir.setText("      ¿SALIR?       ");
        salir.setTextColor(Color.BLACK);


        si = new Button(actividad);
        si.setTextSize(tamano_letra);
        si.setText("SI");
        // MULTIPLY tints the default button background light yellow instead of replacing it.
        si.getBackground().setColorFilter(Color.rgb(255,255,100), PorterDuff.Mode.MULTIPLY);


        no = new Button(actividad);
        no.setTextSize(tamano_letra);
        no.setText("NO");
        no.getBackground().setColorFilter(Color.rgb(255,255,100), PorterDuff.Mode.MULTIPLY);

        //se unen todos los LinearLayouts y con esto se termina de crear el panel
        linear_layout_arriba.addView(salir,parametros);

        linear_layout_medio.addView(si,parametros);
        linear_layout_medio.addView(no,parametros);

        linear_layout_principal.addView(linear_layout_arriba);
        linear_layout_principal.addView(linear_layout_medio);

        // The listeners use popup_salir, which is assigned only in mostrarPopMenu.
        // Clicks can only happen once it is shown, so it is set by then.
        eventosPopMenu();
    }

    public void mostrarPopMenu(){
        popup_salir = new PopupWindow(actividad);
        popup_salir.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup_salir.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup_salir.setContentView(linear_layout_principal);
        // Being focusable lets the popup receive key input, so the back key reaches it and
        // dismisses it.
        popup_salir.setFocusable(true);
        // CENTER gravity with zero offsets places the popup in the middle of the window.
        popup_salir.showAtLocation(linear_layout_principal,Gravity.CENTER,0,0);
    }

    private void eventosPopMenu() {
        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish only schedules the activity to close, so the popup is still dismissed
                // right after.
                actividad.finish();
                popup_salir.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popup_salir.dismiss();
            }
        });
    }

    private void tamanoLetras(){
        // Example: a shared size of 10 gives 12 after the 1.2 factor and truncation to int. The
        // value is read only here, so later changes to the shared size do not affect a dialog
        // already built.
        tamano_letra = (int)(1.2f*AlmacenDatosPrincipalRAM.tamanoLetras);
    }


}
