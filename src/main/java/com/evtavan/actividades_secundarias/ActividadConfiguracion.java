package com.evtavan.actividades_secundarias;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavan.datos.AlmacenDatosPrincipalRAM;

/**
 * <h1>Actividad Configuración</h1>
 *
 * <p>Actividad encargada que sirve para seleccionar en el MQTT___Lab tanto
 *    el sensor como la componente del mismo que se debe publicar al broker.
 *    Además es importante configurar otros parámetros como los parámetros
 *    para pintar la gráfica o el periodo de muestreo.
 */
public class ActividadConfiguracion extends Activity {

    //---------------------------------------------------------------------------------------------------------------------------------

    //  Identificadores de los botones del menú con los tipos de sensores
    //  ACCELEROMETER
    public static final int ID_AX = 1001,
                            ID_AY = 1002,
                            ID_AZ = 1003,
                            ID_A = 1004;
    //  LINEAR ACCELEROMETER
    public static final int ID_ALX = 1011,
                            ID_ALY = 1012,
                            ID_ALZ = 1013,
                            ID_AL = 1014;
    //  MAGNETOMETER
    public static final int ID_MX = 1021,
                            ID_MY = 1022,
                            ID_MZ = 1023,
                            ID_M = 1024;
    //  GYROSCOPE
    public static final int ID_WX = 1031,
                            ID_WY = 1032,
                            ID_WZ = 1033,
                            ID_W = 1034;
    //  ORIENTATION
    public static final int ID_OX = 1041,
                            ID_OY = 1042,
                            ID_OZ = 1043;
    //  OTHER SENSORS
    public static final int ID_T = 1051,   //TEMPERATURE 1051
                            ID_H = 1052,   //HUMIDITY 1052
                            ID_L = 1053;   //LUXOMETER 1053

    //---------------------------------------------------------------------------------------------------------------------------------

    //  Fuente de letra para el programa
    private int tamano_letra;

    //  Colores fuente y fondo (respectivamente) con los que pintaremos los elementos de la GUI ( excepto texto ) de la aplicación
    private int color_base,
                color_fondo;

    //  Manager de los sensores
    private SensorManager sensorManager;

    //  Variable que indica qué intent lanzar en función de la frecuencia de muestreo que estemos utilizando
    private boolean altaFrecuencia;

    //  Objetos GUI
    private Button boton_enter;
    private ScrollView panel_deslizable;
    private TextView text_periodo_muestreo,
                     text_n_datos_grafica,
                     text_intervalo;
    /**
     * The group enforces that only one option can be checked at a time. Its listener is the only
     * place where the selected sensor is written to AlmacenDatosPrincipalRAM.
     */
    private RadioGroup grupo_botones;

    //  Cuadros de texto
    private EditText edit_text_periodo_muestreo,
                     edit_text_n_datos_grafica,
                     edit_text_intervalo;

    //  Lista de posibles opciones para elegir un sensor de los que ofrece el smartphone
    private RadioButton b_ax,
                        b_ay,
                        b_az,
                        b_a,
                        b_alx,
                        b_aly,
                        b_alz,
                        b_al,
                        b_mx,
                        b_my,
                        b_mz,
                        b_m,
                        b_wx,
                        b_wy,
                        b_wz,
                        b_w,
                        b_ox,
                        b_oy,
                        b_oz,
                        b_t,    //  temperatura ambiental
                        b_h,    //  humedad relativa
                        b_l,    //  luxómetro
                        b_o;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The steps below depend on their order. altaFrecuencia and intervalo must be set before
        // the views are built, the views must exist before the layout and the sensor checks use
        // them, and the listeners are attached last.
        super.onCreate( savedInstanceState );

        //  Inicialización de algunos parámetros como el color de principio
        color_base = Color.rgb( 235, 216, 190 );
        color_fondo = Color.rgb( 237, 221, 190 );
        // The font size is read once, when the activity is created. A later change to tamanoLetras
        // only shows after the activity is recreated.
        tamano_letra = AlmacenDatosPrincipalRAM.tamanoLetras;

        //  Cogemos de las preferencias determinados valores
        SharedPreferences preferencias = getSharedPreferences("mqtt_settings", MODE_PRIVATE);
        //  Y específicamente cuál es el valor para saber si estamos en alta frecuencia o no
        altaFrecuencia = preferencias.getBoolean("altaFrecuencia", false);

        //  Valor por defecto del intervalo según la frecuencia de muestreo utilizada
        if(altaFrecuencia){
            // The default interval depends on the mode: 5 in high frequency, 100 otherwise. It
            // must be set before crearElementosGUI, because the interval field copies this value
            // when it is built. It is reset on every creation, so a value typed in an earlier
            // visit is not shown again.
            AlmacenDatosPrincipalRAM.intervalo = 5;
        }
        else{
            AlmacenDatosPrincipalRAM.intervalo = 100;
        }

        //  Creación de elementos gráficos
        crearElementosGUI();

