package com.evtavan.componentes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Circular gauge drawn entirely in onDraw. The scale sweeps 240 degrees clockwise, from 150
 * degrees (lower left) to 30 degrees (lower right). These are drawArc angles, where 0 is right and
 * 90 is down. All sizes are fractions of largo.
 */
public class GaugeSimple extends View {
    private float minimo = 0;
    private float maximo = 100;
    private float medida = 0;
    private String unidades = "UNIDADES";
    private int colorPrimerTercio = Color.rgb(0,128,0);
    private int colorSegundoTercio = Color.rgb(0,128,0);
    private int colorTercerTercio = Color.rgb(255,0,0);
    private int colorFondoTacometro=Color.BLACK;
    private int colorBordeTacometro=Color.rgb(255,128,0);
    private int colorFranjaDinamica=Color.rgb(255,0,0);
    /**
     * The three sector sweeps are laid end to end from 150 degrees. The defaults add up to 240, so
     * the coloured ring covers exactly the tick range. With any other sum the ring stops short of,
     * or runs past, the last tick.
     */
    private int angPrimerTercio = 100;
    private int angSegundoTercio = 100;
    private int angTercerTercio = 40;
    private int colorLineas = Color.rgb(255,128,0);
    private int colorNumeros = Color.rgb(255,128,0);
    private int colorNumerosDespliegue = Color.rgb(255,128,0);
    private float largo;
    private int numeroDivisiones = 25;
    private int separacionDivisionesGrandes = 5;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /*Cambiando la format del rango, también automáticamente cambian
      todos los campos dependientes que se recalculan en el ciclo onDraw*/
    public void setRango(float minimo, float maximo)
    {
        // maximo must differ from minimo. The needle angle divides by maximo - minimo, and equal
        // values give an infinite or NaN angle.
        this.minimo = minimo;
        this.maximo = maximo;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setSeparacionesDivisionesGrandes(int separacionDivisionesGrandes)
    {
        // Must be greater than zero, since onDraw takes i % separacionDivisionesGrandes. With 25
        // divisions and 5, major ticks fall at i = 0, 5, 10, 15, 20 and 25.
        this.separacionDivisionesGrandes = separacionDivisionesGrandes;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void setNumeroDivisiones(int numeroDivisiones)
    {
        this.numeroDivisiones = numeroDivisiones;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setMedida(float medida)
    {
        // Not clamped to the range. A value outside minimo..maximo turns the needle and the
        // dynamic band past the ends of the scale.
        this.medida = medida;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public float getMedida()
    {
        return medida;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setUnidades(String unidades)
    {
        this.unidades = unidades;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorBordeTacometro(int colorBordeMarco)
    {
        this.colorBordeTacometro = colorBordeMarco;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorSectores(int colorPrimerTercio, int colorSegundoTercio, int colorTercerTercio)
    {
        this.colorPrimerTercio = colorPrimerTercio;
        this.colorSegundoTercio = colorSegundoTercio;
        this.colorTercerTercio = colorTercerTercio;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setAngulosSectores(int angPrimerTercio, int angSegundoTercio, int angTercerTercio)
    {
        this.angPrimerTercio=angPrimerTercio;
        this.angSegundoTercio=angSegundoTercio;
        this.angTercerTercio=angTercerTercio;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorFondoTacometro(int colorFondoTacometro)
    {
        this.colorFondoTacometro=colorFondoTacometro;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorLineasTacometro(int color_lineas)
    {
        /*
        Las líneas del tacómetro serán esas pequeñas divisiones que indican lo que
        vale cada espacio. Igualmente, el texto de las unidades se dibuja con este color.
         */
        this.colorLineas=color_lineas;

    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorNumeros(int colorNumeros)
    {
        this.colorNumeros=colorNumeros;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
     public void setColorNumeroDespliegue(int colorNumerosDespliegue)
     {
         this.colorNumerosDespliegue=colorNumerosDespliegue;
     }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void setColorFranjaDinamica(int colorFranjaDinamica)
    {
        this.colorFranjaDinamica=colorFranjaDinamica;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /*
         En el constructor se fija el modo de dibujado por SOFTWARE.
         */
    public GaugeSimple(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        /*
        Fíjese que el programador no usa en bruto los valores de los parámetros de alto
        y ancho.
        Con estos dos valores y el cálculo según el tamaño de la pantalla,
        se obtiene una variable alta xq representa tanto el ancho como el alto
        del lienzo.
         */

        float ancho = getWidth();
        float alto = getHeight();

        // largo is 80% of the shorter side, so the outer ring (radius 0.5 largo) fits with a
        // margin; a 1000x600 view gives largo 480.
        if(ancho>alto)
        {
            largo=0.8f*alto;

        }
        else
        {
            largo=0.8f*ancho;
        }
        // From here the origin is the view centre, and every coordinate below is relative to it.
        canvas.translate(0.5f * ancho, 0.5f * alto);

        /*
        Tener en cuenta que en el sistema cartesiano de adroid,el eje X crece a la derecha
        mientras que el eje Y crece hacia abajo.
         */
        Paint pincel = new Paint();
        /*-------------------------------------------------------------------------
        Llamadas importantísimas para filtrar los bitmap en lo mejor posible.
        El Antialias es muy importante para eliminar las partes dentadas delos
        elementos dibujados.
        -------------------------------------------------------------------------*/
        pincel.setAntiAlias(true);
        pincel.setTextSize(0.05f * largo);
        pincel.setLinearText(true);
        pincel.setFilterBitmap(true);
        pincel.setDither(true);
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setStrokeWidth(0.02f * largo);
        pincel.setColor(colorBordeTacometro);
        canvas.drawCircle(0, 0, 0.5f * largo, pincel);


        pincel.setStyle(Paint.Style.FILL);
        pincel.setColor(colorFondoTacometro);
        canvas.drawCircle(0, 0, 0.48f * largo, pincel);


        float izq = -0.45f * largo;
        float arriba = -0.45f * largo;
        float der = 0.45f * largo;
        float abajo = 0.45f * largo;
        RectF rect = new RectF(izq, arriba, der, abajo);
        /*
        La función drawArc crea arcos desde el punto cero (derecha)
        en sentido horario; 90 grados queda abajo.
        */

        pincel.setStrokeWidth(0.02f * largo);
        pincel.setStyle(Paint.Style.STROKE);
        pincel.setColor(colorPrimerTercio);
        canvas.drawArc(rect, 90 + 60, angPrimerTercio, false, pincel);
        pincel.setColor(colorSegundoTercio);
        canvas.drawArc(rect, 90 + 60 + angPrimerTercio, angSegundoTercio, false, pincel);
        pincel.setColor(colorTercerTercio);
        canvas.drawArc(rect, (90 + 60 + angPrimerTercio + angSegundoTercio), angTercerTercio, false, pincel);
        //Marcado de las divisiones.

        float topeRayaPequena = (float) (0.05 * largo);
        // Ticks run inward from the outer ring at 0.5 largo. Majors are 0.05 largo long and minors
        // 0.03, so majors reach the sector arcs at 0.45.
        float topeRayaGrande = (float) (0.5 * largo);

        float angulo_rotacion = 0;

        pincel.setStyle(Paint.Style.FILL);
        int i = 0;
        while (i <= numeroDivisiones) {

            // The rotation is applied to a tick drawn straight up. i = 0 gives 240 (150 degrees in
            // drawArc terms) and i = numeroDivisiones gives 480, which is 120. With 25 divisions
            // each step is 9.6 degrees.
            angulo_rotacion = (240.0f / numeroDivisiones) * i + 240.0f;
            // save and restore around each tick undo both the tick rotation and the label
            // counter-rotation before the next tick.
            canvas.save();
            canvas.rotate(angulo_rotacion, 0, 0);

            pincel.setColor(colorLineas);

            if (i % separacionDivisionesGrandes == 0) {
                pincel.setStrokeWidth(0.01f * largo);
                canvas.drawLine(0, -topeRayaGrande, 0, -topeRayaGrande + topeRayaPequena, pincel);
                // Value per division: a 0..100 range with 25 divisions gives 4, so i = 5 is
                // labelled 20. The int cast drops fractions, so on 0..10 the label at i = 5 reads
                // 2.
                float decremento = (maximo - minimo) / numeroDivisiones;
                int numero_algarismos = (int) (minimo + (decremento * i));

                ///////
                String string_algarismos = "" + numero_algarismos;
                float ancho_cadena_numero = pincel.measureText(string_algarismos);
                //Rotación forzada de los números al contrario.
                canvas.rotate(-angulo_rotacion, 0, -topeRayaGrande + topeRayaPequena * 2.5f);
                pincel.setColor(colorNumeros);
                canvas.drawText(string_algarismos, -0.5f * ancho_cadena_numero, -topeRayaGrande + topeRayaPequena * 2.5f, pincel);

            } else {
                pincel.setStrokeWidth(0.005f * largo);
                canvas.drawLine(0, -topeRayaGrande, 0, -topeRayaGrande + (float) (topeRayaPequena * 0.6), pincel);
            }

            canvas.restore();
            i++;
        }
        /////

        float angulo_rotacion_medida = (240.0f / (maximo - minimo)) * (medida - minimo) + 240.0f;
        /*
        Importante.
        No es posible dibujar un triángulo usando un drawLine adicionando anchura a la línea.
        El rectángulo pintado se observa mejor como una raya hacia el falso centro y no terminando en el verdadero centro.
        No obstante, lo importante es que al aplicar el rotated se sabe que sucede con cada punto dibujado.
        El como se dibuja, la clase canvas se encarga de aplicarle a cada punto del dibujado la matriz de transformación.
         */
        pincel.setStrokeWidth(0.005f * largo);
        pincel.setColor(Color.RED);

        // Same mapping as the ticks: medida = minimo gives 240 and maximo gives 480. On 0..100 a
        // reading of 50 gives 360, needle straight up. Rotating back afterwards leaves the canvas
        // centred and unrotated for the hub and band.
        canvas.rotate(angulo_rotacion_medida, 0, 0);
        // The needle runs from the outer ring through the centre to 0.075 largo beyond it.
        canvas.drawLine(0, -topeRayaGrande, 0, topeRayaPequena * 1.5f, pincel);

        canvas.rotate(-angulo_rotacion_medida, 0, 0);

        /*
        Dibujado del agarre circular del gauge.
         */
        pincel.setStyle(Paint.Style.FILL);
        pincel.setColor(colorFondoTacometro);
        canvas.drawCircle(0, 0, (float) (0.4 * topeRayaPequena), pincel);

        pincel.setColor(Color.RED);
        pincel.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(0, 0, (float) (0.4 * topeRayaPequena), pincel);


        float factor_dilatacion = 0.03f;
        // The dynamic band sits at radius 0.48 largo, between the sector arcs at 0.45 and the
        // outer ring.
        RectF rect_nuevo = new RectF(
                izq - largo * factor_dilatacion,
                arriba - largo * factor_dilatacion,
                der + largo * factor_dilatacion,
                abajo + largo * factor_dilatacion
        );

        pincel.setColor(colorFranjaDinamica);
        pincel.setStrokeWidth(0.01f * largo);

        // The sweep is the degrees past minimo: 50 on 0..100 sweeps 120 degrees from the start of
        // the scale.
        canvas.drawArc(rect_nuevo, 90 + 60, angulo_rotacion_medida - 240, false, pincel);

        pincel.setStyle(Paint.Style.FILL);
        pincel.setColor(colorLineas);

        pincel.setTextSize(0.08f * largo);
        float ancho_cadena_unidades = pincel.measureText(unidades);
        canvas.drawText(unidades, -0.5f * ancho_cadena_unidades, -0.15f * largo, pincel);

        pincel.setTextSize(0.1f * largo);
        // Concatenation prints the raw float, such as 50.0 or 33.333332, without rounding.
        float ancho_cadena_numero = pincel.measureText("" + medida);
        pincel.setColor(colorNumerosDespliegue);
        canvas.drawText("" + medida, -0.5f * ancho_cadena_numero, 0.2f * largo, pincel);


        String nombreEmpresa = "Empresa.Ejemplo";
        pincel.setTextSize(0.05f * largo);
        float ancho_cadena_nombreEmpresa = pincel.measureText(nombreEmpresa);
        canvas.drawText(nombreEmpresa, -0.5f * ancho_cadena_nombreEmpresa, 0.35f * largo, pincel);

        // Matches the save at the top of onDraw and removes the centring translation.
        canvas.restore();
        ////////////////////////////////////////////////////////////////////////////////////////////
        /*
        Muy importante.
        Es ESTA la manera de forzar el diagramador a repetir el ciclo onDraw.
         */
        invalidate();
    }
}
