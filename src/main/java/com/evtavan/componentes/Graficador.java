/*
 * Extends an MPAndroidChart line chart so it plots one series as a filled cubic curve and draws a
 * crosshair over it, labelled with the touched point's approximate axis values. The series style
 * setters only store values that setDatos reads when it builds a new data set, so they must be
 * called before setDatos. The background, axis-text and description setters change the chart at
 * once. The touch listener records the finger position, and onDraw reads it to draw the overlay
 * and then invalidates, so the overlay keeps following the finger.
 */
package com.evtavan.componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Graficador  extends LineChart {

    /**
     * Series style values are read only when setDatos builds a data set, so a change made later
     * shows only after the next setDatos.
     */
    private String tituloEjeY = "";
    private int colorLinea;
    private int colorValores;
    private int colorMarcadores;
    private float grosorLinea=1F;
    /**
     * Passed to setVisibleXRangeMaximum in setDatos, in x-axis units: with 10, at most 10 units of
     * x are on screen at once.
     */
    private int tiempo_dominio_visible = 10;
    private LineData lineData;
    private LineDataSet lineDataSet;
    public void setDominioVisible(int tiempo_dominio_visible)
    {
        this.tiempo_dominio_visible=tiempo_dominio_visible;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setDatos(ArrayList datos)
    {
        // Builds a new data set on each call, which replaces any earlier series; tituloEjeY
        // becomes its label.
        lineDataSet = new LineDataSet(datos,tituloEjeY);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawValues(false);
        lineDataSet.setLineWidth(grosorLinea);
        lineDataSet.setColor(colorLinea);
        lineDataSet.setValueTextColor(colorValores);
        lineDataSet.setCircleColor(colorMarcadores);
        lineData = new LineData(lineDataSet);
        /////////////////////////////
        // Set at once, so the refresh, range and move below work on these data.
        asignarDatos();
        this.notifyDataSetChanged();
        this.setVisibleXRangeMaximum(tiempo_dominio_visible);
        // Uses the entry count as the x position to move the viewport to: with 50 entries it moves
        // to x = 50.
        this.moveViewToX(lineData.getEntryCount());
        /////////////////////////////
        this.invalidate();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setGrosorLinea(float grosorLinea)
    {
        this.grosorLinea=grosorLinea;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorLinea(int colorLinea)
    {
        this.colorLinea=colorLinea;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorFondo(int colorFondo)
    {
        this.setBackgroundColor(colorFondo);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorTextoEjes(int colorTextoEjes)
    {
        // Applies at once to both y axes, the x axis, the legend and the description.
        this.getAxisLeft().setTextColor(colorTextoEjes);
        this.getAxisRight().setTextColor(colorTextoEjes);
        this.getXAxis().setTextColor(colorTextoEjes);
        this.getLegend().setTextColor(colorTextoEjes);
        this.getDescription().setTextColor(colorTextoEjes);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorValores(int colorValores)
    {
        this.colorValores=colorValores;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setTituloEjeX(String tituloEjeX)
    {
        this.getDescription().setText(tituloEjeX);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setTituloEjeY(String tituloEjeY)
    {
        this.tituloEjeY=tituloEjeY;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorMarcadores(int colorMarcadores)
    {
        this.colorMarcadores=colorMarcadores;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Graficador(Context pantallaContenedora)
    {
        super(pantallaContenedora);
        // Dibujado por software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ////////////////////////////////////////////////////////////////////////////////////////////
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every event, so the chart's own onTouchEvent never gets
                // them. Only ACTION_MOVE updates the point, so a tap without moving leaves the
                // crosshair where it was. Nothing here invalidates; onDraw's own invalidate picks
                // up the new values.
                int action = event.getAction();
                float x = event.getX();
                float y = event.getY();
                switch (action)
                {
                    case MotionEvent.ACTION_MOVE:
                        move_x = x;
                        move_y = y;
                        break;
                }
                return true;
            }
        });
    }
    private float x;
    private float y;
    /**
     * Both start at 0, so until the first move the crosshair lies along the top and left edges.
     */
    private float move_x;
    private float move_y;

    @Override
    public void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);
        Paint pincel = new Paint();
        pincel.setColor(Color.GREEN);
        // The crosshair is drawn before the null check, so it shows even with no data.
        canvas.drawLine(0,move_y,this.getWidth(),move_y,pincel);
        canvas.drawLine(move_x,0,move_x,this.getHeight(),pincel);

        if (lineData == null)
        {
            // This return also skips the invalidate at the end, so without data the crosshair only
            // moves when something else redraws the chart.
            return;
        }

        /*
        Conversión de la posición del toque, en píxeles, a valores de los ejes.
        */

        float maximo_x=lineData.getXMax();
        float minimo_x=lineData.getXMin();
        float maximo_y=lineData.getYMax();
        float minimo_y=lineData.getYMin();
        Transformer trans = this.getTransformer(lineDataSet.getAxisDependency());
        // Pixel y grows downward, so y_max sits above y_min and alto_grilla comes out negative,
        // which makes points above zero read as positive.
        float x_max=(float)(trans.getPixelForValues(lineData.getXMax(),lineData.getYMax()).x);
        float x_min=(float)(trans.getPixelForValues(lineData.getXMin(),lineData.getYMax()).x);
        float y_max=(float)(trans.getPixelForValues(lineData.getXMax(),lineData.getYMax()).y);
        float y_min=(float)(trans.getPixelForValues(lineData.getXMin(),lineData.getYMin()).y);
        float ancho_grilla = x_max-x_min;
        float alto_grilla = y_max-y_min;

        float x_cero=(float)(trans.getPixelForValues(0.0f,0.0f).x);
        float y_cero=(float)(trans.getPixelForValues(0.0f,0.0f).y);

        // Axis units per pixel, times the distance from the pixel of zero. Example: x data from 0
        // to 10 over pixels 100 to 600 give 10/500 = 0.02, and a touch at 350 gives 250 * 0.02 =
        // 5.0. For y from 0 to 20, with y_max at pixel 50 and y_min at 450, the factor is 20/-400
        // = -0.05, and a touch at 250 gives -200 * -0.05 = 10.0. If all x values, or all y values,
        // are equal, the factor is 0/0, which is NaN.
        float valor_x =((maximo_x-minimo_x)/ancho_grilla)*(move_x-x_cero);
        float valor_y =((maximo_y-minimo_y)/alto_grilla)*(move_y-y_cero);
        String string_valor_x,string_valor_y;
        // DecimalFormat follows the default locale, which may use a comma as decimal mark;
        // replacing it keeps the comma between the two numbers as the only one.
        DecimalFormat precision = new DecimalFormat("0.0");
        string_valor_x=precision.format(valor_x);
        string_valor_y=precision.format(valor_y);
        string_valor_x=string_valor_x.replace(",",".");
        string_valor_y=string_valor_y.replace(",",".");
        String resultado = "("+string_valor_x+","+string_valor_y+")";
        pincel.setTextSize(AlmacenDatosPrincipalRAM.tamanoLetras*3);
        float indent = AlmacenDatosPrincipalRAM.tamanoLetras*2;
        float ancho_texto = pincel.measureText(resultado);

        pincel.setColor(Color.YELLOW);
        canvas.drawText(resultado,move_x-0.5f*ancho_texto,move_y-indent,pincel);
        // Asks for the next frame at once, so the label tracks move_x and move_y.
        this.invalidate();
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void asignarDatos()
    {
        setData(lineData);
    }
}