        //  Se especifica cuáles son los parámetros de este LinearLayout princial.
        ViewGroup.LayoutParams parametro_layout_principal = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT );

        //  Se crea el LinearLayout principal para la aplicación
        setContentView( crearGUI(), parametro_layout_principal );

        //  Revisamos si tenemos que activar (o desactivar) el cuadro de texto para introducir el periodo de muestreo
        if ( altaFrecuencia ){
            // The sampling period can only be edited in high frequency mode. In slow mode the
            // field shows the stored value, and guardar() submits it unchanged.
            edit_text_periodo_muestreo.setEnabled( true );
        }
        else{
            edit_text_periodo_muestreo.setEnabled( false );
        }

        /* | ----------------------------------------------- CAPTACIÓN DE SENSORES ----------------------------------------------| */

        //  Según los sensores que haya disponibles desactivamos los que no tiene el móvil
        verificarExistenciaSensores( this );

        //  Enganches de botones, etc.
        eventos();
    }

    /*
     * Método que determina los elementos gráficos de la GUI ( botones, cuadros de texto, texto, ... )
     */
    private void crearElementosGUI(){

        //  Crear botón "ENTER" para almacenar los datos introducidos y lanzar la publicación
        boton_enter = new Button( this );
        boton_enter.setText( "ENTER" );
        // DIP units ignore the user's font scale, unlike the labels and fields that use the
        // single-argument setTextSize.
        boton_enter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tamano_letra );
        // MULTIPLY tints the platform's default button drawable with color_base instead of
        // replacing it, so the default shape and pressed states are kept.
        boton_enter.getBackground().setColorFilter( color_base, PorterDuff.Mode.MULTIPLY );

        //  Panel deslizable
        panel_deslizable = new ScrollView( this );
        panel_deslizable.setBackgroundColor( Color.BLACK );
        panel_deslizable.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );

        //  linearLayout para la lista de sensores
        LinearLayout linear_scroll = new LinearLayout( this );
        linear_scroll.setOrientation( LinearLayout.VERTICAL );
        // A ScrollView accepts a single direct child. All options therefore go into this vertical
        // layout and not directly into the panel.
        panel_deslizable.addView( linear_scroll );

        //  Parámetros layout para meter en la ScrollView los elementos
        LinearLayout.LayoutParams parametro_layout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        parametro_layout.setMargins( 5, 5, 5, 5 );

        /* | ----------------------------------------------------- CUADROS DE ENTRADA DE DATOS ----------------------------------------------- | */

        //  Crear texto para indicar al usuario qué está introduciendo en el cuadro de texto para el periodo de muestreo
        text_periodo_muestreo = new TextView( this );
        text_periodo_muestreo.setGravity( Gravity.FILL_VERTICAL );
        text_periodo_muestreo.setBackgroundColor( color_base );
        // setTextSize with a single float uses scaled pixels, so these views follow the system
        // font scale. The ENTER button sets DIP explicitly and does not follow it.
        text_periodo_muestreo.setTextSize( tamano_letra );
        text_periodo_muestreo.setText( "  SAMPLING PERIOD (en ms)" );
        text_periodo_muestreo.setTextColor( Color.BLACK );
        //  Crear cuadro de texto para introducir el periodo de muestreo
        edit_text_periodo_muestreo = new EditText( this );
        // getInstance(false, false) allows neither a sign nor a decimal point. Only non-negative
        // whole numbers can be typed, which is what Integer.valueOf in guardar() expects.
        edit_text_periodo_muestreo.setKeyListener( DigitsKeyListener.getInstance( false, false ));
        edit_text_periodo_muestreo.setTextSize( tamano_letra );
        // Fields start with the values currently held in AlmacenDatosPrincipalRAM, so the latest
        // submitted numbers are shown while the process is alive.
        edit_text_periodo_muestreo.setText( ""+ AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab );

        //  Crear texto para indicar al usuario qué está introduciendo en el cuadro de texto para el número de datos a sacar en la gráfica
        text_n_datos_grafica = new TextView( this );
        text_n_datos_grafica.setGravity( Gravity.FILL_VERTICAL );
        text_n_datos_grafica.setBackgroundColor( color_base );
        text_n_datos_grafica.setTextSize( tamano_letra );
        text_n_datos_grafica.setText( "  GRAPHIC DATA NUMBER" );
        text_n_datos_grafica.setTextColor( Color.BLACK );

        //  Crear texto para indicar al usuario qué está introduciendo en el cuadro de texto para el intervalo entre cada punto de la gráfica
        text_intervalo = new TextView( this );
        text_intervalo.setGravity( Gravity.FILL_VERTICAL );
        text_intervalo.setBackgroundColor( color_base );
        text_intervalo.setTextSize( tamano_letra );
        text_intervalo.setText( "  INTERVAL (en s)" );
        text_intervalo.setTextColor( Color.BLACK );

        //  Crear cuadro de texto para introducir el número de datos a sacar en la gráfica
        edit_text_n_datos_grafica = new EditText( this );
        edit_text_periodo_muestreo.setKeyListener( DigitsKeyListener.getInstance( false, false ));
        edit_text_n_datos_grafica.setTextSize( tamano_letra );
        edit_text_n_datos_grafica.setText( ""+ AlmacenDatosPrincipalRAM.nDatosGraficaSensorLab );
        // This field is never enabled in the code shown, so the graph data number is always
        // submitted as it was loaded.
        edit_text_n_datos_grafica.setEnabled( false );

        //  Crear cuadro de texto para introducir el intervalo entre cada punto de la gráfica
        edit_text_intervalo = new EditText( this );
        // Same digit-only rule as the sampling period, so the interval always parses as a
        // non-negative integer when it is not empty.
        edit_text_intervalo.setKeyListener( DigitsKeyListener.getInstance( false, false ));
        edit_text_intervalo.setTextSize( tamano_letra );
        edit_text_intervalo.setText( ""+ AlmacenDatosPrincipalRAM.intervalo );

        /*----------------------------------------------------------------- BOTONES TIPO ÚNICO ------------------------------------------------------------*/

        /*----------------------------------------------------------------------------------------------------------------------------------------*
         | ACCELEROMETER (-X-, -Y-, -Z- AND RESULTING)                                                                                            |
         *----------------------------------------------------------------------------------------------------------------------------------------*/

        //  b_ax: accelerometer -x-
        b_ax = new RadioButton( this );
        b_ax.setTextSize( tamano_letra );
        b_ax.setText( "ACCELEROMETER -X-" );

        //  b_ay: accelerometer -y-
        b_ay = new RadioButton( this );
        b_ay.setTextSize( tamano_letra );
        b_ay.setText( "ACCELEROMETER -Y-" );

        //  b_az: accelerometer -z-
        b_az = new RadioButton( this );
        b_az.setTextSize( tamano_letra );
        b_az.setText( "ACCELEROMETER -Z-" );

        //  b_a: accelerometer resulting
        b_a = new RadioButton( this );
        b_a.setTextSize( tamano_letra );
        b_a.setText( "ACCELEROMETER -RESULTING-" );

        /*----------------------------------------------------------------------------------------------------------------------------------------*
         | LINEAR_ACCELEROMETER (-X-, -Y-, -Z- AND RESULTING)                                                                                     |
         *----------------------------------------------------------------------------------------------------------------------------------------*/

        //  b_alx: linear accelerometer -x-
        b_alx = new RadioButton( this );
        b_alx.setTextSize( tamano_letra );
        b_alx.setText( "LINEAR ACCELEROMETER -X-" );

        //  b_aly: linear accelerometer -y-
        b_aly = new RadioButton( this );
        b_aly.setTextSize( tamano_letra );
        b_aly.setText( "LINEAR ACCELEROMETER -Y-" );

        //  b_alz: linear accelerometer -z-
        b_alz = new RadioButton( this );
        b_alz.setTextSize( tamano_letra );
        b_alz.setText( "LINEAR ACCELEROMETER -Z-" );

        //  b_al: linear accelerometer resulting
        b_al = new RadioButton( this );
        b_al.setTextSize( tamano_letra );
        b_al.setText( "LINEAR ACCELEROMETER -RESULTING-" );

        /*----------------------------------------------------------------------------------------------------------------------------------------*
         | MAGNETOMETER (-X-, -Y-, -Z- AND RESULTING)                                                                                             |
         *----------------------------------------------------------------------------------------------------------------------------------------*/
        //  b_mx: magnetometer -x-
        b_mx = new RadioButton( this );
        b_mx.setTextSize( tamano_letra );
        b_mx.setText( "MAGNETOMETER -X-" );

        //  b_my: magnetometer -y-
        b_my = new RadioButton( this );
        b_my.setTextSize( tamano_letra );
        b_my.setText( "MAGNETOMETER -Y-" );

        //  b_mz: magnetometer -z-
        b_mz = new RadioButton( this );
        b_mz.setTextSize( tamano_letra );
        b_mz.setText( "MAGNETOMETER -Z-" );

        //  b_m: magnetometer resulting
        b_m = new RadioButton( this );
        b_m.setTextSize( tamano_letra );
        b_m.setText( "MAGNETOMETER -RESULTING-" );

        /*----------------------------------------------------------------------------------------------------------------------------------------*
         | GYROSCOPE (-X-, -Y-, -Z- AND RESULTING)                                                                                                |
         *----------------------------------------------------------------------------------------------------------------------------------------*/
        //  b_wx: gyroscope -x-
        b_wx = new RadioButton( this );
        b_wx.setTextSize( tamano_letra );
        b_wx.setText( "GYROSCOPE -X-" );

        //  b_wy: gyroscope -y-
        b_wy = new RadioButton( this );
        b_wy.setTextSize( tamano_letra );
        b_wy.setText( "GYROSCOPE -Y-" );

        //  b_wz: gyroscope -z-
        b_wz = new RadioButton( this );
        b_wz.setTextSize( tamano_letra );
        b_wz.setText( "GYROSCOPE -Z-" );

        //  b_w: gyroscope resulting
        b_w = new RadioButton( this );
        b_w.setTextSize( tamano_letra );

        /*----------------------------------------------------------------------------------------------------------------------------------------*
         | ORIENTATION (-X-, -Y-, -Z-)                                                                                                            |
         *----------------------------------------------------------------------------------------------------------------------------------------*/
        //  b_ox: orientation -x-
        b_ox = new RadioButton( this );
        b_ox.setTextSize( tamano_letra );
        b_ox.setText( "ORIENTATION -X-" );

        //  b_oy: orientation -y-
        b_oy = new RadioButton( this );
        b_oy.setTextSize( tamano_letra );
        b_oy.setText( "ORIENTATION -Y-" );

        //  b_oz: orientation -z-
        b_oz = new RadioButton( this );
        b_oz.setTextSize( tamano_letra );
        b_oz.setText( "ORIENTATION -Z-" );

        /*----------------------------------------------------------------------------------------------------------------------------------------*
         | OTROS SENSORES                                                                                                                         |
         *----------------------------------------------------------------------------------------------------------------------------------------*/
        //  b_h: Humedad relativa
        b_h = new RadioButton( this );
        b_h.setTextSize( tamano_letra );
        b_h.setText( "RELATIVE HUMIDITY" );

        //  b_t: Temperatura ambiental
        b_t = new RadioButton( this );
        b_t.setTextSize( tamano_letra );
        b_t.setText( "AMBIENT TEMPERATURE" );

        //  b_l: Luxómetro
        b_l = new RadioButton( this );
        b_l.setTextSize( tamano_letra );
        b_l.setText( "LUXOMETER" );

        // These ids are stored as raw integers under "sensor_seleccionado" and are also the keys
        // of obtenerNombreSensorPorId. Renumbering a constant makes a previously saved choice
        // point to a different button or to none.
        b_ax.setId( ID_AX );
        b_ay.setId( ID_AY );
        b_az.setId( ID_AZ );
        b_a.setId( ID_A );

        b_alx.setId( ID_ALX );
        b_aly.setId( ID_ALY );
        b_alz.setId( ID_ALZ );
        b_al.setId( ID_AL );

        b_mx.setId( ID_MX );
        b_my.setId( ID_MY );
        b_mz.setId( ID_MZ );
        b_m.setId( ID_M );

        b_wx.setId( ID_WX );
        b_wy.setId( ID_WY );
        b_wz.setId( ID_WZ );

        b_ox.setId( ID_OX );
        b_oy.setId( ID_OY );
        b_oz.setId( ID_OZ );

        b_t.setId( ID_T );
        b_h.setId( ID_H );
        b_l.setId( ID_L );

        //  Crear grupo de botones que permitan escoger una y solo una opción y añadir los botones anteriores
        grupo_botones = new RadioGroup(this );
        grupo_botones.setOrientation( LinearLayout.VERTICAL );
        grupo_botones.setWeightSum( 20.0f );

        RadioGroup.LayoutParams parametros_boton = new RadioGroup.LayoutParams( RadioGroup.LayoutParams.MATCH_PARENT, 0, 1f );

        //  Añadir botones al grupo de posibles opciones de único botón
        grupo_botones.addView( b_ax );
        grupo_botones.addView( b_ay );
        grupo_botones.addView( b_az );
        grupo_botones.addView( b_a );

        grupo_botones.addView( b_alx );
        grupo_botones.addView( b_aly );
        grupo_botones.addView( b_alz );
        grupo_botones.addView( b_al );

        // Views are listed in the order they are added, so the luxometer option sits after the
        // linear accelerometer group rather than with the other single-value sensors.
        grupo_botones.addView( b_l );

        grupo_botones.addView( b_mx );
        grupo_botones.addView( b_my );
        grupo_botones.addView( b_mz );
        grupo_botones.addView( b_m );

        grupo_botones.addView( b_wx );
        grupo_botones.addView( b_wy );
        grupo_botones.addView( b_wz );

        grupo_botones.addView( b_ox );
        grupo_botones.addView( b_oy );
        grupo_botones.addView( b_oz );

        grupo_botones.addView( b_h );
        grupo_botones.addView( b_t );

        //  Añadimos el grupo de botones del menú de tipos de sensores disponibles en el dispositivo móvil
        linear_scroll.addView( grupo_botones );

        /*--------------------------------------------------------------------------------------------------------------------------------------------------*/

        /*
         * Bloque de recuperación de la última posición seleccionada por el usuario
         */

        //  Recuperación de la última posición seleccionada por el usuario ( por defecto se muestra el indicado según el ID )
        SharedPreferences prefs = getSharedPreferences("preferencias_sensores", MODE_PRIVATE );
        // -1 means no selection has been saved yet. It is also the value that makes
        // obtenerNombreSensorPorId fall through to its default text.
        int id_guardado = prefs.getInt("sensor_seleccionado", -1 );

        //  Revisamos que se muestre en el menú el botón seleccionado
        if ( id_guardado != -1 ){
            // The check is posted rather than called directly because the change listener is
            // attached later, in eventos(). The posted call runs after onCreate has returned, so
            // the listener exists by then. It fills AlmacenDatosPrincipalRAM from the restored
            // button and writes the same id back to the preferences, just as a tap would.
            grupo_botones.post( () -> grupo_botones.check( id_guardado ) );
        }

        // The toast is shown on every creation, even when nothing was saved. In that case it shows
        // the default text from obtenerNombreSensorPorId.
        String nombre = obtenerNombreSensorPorId(id_guardado);
        Toast.makeText( this, "Selected sensor: " + nombre, Toast.LENGTH_SHORT ).show();

        //-----------------------------------------------------------------------------------------------------------------------------------------------------------
    }

    /*
     * Método que devuelve la distribución básica de la GUI.
     */
    private LinearLayout crearGUI(){

        LinearLayout linear_principal = new LinearLayout( this );
        linear_principal.setOrientation( LinearLayout.VERTICAL );
        linear_principal.setBackgroundColor( Color.WHITE );
        // Row heights are shares of this sum. For example, 0.75 / 10 gives each of the first three
        // rows 7.5% of the height, 7 / 10 gives the list 70%, and 1 / 10 gives the button row 10%.
        linear_principal.setWeightSum( 10.0f );

        //  Crear las filas ( mediante LinearLayouts horizontales ) que van a componer la GUI...

        //  Primera fila, segunda fila, tercera fila, cuarta fila y quinta fila
        LinearLayout linearLayoutPrimeraFila = new LinearLayout( this ),
                linearLayoutSegundaFila = new LinearLayout( this ),
                linearLayoutTerceraFila = new LinearLayout( this ),
                linearLayoutCuartaFila  = new LinearLayout( this ),
                linearLayoutQuintaFila = new LinearLayout( this );

        //linearLayoutPrimeraFila, linearLayoutSegundaFila y linearLayoutTerceraFila
        linearLayoutPrimeraFila.setBackgroundColor( color_fondo );
        // With a sum of 2 and two children of weight 1 each, the label and its field each take
        // half of the row width.
        linearLayoutPrimeraFila.setWeightSum( 2.0f );
        linearLayoutPrimeraFila.setOrientation( LinearLayout.HORIZONTAL );

        linearLayoutSegundaFila.setBackgroundColor( color_fondo );
        linearLayoutSegundaFila.setWeightSum( 2.0f );
        linearLayoutSegundaFila.setOrientation( LinearLayout.HORIZONTAL );

        linearLayoutTerceraFila.setBackgroundColor( color_fondo );
        linearLayoutTerceraFila.setWeightSum( 2.0f );
        linearLayoutTerceraFila.setOrientation( LinearLayout.HORIZONTAL );

        //  linearLayoutCuartaFila
        linearLayoutCuartaFila.setBackgroundColor( Color.BLACK );
        linearLayoutCuartaFila.setOrientation( LinearLayout.VERTICAL );
        // The scroll panel is the only child of the fourth row and takes its full height from the
        // row's weight.
        linearLayoutCuartaFila.addView( panel_deslizable );

        //  linearLayoutQuintaFila
        linearLayoutQuintaFila.setBackgroundColor( color_fondo );
        // The single ENTER button has weight 1 out of 1, so it fills the whole width of the last
        // row.
        linearLayoutQuintaFila.setWeightSum( 1.0f );
        linearLayoutQuintaFila.setOrientation( LinearLayout.HORIZONTAL );

        //  Parámetros ( para indicar las proporciones entre las filas ) para cada una de las filas
        LinearLayout.LayoutParams parametrosFilas_1_2_3 = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0 );
        parametrosFilas_1_2_3.weight = 0.75f;

        linearLayoutPrimeraFila.setLayoutParams( parametrosFilas_1_2_3 );
        linearLayoutSegundaFila.setLayoutParams( parametrosFilas_1_2_3 );
        linearLayoutTerceraFila.setLayoutParams( parametrosFilas_1_2_3 );

        //  Parámetros para la cuarta fila
        LinearLayout.LayoutParams parametrosFila_4 = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0 );
        parametrosFila_4.weight = 7.0f;
        linearLayoutCuartaFila.setLayoutParams( parametrosFila_4 );

        //  Parámetros para la quinta fila
        LinearLayout.LayoutParams parametrosFila_5 = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0 );
        parametrosFila_5.weight = 1.0f;
        linearLayoutQuintaFila.setLayoutParams( parametrosFila_5 );

        //  Añadir las 5 filas al LinearLayout principal de la GUI
        linear_principal.addView( linearLayoutPrimeraFila );
        linear_principal.addView( linearLayoutSegundaFila );
        linear_principal.addView( linearLayoutTerceraFila );
        linear_principal.addView( linearLayoutCuartaFila );
        linear_principal.addView( linearLayoutQuintaFila );

        //  Colocar dentro de cada fila los elementos GUI correspondientes.

        //  Parámetros para cada elemento GUI de las filas 1, 2 y 3
        LinearLayout.LayoutParams parametros_pegado_elementos_filas_1_2_3 = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT );
        // This one params object is shared by all six label and field views. Changing it later
        // changes all of them at once.
        parametros_pegado_elementos_filas_1_2_3.weight = 1.0f;

        //  Pegar en la primera fila elementos GUI
        text_periodo_muestreo.setLayoutParams( parametros_pegado_elementos_filas_1_2_3 );
        edit_text_periodo_muestreo.setLayoutParams( parametros_pegado_elementos_filas_1_2_3 );

        linearLayoutPrimeraFila.addView( text_periodo_muestreo );
        linearLayoutPrimeraFila.addView( edit_text_periodo_muestreo );

        //  Pegar en la segunda fila elementos GUI
        text_n_datos_grafica.setLayoutParams( parametros_pegado_elementos_filas_1_2_3 );
        edit_text_n_datos_grafica.setLayoutParams( parametros_pegado_elementos_filas_1_2_3 );

        linearLayoutSegundaFila.addView( text_n_datos_grafica );
        linearLayoutSegundaFila.addView( edit_text_n_datos_grafica );

        //  Pegar en la tercera fila elementos GUI
        text_intervalo.setLayoutParams( parametros_pegado_elementos_filas_1_2_3 );
        edit_text_intervalo.setLayoutParams( parametros_pegado_elementos_filas_1_2_3 );

        linearLayoutTerceraFila.addView( text_intervalo );
        linearLayoutTerceraFila.addView( edit_text_intervalo );

        //  Pegar en la quinta fila elementos GUI
        LinearLayout.LayoutParams parametro_pegado_elementos_fila_quinta = new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.MATCH_PARENT );
        parametro_pegado_elementos_fila_quinta.weight = 1.0f;
        boton_enter.setLayoutParams( parametro_pegado_elementos_fila_quinta );
        linearLayoutQuintaFila.addView( boton_enter );

        return linear_principal;
    }

    /*
     * Método que engancha los callbacks de eventos a los elementos gráficos de la GUI
     */
    private void eventos(){

        /*
         * Enganche del listener al botón ENTER.
         *    Salva los parámetros que se recogen en la GUI, lanza la actividad de publicación y cierra esta actividad.
         */
        boton_enter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    //  Se lanza la actividad de ActividadSensorLabPUB
                    lanzarPUB();

                    //  Y se destruye esta actividad de configuración
                    onBackPressed();
                } catch ( NumberFormatException e ){
                    //  Un campo vacío o con demasiadas cifras se rechaza y la pantalla se queda
                    Toast.makeText( ActividadConfiguracion.this, "Enter a whole number in each field", Toast.LENGTH_SHORT ).show();
                }
            }
        });


        /*
         * Enganche del listener al grupo de botones.
         *    Almacena el sensor, la componente y la unidad según la opción seleccionada y guarda la selección en las preferencias.
         */
        grupo_botones.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            // This runs for user taps and also for the posted check that restores the saved
            // selection. The id is compared against each button in turn, and since all ids are
            // distinct at most one branch applies. For the three-axis sensors, componente is 1, 2
            // and 3 for X, Y and Z, and 4 for the resulting value. Single-value sensors always use
            // 1.
            @Override
            public void onCheckedChanged(RadioGroup grupo, int id_opcion) {

                /*----------------------------------------------------------------------------------------------------------------------------------------*
                 | ACCELEROMETER (-X-, -Y-, -Z-)                                                                                                          |
                 *----------------------------------------------------------------------------------------------------------------------------------------*/
                if ( id_opcion == b_ax.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ACCEL. -X-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ACCELEROMETER;
                    AlmacenDatosPrincipalRAM.unidad = "ax (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_ay.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ACCEL. -Y-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ACCELEROMETER;
                    AlmacenDatosPrincipalRAM.unidad = "ay (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 2;
                }

                if ( id_opcion == b_az.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ACCEL. -Z-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ACCELEROMETER;
                    AlmacenDatosPrincipalRAM.unidad = "az (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 3;
                }

                if ( id_opcion == b_a.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ACCEL. ";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ACCELEROMETER;
                    AlmacenDatosPrincipalRAM.unidad = "a (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 4;
                }

                /*----------------------------------------------------------------------------------------------------------------------------------------*
                 | LINEAR ACCELEROMETER (-X-, -Y-, -Z-)                                                                                                   |
                 *----------------------------------------------------------------------------------------------------------------------------------------*/
                if ( id_opcion == b_alx.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "LINEAR ACCEL -X-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_LINEAR_ACCELERATION;
                    AlmacenDatosPrincipalRAM.unidad = "ax (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_aly.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "LINEAR ACCEL -Y-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_LINEAR_ACCELERATION;
                    AlmacenDatosPrincipalRAM.unidad = "ay (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 2;
                }

                if ( id_opcion == b_alz.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "LINEAR ACCEL -Z-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_LINEAR_ACCELERATION;
                    AlmacenDatosPrincipalRAM.unidad = "az (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 3;
                }

                if ( id_opcion == b_al.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "LINEAR ACCEL";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_LINEAR_ACCELERATION;
                    AlmacenDatosPrincipalRAM.unidad = "a (m/s\u00B2)";
                    AlmacenDatosPrincipalRAM.componente = 4;
                }

                /*----------------------------------------------------------------------------------------------------------------------------------------*
                 | MAGNETOMETER (-X-, -Y-, -Z-)                                                                                                           |
                 *----------------------------------------------------------------------------------------------------------------------------------------*/
                if ( id_opcion == b_mx.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "MAGNET. -X-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_MAGNETIC_FIELD;
                    AlmacenDatosPrincipalRAM.unidad = "Bx (uT)";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_my.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "MAGNET. -Y-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_MAGNETIC_FIELD;
                    AlmacenDatosPrincipalRAM.unidad = "By (uT)";
                    AlmacenDatosPrincipalRAM.componente = 2;
                }

                if ( id_opcion == b_mz.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "MAGNET. -Z-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_MAGNETIC_FIELD;
                    AlmacenDatosPrincipalRAM.unidad = "Bz (uT)";
                    AlmacenDatosPrincipalRAM.componente = 3;
                }

                if ( id_opcion == b_m.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "MAGNET.";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_MAGNETIC_FIELD;
                    AlmacenDatosPrincipalRAM.unidad = "B (uT)";
                    AlmacenDatosPrincipalRAM.componente = 4;
                }

                /*----------------------------------------------------------------------------------------------------------------------------------------*
                 | GYROSCOPE (-X-, -Y-, -Z-)                                                                                                              |
                 *----------------------------------------------------------------------------------------------------------------------------------------*/

                if ( id_opcion == b_wx.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "GYROSCOPE -X-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_GYROSCOPE;
                    AlmacenDatosPrincipalRAM.unidad = "Wx (rad/s)";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_wy.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "GYROSCOPE -Y-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_GYROSCOPE;
                    AlmacenDatosPrincipalRAM.unidad = "Wy (rad/s)";
                    AlmacenDatosPrincipalRAM.componente = 2;
                }

                if ( id_opcion == b_wz.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "GYROSCOPE -Z-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_GYROSCOPE;
                    AlmacenDatosPrincipalRAM.unidad = "Wz (rad/s)";
                    AlmacenDatosPrincipalRAM.componente = 3;
                }

                /*----------------------------------------------------------------------------------------------------------------------------------------*
                 | ORIENTATION (-X-, -Y-, -Z-)                                                                                                            |
                 *----------------------------------------------------------------------------------------------------------------------------------------*/

                if ( id_opcion == b_ox.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ORIENTATION -X-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ORIENTATION;
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_oy.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ORIENTATION -Y-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ORIENTATION;
                    AlmacenDatosPrincipalRAM.componente = 2;
                }

                if ( id_opcion == b_oz.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "ORIENTATION -Z-";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_ORIENTATION;
                    AlmacenDatosPrincipalRAM.componente = 3;
                }

                /*----------------------------------------------------------------------------------------------------------------------------------------*
                 |  OTROS SENSORES: Temperatura ambiente, humedad relativa y luxómetro                                                                    |
                 *----------------------------------------------------------------------------------------------------------------------------------------*/

                if ( id_opcion == b_t.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "TEMPERATURE";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_AMBIENT_TEMPERATURE;
                    AlmacenDatosPrincipalRAM.unidad = "\u00B0C";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_l.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "LUXOMETER";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_LIGHT;
                    AlmacenDatosPrincipalRAM.unidad = "lx";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                if ( id_opcion == b_h.getId() ){
                    AlmacenDatosPrincipalRAM.dato_sensor = "RELATIVE HUMIDITY";
                    AlmacenDatosPrincipalRAM.tipo_sensor = Sensor.TYPE_RELATIVE_HUMIDITY;
                    AlmacenDatosPrincipalRAM.unidad = "HR (%)";
                    AlmacenDatosPrincipalRAM.componente = 1;
                }

                //  Guardamos la última posición seleccionada por el usuario y se recupera en los sucesivos lanzamientos de la aplicación
                SharedPreferences prefs = getSharedPreferences( "preferencias_sensores", MODE_PRIVATE );
                SharedPreferences.Editor editor = prefs.edit();
                // apply() writes asynchronously, so changing the selection does not block the UI
                // thread. The in-memory preferences are updated at once.
                editor.putInt( "sensor_seleccionado", id_opcion );
                editor.apply();
            }
        });

    }

    /*
     * Método que desactiva los botones de los tipos de sensores no disponibles en el smartphone.
     */
    private void verificarExistenciaSensores( Context context ){

        //  ACCELEROMETER
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of that type. All buttons of
        // the group are then disabled together. This must run after crearElementosGUI, since it
        // dereferences every button.
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ) == null ){
            b_a.setEnabled( false );
            b_ax.setEnabled( false );
            b_ay.setEnabled( false );
            b_az.setEnabled( false );
        }

        //  AMBIENT TEMPERATURE
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_AMBIENT_TEMPERATURE ) == null ){
            b_t.setEnabled( false );
        }

        //  GYROSCOPE
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_GYROSCOPE ) == null ){
            b_wx.setEnabled( false );
            b_wy.setEnabled( false );
            b_wz.setEnabled( false );
        }

        //  LUXOMETER
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_LIGHT ) == null ){
            b_l.setEnabled( false );
        }

        //  LINEAR_ACCELERATION
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_LINEAR_ACCELERATION ) == null ){
            b_al.setEnabled( false );
            b_alx.setEnabled( false );
            b_aly.setEnabled( false );
            b_alz.setEnabled( false );
        }

        //  MAGNETOMETER
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_MAGNETIC_FIELD ) == null ){
            b_m.setEnabled( false );
            b_mx.setEnabled( false );
            b_my.setEnabled( false );
            b_mz.setEnabled( false );
        }

        //  ORIENTATION
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_ORIENTATION ) == null ){
            b_ox.setEnabled( false );
            b_oy.setEnabled( false );
            b_oz.setEnabled( false );
        }

        //  OTHER
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_RELATIVE_HUMIDITY ) == null ){
            b_h.setEnabled( false );
        }

        //  Si el dispositivo ofrece el sensor de temperatura antiguo ( TYPE_TEMPERATURE ) se desactiva la opción de temperatura ambiente
        if ( sensorManager.getDefaultSensor( Sensor.TYPE_TEMPERATURE ) != null ){
            // This test runs after the ambient temperature test, so a device that reports the
            // older TYPE_TEMPERATURE sensor gets the temperature option disabled even when an
            // ambient temperature sensor also exists.
            b_t.setEnabled( false );
        }
    }

    /*
     * Método que guarda la configuración y lanza la actividad de publicación
     *    ( FAST o SLOW según la frecuencia de muestreo elegida ).
     */
    private void lanzarPUB() {

        //  Antes de lanzar la actividad de publicación debemos almacenar los datos introducidos por el usuario
        guardar();

        // guardar() runs before any activity is started, so the publishing activity reads the
        // values just parsed. If a field is empty or holds more digits than an int can take,
        // Integer.valueOf throws NumberFormatException to the ENTER listener. In that case no
        // activity is started and the three preferences are not written.
        Intent intent;

        // The same saved values go to one of two publishing activities. The choice depends only on
        // the altaFrecuencia flag read in onCreate.
        if( altaFrecuencia ){       /*   Se ejecuta si el usuario ha escogido una alta frecuencia para la publicación de los datos   */
            //  Creamos el Intent para la alta frecuencia
            intent = new Intent( this, ActividadSensorLabPUB_FAST.class );
            startActivity( intent );
        } else {
            intent = new Intent( this, ActividadSensorLabPUB_SLOW.class );
            startActivity( intent );
        }
    }

    /*
     *  Método que guarda los datos correspondientes a la configuración de la aplicación ( periodo de muestreo, datos de la gráfica e intervalo )
     */
    private void guardar(){
        //  Cogemos el valor del campo de texto donde indica el usuario el periodo de muestreo utilizado
        String periodo = edit_text_periodo_muestreo.getText().toString();
        //  Y lo parseamos a entero con la llamada a Integer.valueOf() y lo almacenamos en una variable de la clase que lleva registrada los valores indicados por el usuario
        AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab = Integer.valueOf( periodo );

        //  Cogemos el valor del campo de texto con el número de datos de la gráfica
        String n_datos = edit_text_n_datos_grafica.getText().toString();
        //  Y lo parseamos a entero con la llamada a Integer.valueOf() y lo almacenamos en una variable de la clase que lleva registrada los valores indicados por el usuario
        AlmacenDatosPrincipalRAM.nDatosGraficaSensorLab = Integer.valueOf( n_datos );

        //  Cogemos el valor del campo de texto donde indica el usuario el intervalo
        String intervalo = edit_text_intervalo.getText().toString();
        //  Y lo parseamos a entero con la llamada a Integer.valueOf() y lo almacenamos en una variable de la clase que lleva registrada los valores indicados por el usuario
        AlmacenDatosPrincipalRAM.intervalo = Integer.valueOf( intervalo );

        //  Recuperación de los ajustes de usuario almacenados en su memoria del smartphone
        SharedPreferences preferencias = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE );
        //  Definir un objeto para editar el valor de una etiqueta en concreto
        SharedPreferences.Editor editor = preferencias.edit();

        //  Guardar en los ajustes de usuario del dispositivo nuestro para cargarlo en la próxima sesión de la actividad
        editor.putInt("periodoMuestreoSensorLab", AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab );
        // Three different preference files are used in this class: "mqtt_settings" for the mode,
        // "preferencias_sensores" for the selected button, and "MisPreferencias" for these three
        // numbers. Reading a key from the wrong file returns its default value.
        editor.putInt("nDatosGraficaSensorLab", AlmacenDatosPrincipalRAM.nDatosGraficaSensorLab );
        editor.putInt("intervalo", AlmacenDatosPrincipalRAM.intervalo );

        //  Y por último aplicamos y salvamos los cambios en las preferencias de usuario de la actividad
        editor.commit();
    }

    /**
     * Maps the stored ids to the text used only in the toast. Any id not listed, including -1,
     * gets the fallback text. A few names are shorter than the matching button labels.
     */
    private String obtenerNombreSensorPorId(int id) {
        switch (id) {
            case ID_AX: return "ACCELEROMETER -X-";
            case ID_AY: return "ACCELEROMETER -Y-";
            case ID_AZ: return "ACCELEROMETER -Z-";
            case ID_A: return "ACCELEROMETER -RESULTING-";

            case ID_ALX: return "LINEAR ACCEL. -X-";
            case ID_ALY: return "LINEAR ACCEL. -Y-";
            case ID_ALZ: return "LINEAR ACCEL. -Z-";
            case ID_AL: return "LINEAR ACCEL. -RESULTING-";

            case ID_MX: return "MAGNETOMETER -X-";
            case ID_MY: return "MAGNETOMETER -Y-";
            case ID_MZ: return "MAGNETOMETER -Z-";
            case ID_M: return "MAGNETOMETER -RESULTING-";

            case ID_WX: return "GYROSCOPE -X-";
            case ID_WY: return "GYROSCOPE -Y-";
            case ID_WZ: return "GYROSCOPE -Z-";

            case ID_OX: return "ORIENTATION -X-";
            case ID_OY: return "ORIENTATION -Y-";
            case ID_OZ: return "ORIENTATION -Z-";

            case ID_T: return "TEMPERATURE";
            case ID_H: return "HUMIDITY";
            case ID_L: return "LUXOMETER";
            default: return "SENSOR DESCONOCIDO";
        }
    }
}
