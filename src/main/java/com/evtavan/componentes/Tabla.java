/*
 * Shows a scrolling two-column table of text pairs, with a grey header row, inside a black
 * vertical layout. Each enviarDatos call stores the pair and appends one row. The first row after
 * construction or after borrar also measures the view to size the text and columns, then adds the
 * header with the current labels. borrar removes the rows if any data arrived since the last
 * clear, and rearms the header. Labels and colors are read when a row is built, so a change
 * reaches only later rows.
 */
package com.evtavan.componentes;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class Tabla extends LinearLayout {
    /**
     * Goes up by one on each enviarDatos call and back to -1 when rows are removed, so any value
     * above -1 means the table holds rows.
     */
    private int contador = -1;
    private TableLayout table;
    private ScrollView panelScroll;
    private String etiquetaX = "x";
    private String etiquetaY = "y";
    private String etiquetaZ = "z";
    private int colorColumna1 = Color.WHITE;
    private int colorColumna2 = Color.WHITE;
    private Context context;
    /**
     * Starts at -1, as after borrar(), so the first row of a new table, like the first row after
     * each borrar(), measures the view and adds the header.
     */
    private int indiceFila = -1;
    /**
     * The last pair from enviarDatos, which incrementarFila reads to fill the new row.
     */
    private String x;
    private String y;
    private String z;
    /**
     * Both are set by gestionandoResolucion on the first row after construction or borrar, and
     * every later row reuses them.
     */
    private int tamanoLetraResolucionIncluida;
    private int dimensionReferencia;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Tabla(Context contenedor)
    {
        super(contenedor);
        context = contenedor;
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gui();
        /*
        El primer cuadrado va a ser el cero de las filas, y el segundo va a ser el primero.
        Esto ha de hacerse indicando el tamaño de letra en Scale Independient Pixel o SP.
         */
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void gestionandoResolucion()
    {
        DisplayMetrics metrica = context.getApplicationContext().getResources().getDisplayMetrics();
        int alto = this.getHeight();
        int ancho = this.getWidth();
        if(alto>ancho)
        {
            dimensionReferencia=ancho;
        }
        else
        {
            dimensionReferencia=alto;
        }
        // The font is one twentieth of the smaller side, in pixels, turned into SP by dividing by
        // scaledDensity. Example: a 1080 by 1920 view with scaledDensity 3 gives 1080 / 20 = 54
        // px, so 18 sp. If the view has not been laid out yet, both sides are 0, so the text and
        // the columns get size 0.
        int division = 20;

        int tamanoLetra = dimensionReferencia/division;
        tamanoLetraResolucionIncluida = (int)(tamanoLetra/metrica.scaledDensity);

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void gui()
    {
        panelScroll = new ScrollView(context);
        table = new TableLayout(context);
        LinearLayout linearLayoutPrincipal = new LinearLayout(context);
        linearLayoutPrincipal.setOrientation(LinearLayout.VERTICAL);
        //Color negro!
        linearLayoutPrincipal.setBackgroundColor(Color.BLACK);
        LayoutParams parametroPegado = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The TableLayout sits inside the ScrollView, so rows past the visible height scroll; the
        // header is a table row as well and scrolls away with them.
        panelScroll.addView(table);
        linearLayoutPrincipal.addView(panelScroll);
        this.addView(linearLayoutPrincipal, parametroPegado);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setEtiquetaColumnas(String etiquetaX, String etiquetaY)
    {
        // Only the next header uses these, and it is built with the first row after construction
        // or borrar.
        this.etiquetaX = etiquetaX;
        this.etiquetaY = etiquetaY;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void enviarDatos(String x, String y)
    {
        this.x = x;
        this.y = y;
        contador++;
        incrementarFila();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void borrar()
    {
        // indiceFila is reset before the removal, so the next row measures again and adds a new
        // header even when no rows were removed.
        indiceFila = -1;
        removerFilas();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorColumnas(int colorColumna1, int colorColumna2)
    {
        // Rows already built keep their colors; only rows created afterwards use these.
        this.colorColumna1 = colorColumna1;
        this.colorColumna2 = colorColumna2;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /*
    Se llama al comenzar la tabla después de borrar.
     */
    private void setCabecera(String etiquetaX, String etiquetaY)
    {

        // Stores the arguments; incrementarFila passes the stored labels, so the values stay the
        // same.
        this.etiquetaX = etiquetaX;
        this.etiquetaY = etiquetaY;

        TableRow cabecera = new TableRow(context);
        cabecera.setBackgroundColor(Color.GRAY);
        // Each column is a third of the reference side: with 1080 px that is 356 px. Data rows use
        // the same width, so their cells line up under the header.
        TableRow.LayoutParams layoutTexto = new TableRow.LayoutParams((int) (dimensionReferencia * 0.33), LayoutParams.WRAP_CONTENT);

        TextView textValorX = new TextView(context);
        textValorX.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        textValorX.setLayoutParams(layoutTexto);
        textValorX.setText(etiquetaX);
        textValorX.setTextSize(tamanoLetraResolucionIncluida);
        textValorX.setTextColor(colorColumna1);
        textValorX.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textValorY = new TextView(context);
        textValorY.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        textValorY.setLayoutParams(layoutTexto);
        textValorY.setText(etiquetaY);
        textValorY.setTextSize(tamanoLetraResolucionIncluida);
        textValorY.setTextColor(colorColumna2);
        textValorY.setGravity(Gravity.CENTER_HORIZONTAL);

        cabecera.addView(textValorX);
        cabecera.addView(textValorY);
        table.addView(cabecera, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void incrementarFila()
    {
        indiceFila++;
        // indiceFila reaches 0 only on the first row after construction or borrar, so both checks
        // pick that row. Measuring runs first because the header needs the sizes.
        if (indiceFila < 1)
        {
            gestionandoResolucion();
        }
        if (indiceFila == 0)
        {
            setCabecera(etiquetaX, etiquetaY);
        }

        TableRow fila = new TableRow(context);
        TableRow.LayoutParams layoutTexto = new TableRow.LayoutParams((int) (dimensionReferencia * 0.33), LayoutParams.WRAP_CONTENT);
        TextView textValorX = new TextView(context);
        textValorX.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        textValorX.setLayoutParams(layoutTexto);
        textValorX.setText(x);
        textValorX.setTextSize(tamanoLetraResolucionIncluida);
        textValorX.setTextColor(colorColumna1);
        textValorX.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textValorY = new TextView(context);
        textValorY.setTextSize(TypedValue.COMPLEX_UNIT_SP,tamanoLetraResolucionIncluida);
        textValorY.setLayoutParams(layoutTexto);
        textValorY.setText(y);
        textValorY.setTextSize(tamanoLetraResolucionIncluida);
        textValorY.setTextColor(colorColumna2);
        textValorY.setGravity(Gravity.CENTER_HORIZONTAL);

        fila.addView(textValorX);
        fila.addView(textValorY);
        table.addView(fila, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void removerFilas()
    {
        // Rows are cleared when any enviarDatos call came since the last clear.
        if (contador > -1)
        {
            // Removes the header too; borrar has already reset indiceFila, so the next row adds a
            // header again.
            table.removeAllViews();
            contador = -1;
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
