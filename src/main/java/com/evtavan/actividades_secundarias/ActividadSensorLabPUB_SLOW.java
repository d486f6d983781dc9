/*
 * Samples one phone sensor into a timed run that is shown live and published over MQTT. Sensor
 * callbacks keep the latest rounded reading in medida and rescale the gauge. A worker thread
 * started by START wakes every sampling period, copies that reading into medida_enviar, advances a
 * millisecond clock, posts a UI update to the main-thread handler and publishes a JSON message.
 * The UI update appends the sample to the shared store, the table, the graph and the text file,
 * and ends the run once the configured interval is passed. The buttons take the order CONNECT,
 * START, then STOP or the automatic end, then SAVE; sensor type, component, unit and timing come
 * from AlmacenDatosPrincipalRAM.
 */
package com.evtavan.actividades_secundarias;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.evtavan.componentes.GaugeSimple;
import com.evtavan.componentes.Graficador;
import com.evtavan.componentes.Tabla;
import com.evtavan.comunicaciones.ClientePubSubMQTT;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;
import com.evtavan.datos.DatosTXT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable for the sampling worker and SensorEventListener for the readings. Both roles
 * share the fields below: the worker thread reads values that the sensor callback writes on the
 * main thread.
 */
public class ActividadSensorLabPUB_SLOW extends Activity implements Runnable, SensorEventListener {
   /**
    * Kept as a field because the GRAPH/TABLE toggle swaps the table and the graph inside this row.
    */
   private LinearLayout linear_layout_segunda_fila;
    private LinearLayout.LayoutParams parametros_tabla_grafica;
    private SensorManager sensorManager;
    /**
     * Holds the current worker thread. run compares itself against it, so a thread replaced by a
     * newer START ends after its sleep.
     */
    private volatile Thread hilo;
    private volatile boolean corriendo;
    private int periodo;
    private GaugeSimple gauge;
    private Tabla tabla;
    private Button botonConectar, boton_tabla_grafica, botonGuardar;
    private Graficador graficador;
    private int tamanoLetraResolucionIncluida;
    private DatosTXT archivoTxt;
    private String unidad;

    int i;

    private ClientePubSubMQTT cliente;

    private TextView text_aviso;
    /**
     * Gauge range, rewritten by the escala methods on each sensor event and published with each
     * sample. For sensor types that have no escala method, the previous values stay.
     */
    private int maximo =100;
    private int minimo =0;
    private int numero_datos_grafica = 20;
    /**
     * medida is the latest rounded reading from the sensor callback. medida_enviar is the copy the
     * worker takes once per period, so the UI row and the JSON message of one sample carry the
     * same value.
     */
    private float medida, medida_enviar;

    /**
     * Created with the activity on the main thread, so both runnables posted here run on the UI
     * thread even when the worker posts them.
     */
    private final Handler myHandler = new Handler();
    /**
     * tiempo is the elapsed run time in milliseconds; inicio and fin are the flags published as
     * iniciar and final.
     */
    private int tiempo = 0, fin = 1, inicio = 0;
    private int color_base = Color.rgb(235, 216, 190);
    private int color_fondo = Color.rgb(237, 221, 190);

    final Runnable actualizacionMuestra = new Runnable() {
        public void run() {
            // Converts milliseconds to seconds with two decimals, e.g. tiempo 1250 gives
            // round(125.0)/100 = 1.25.
            float tiempo_en_segundos = (float) (Math.round(tiempo * 0.001 * 100)) / 100;

            tabla.enviarDatos("" + tiempo_en_segundos, "" + medida_enviar);
            // Integer arithmetic gives the visible window in whole seconds, e.g. 20 points at 500
            // ms gives 20*500/1000 = 10.
            graficador.setDominioVisible(numero_datos_grafica * periodo / 1000);
            graficador.setTituloEjeY(AlmacenDatosPrincipalRAM.unidad);

            // The graph is handed the whole shared list, so the new point is added to the store
            // first.
            AlmacenDatosPrincipalRAM.datos.add(new Entry(tiempo_en_segundos, medida_enviar));

            graficador.setDatos(AlmacenDatosPrincipalRAM.datos);
            archivoTxt.llenarDatos(tiempo_en_segundos, medida_enviar);

            // The sample that first passes the interval is still recorded before the run stops,
            // e.g. intervalo 10 with 500 ms steps ends after the 10.5 s row. Setting the label to
            // SAVE makes the next click on that button save the file.
            if (tiempo_en_segundos> AlmacenDatosPrincipalRAM.intervalo){
                detenerHilo();
                botonGuardar.setText("SAVE");
                botonConectar.setEnabled(true);
            }

        }
    };
    final Runnable actualizacionAviso = new Runnable() {
        public void run() {
            // Shows the connection status string held in the shared store.
            String aviso =  AlmacenDatosPrincipalRAM.conectado_PubSub;
            text_aviso.setText(aviso);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tamanoLetraResolucionIncluida = AlmacenDatosPrincipalRAM.tamanoLetras; // obtenemos el tamaño en sp de las PDI adaptado a la resolución
        archivoTxt = new DatosTXT(this); // creamos el objeto "archivo de texto" para recoger los datos de los datos que se midan y luego guardarlos

        // The widgets must exist before crearGUI places them and before eventos attaches
        // listeners. The MQTT client is created last but connects only on the CONNECT click.
        crearElementosGUI();
        LayoutParams parametro_layout_principal = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(crearGUI(), parametro_layout_principal);
        eventos();
        crearClientePub();
    }

    private void crearElementosGUI(){

        gauge = new GaugeSimple(this);
        // Initial range only; onSensorChanged sets the range again on every reading.
        gauge.setRango(0, 100);

        tabla = new Tabla(this);
        tabla.setEtiquetaColumnas("Time (s)", AlmacenDatosPrincipalRAM.unidad);

        graficador = new Graficador(this);
        graficador.setTituloEjeX("Time (s)");
        graficador.setTituloEjeY(AlmacenDatosPrincipalRAM.unidad);
        graficador.setGrosorLinea(2);
        graficador.setColorLinea(Color.RED);
        graficador.setColorValores(Color.YELLOW);
        graficador.setColorMarcadores(Color.GREEN);
        graficador.setColorFondo(Color.BLACK);
        graficador.setColorTextoEjes(Color.WHITE);

        botonConectar = new Button(this);
        botonConectar.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        botonConectar.setText("CONNECT");
        botonConectar.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);

        boton_tabla_grafica = new Button(this);
        boton_tabla_grafica.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        boton_tabla_grafica.setText("GRAPH");
        boton_tabla_grafica.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        // The view toggle and the STOP button stay disabled until START begins a run.
        boton_tabla_grafica.setEnabled(false);

        botonGuardar = new Button(this);
        botonGuardar.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        botonGuardar.setText("STOP");
        botonGuardar.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        botonGuardar.setEnabled(false);

        text_aviso = new TextView(this);
        text_aviso.setGravity(Gravity.FILL_VERTICAL);
        text_aviso.setBackgroundColor(color_base);
        text_aviso.setTextSize(tamanoLetraResolucionIncluida);
        // Posts the status refresh, which runs on the main thread after onCreate returns.
        actualizarAviso();
        text_aviso.setTextColor(Color.BLACK);


    }

    private LinearLayout crearGUI() {

        LinearLayout linear_layout_principal = new LinearLayout(this);
        linear_layout_principal.setOrientation(LinearLayout.VERTICAL);
        linear_layout_principal.setBackgroundColor(color_base);
        // The row weights 4.5, 4.5, 0.2 and 0.8 add up to this sum of 10, so the rows split the
        // height 45/45/2/8 percent.
        linear_layout_principal.setWeightSum(10);

        LinearLayout linear_layout_primera_fila = new LinearLayout(this);
        linear_layout_primera_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_primera_fila.setGravity(Gravity.FILL);
        linear_layout_primera_fila.setBackgroundColor(color_fondo);

        linear_layout_segunda_fila = new LinearLayout(this);
        linear_layout_segunda_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_segunda_fila.setGravity(Gravity.FILL);
        linear_layout_segunda_fila.setBackgroundColor(color_base);
        linear_layout_segunda_fila.setWeightSum(1);

        LinearLayout linear_layout_tercera_fila = new LinearLayout(this);
        linear_layout_tercera_fila.setBackgroundColor(Color.RED);

        LinearLayout linear_layout_cuarta_fila = new LinearLayout(this);
        linear_layout_cuarta_fila.setOrientation(LinearLayout.HORIZONTAL);
        linear_layout_cuarta_fila.setBackgroundColor(color_base);
        // Three buttons of weight 1 each split this row into equal thirds.
        linear_layout_cuarta_fila.setWeightSum(3);

        LinearLayout.LayoutParams parametros_primera_fila = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        parametros_primera_fila.weight = 4.5f;
        parametros_primera_fila.setMargins(20, 20, 20, 20);
        linear_layout_primera_fila.setLayoutParams(parametros_primera_fila);
        linear_layout_principal.addView(linear_layout_primera_fila);

        LinearLayout.LayoutParams parametros_segunda_fila = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        parametros_segunda_fila.weight = 4.5f;
        parametros_segunda_fila.setMargins(20, 20, 20, 20);
        linear_layout_segunda_fila.setLayoutParams(parametros_segunda_fila);
        linear_layout_principal.addView(linear_layout_segunda_fila);

        LinearLayout.LayoutParams parametros_tercera_fila = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        parametros_tercera_fila.weight = 0.2f;
        parametros_tercera_fila.setMargins(20, 0, 20, 0);
        linear_layout_tercera_fila.setLayoutParams(parametros_tercera_fila);
        linear_layout_principal.addView(linear_layout_tercera_fila);

        LinearLayout.LayoutParams parametros_cuarta_fila = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        parametros_cuarta_fila.weight = 0.8f;
        parametros_cuarta_fila.setMargins(20, 20, 20, 20);
        linear_layout_cuarta_fila.setLayoutParams(parametros_cuarta_fila);
        linear_layout_principal.addView(linear_layout_cuarta_fila);

        linear_layout_primera_fila.addView(gauge);

        // Stored so the toggle can re-add whichever of the table or the graph is shown with these
        // same parameters.
        parametros_tabla_grafica = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        parametros_tabla_grafica.weight = 1;
        linear_layout_segunda_fila.addView(tabla, parametros_tabla_grafica);

        LinearLayout.LayoutParams parametrosPegadoTextView = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        parametrosPegadoTextView.weight = 1;
        linear_layout_tercera_fila.addView(text_aviso, parametrosPegadoTextView);

        LinearLayout.LayoutParams parametros_botones_cuarta_fila = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        parametros_botones_cuarta_fila.weight = 1;
        // One params object is shared by all three buttons, since each needs weight 1 and full
        // height.
        botonConectar.setLayoutParams(parametros_botones_cuarta_fila);
        boton_tabla_grafica.setLayoutParams(parametros_botones_cuarta_fila);
        botonGuardar.setLayoutParams(parametros_botones_cuarta_fila);

        linear_layout_cuarta_fila.addView(botonConectar);
        linear_layout_cuarta_fila.addView(boton_tabla_grafica);
        linear_layout_cuarta_fila.addView(botonGuardar);

        return linear_layout_principal;
    }

    private void eventos() {
        botonConectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two-step button. The click on the CONNECT label connects to the broker and
                // relabels it START; later clicks start a run. fin is set to 1 here, but START
                // resets it through borrarDatos.
                if (botonConectar.getText() == "CONNECT") {
                    botonConectar.setText("START");
                    empezarComunicacionConBroker();
                    actualizarAviso();
                    fin = 1;
                } else {
                    // Clearing here and again inside empezarHilo leaves inicio 1 and fin 0 when
                    // the worker starts, so its first message carries iniciar 1 and final 0.
                    borrarDatos();
                    // CONNECT/START stays locked during a run and is re-enabled by STOP or by the
                    // interval end.
                    botonConectar.setEnabled(false);
                    botonGuardar.setText("STOP");
                    botonGuardar.setEnabled(true);
                    boton_tabla_grafica.setEnabled(true);
                    empezarHilo();
                }
            }
        });

        boton_tabla_grafica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the table and the graph in the second row. The label names the view the
                // next click will show.
                if (boton_tabla_grafica.getText() == "TABLE") {
                    boton_tabla_grafica.setText("GRAPH");
                    linear_layout_segunda_fila.removeView(graficador);
                    linear_layout_segunda_fila.addView(tabla, parametros_tabla_grafica);

                } else {
                    boton_tabla_grafica.setText("TABLE");
                    linear_layout_segunda_fila.removeView(tabla);
                    linear_layout_segunda_fila.addView(graficador, parametros_tabla_grafica);

                }
            }
        });

        botonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a stop the label reads SAVE. Saving writes the collected rows through
                // DatosTXT and disables the button until the next START re-enables it as STOP.
                if (botonGuardar.getText() == "SAVE") {
                    guardar();
                    botonGuardar.setText("STOP");
                    botonGuardar.setEnabled(false);
                } else {
                    // STOP ends the worker and unregisters the sensor. It keeps the collected data
                    // for saving and lets CONNECT/START begin a new run.
                    fin = 0;
                    botonGuardar.setText("SAVE");
                    detenerHilo();
                    botonConectar.setEnabled(true);


                }
            }
        });
    }

    private void captarSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // No handler is passed, so events arrive on the main thread. SENSOR_DELAY_UI sets the
        // event rate apart from the sampling period, and the worker takes only the latest value.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(AlmacenDatosPrincipalRAM.tipo_sensor), SensorManager.SENSOR_DELAY_UI);
        gauge.setUnidades(AlmacenDatosPrincipalRAM.unidad);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float medida_x, medida_y = 0, medida_z = 0, medida_r = 0;

        // values[0] is read for every component. The other axes and the magnitude are read only
        // when componente is above 1, which needs the sensor to report at least three values.
        medida_x = event.values[0];

        if (AlmacenDatosPrincipalRAM.componente > 1) {
            medida_y = event.values[1];
            medida_z = event.values[2];
            // Magnitude of the three axes, e.g. (3, 4, 0) gives 5.
            medida_r = (float) Math.sqrt(medida_x * medida_x + medida_y * medida_y + medida_z * medida_z);
        }

        // componente selects 1 = x, 2 = y, 3 = z, 4 = magnitude. Any other value leaves medida as
        // the previous event set it.
        if (AlmacenDatosPrincipalRAM.componente == 1) medida = medida_x;
        if (AlmacenDatosPrincipalRAM.componente == 2) medida = medida_y;
        if (AlmacenDatosPrincipalRAM.componente == 3) medida = medida_z;
        if (AlmacenDatosPrincipalRAM.componente == 4) medida = medida_r;

        // Rounds to two decimals, e.g. 9.8066 becomes round(980.66)/100 = 9.81.
        medida = (float) (Math.round(medida * 100)) / 100;

        // Only these sensor types rescale the gauge; for any other type maximo and minimo keep
        // their last values.
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_LIGHT)
            escalaLuxometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_MAGNETIC_FIELD) escalaMagnetometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_ACCELEROMETER || AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_LINEAR_ACCELERATION)
            escalaAcelerometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_GYROSCOPE) escalaGiroscopo();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_AMBIENT_TEMPERATURE) escalaTermometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_RELATIVE_HUMIDITY) escalaHigrometro();
        // The range is set before the value, so the gauge places the reading on the current scale.
        gauge.setRango(minimo, maximo);
        gauge.setMedida(medida);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    private void crearClientePub() {
        cliente = new ClientePubSubMQTT(this);
    }


    public void empezarComunicacionConBroker() {
        cliente.conectar();
    }

    private void terminarComunicacionConBroker() {
        cliente.desconectar();
    }

    /**
     * The sensor is registered and the counters reset before the new thread starts. Assigning hilo
     * before start lets an older worker see that it has been replaced.
     */
    public void empezarHilo() {
       captarSensor(this);
        tiempo = 0;
        fin = 1;
        borrarDatos();
        hilo = new Thread(this);
        hilo.start();
    }

    public void detenerHilo() {
        // The worker reads this flag only at the top of each loop. The sensor is let go until the
        // next START registers it again.
        corriendo = false;
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    /**
     * Clears the shared point list, the table and the pending text file rows, and sets the start
     * and end flags for the next messages.
     */
    private void borrarDatos() {
        fin = 0;
        inicio = 1;
        AlmacenDatosPrincipalRAM.datos.clear();
        tabla.borrar();
        archivoTxt.borrarDatos();
    }

    // Cada periodo de muestreo toma la última medida, actualiza la interfaz y la publica por MQTT
    @Override
    public void run() {
        corriendo = true;
        // Exits when corriendo is false (STOP, interval exceeded, or onPause); a stop requested
        // during the sleep still lets that iteration publish one more sample. It also exits after
        // the sleep when a new START has replaced it.
        while (corriendo) {
            // Refreshes the status line once per period, before the sleep.
            actualizarAviso();
            try {
                // The period is read from the store on each loop, so a change there takes effect
                // on the next sleep. An interrupt is printed and the sample is taken early.
                Thread.sleep(AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
                // A START during the sleep has handed the run to a new thread, so this one ends here.
                if (hilo != Thread.currentThread()) break;
                // Snapshot of the latest reading, shared by the UI update and the JSON message of
                // this step.
                medida_enviar = medida;
                // Time advances by the nominal period, not by measured elapsed time, e.g. three
                // 500 ms steps give tiempo 1500.
                tiempo = tiempo + AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab;
                // Posted to the main thread and run later, while the message below is built and
                // sent on this thread.
                actualizarMuestra();
                escribir();
                // Cleared after the first message, so only that message carries iniciar 1.
                inicio = 0;


        }
    }

    private void escribir() {
        String dato = getStringJSON();
        // Encoded with the platform default charset and handed to the MQTT client's send method.
        byte[] dato_en_byte = dato.getBytes();
        if (dato_en_byte != null) cliente.enviarMensaje(dato_en_byte);
    }

    /**
     * Builds the message for one sample. It carries the current gauge range, the unit, period and
     * graph point count from the store, the elapsed time, the value, the start and end flags, and
     * the grouping mode.
     */
    private String getStringJSON() {
        JSONObject obj = new JSONObject();
        String dato_sensor = AlmacenDatosPrincipalRAM.dato_sensor;
        // These fields are also read by actualizacionMuestra for the graph window, so they are
        // refreshed from the store on every sample.
        unidad = AlmacenDatosPrincipalRAM.unidad;
        periodo = AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab;
        numero_datos_grafica = AlmacenDatosPrincipalRAM.nDatosGraficaSensorLab;
        float t = (float) (Math.round(tiempo * 0.001 * 100)) / 100;

        try {
            obj.put("maximo", maximo);
            obj.put("minimo", minimo);
            obj.put("unidad", unidad);
            obj.put("periodo", periodo);
            obj.put("n_datos_grafica", numero_datos_grafica);
            // tiempo goes out as an integer in milliseconds, while the UI rows use seconds.
            obj.put("tiempo", tiempo);
            obj.put("valor", medida_enviar);
            obj.put("iniciar", inicio);
            obj.put("final", fin);
            // The boolean grouping mode is sent as 1 or 0.
            obj.put("modo_agrupado",  AlmacenDatosPrincipalRAM.modoAgrupado ? 1:0);
            Log.d("ContentValues", "fin:"+fin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSONException the fields put so far are still returned.
        return obj.toString();
    }

    private void guardar() {
        archivoTxt.guardar(this);
    }

    private void actualizarMuestra() {
        myHandler.post(actualizacionMuestra);
    }

    private void actualizarAviso() {
        myHandler.post(actualizacionAviso);
    }

    /**
     * Picks the top of a stepped scale from the reading. Below 100 gives 0..100, and each range
     * [a, b) gives maximum b, e.g. 750 lux gives 1000. The (x > a | x == a) & x < b tests mean x
     * >= a and x < b, with both sides evaluated. minimo is set only in the first case, and
     * readings of 100000 or more keep the previous maximum.
     */
    private void escalaLuxometro() {
        if (medida < 100) {
            maximo = 100;
            minimo = 0;
        }
        if ((medida > 100 | medida == 100) & medida < 500) maximo = 500;
        if ((medida > 500 | medida == 500) & medida < 1000) maximo = 1000;
        if ((medida > 1000 | medida == 1000) & medida < 10000) maximo = 10000;
        if ((medida > 10000 | medida == 10000) & medida < 20000) maximo = 20000;
        if ((medida > 20000 | medida == 20000) & medida < 50000) maximo = 50000;
        if ((medida > 50000 | medida == 50000) & medida < 100000) maximo = 100000;

    }

    private void escalaMagnetometro() {
        // The cast truncates, e.g. -49.9 gives 49 and a scale of -50..50. The scale is symmetric
        // about zero, and readings of 2000 or more keep the previous range.
        int medida_abs = (int) Math.abs(medida);
        if (medida_abs < 20) {
            maximo = 20;
            minimo = -20;
        }
        if ((medida_abs > 20 | medida_abs == 20) & medida_abs < 50) {
            maximo = 50;
            minimo = -50;
        }
        if ((medida_abs > 50 | medida_abs == 50) & medida_abs < 100) {
            maximo = 100;
            minimo = -100;
        }
        if ((medida_abs > 100 | medida_abs == 100) & medida_abs < 200) {
            maximo = 200;
            minimo = -200;
        }
        if ((medida_abs > 200 | medida_abs == 200) & medida_abs < 500) {
            maximo = 500;
            minimo = -500;
        }
        if ((medida_abs > 500 | medida_abs == 500) & medida_abs < 2000) {
            maximo = 2000;
            minimo = -2000;
        }
    }

    /**
     * Fixed scales: acceleration and gyroscope use -20..20, temperature uses -20..60 and humidity
     * uses 0..100.
     */
    private void escalaAcelerometro() {
        maximo = 20;
        minimo = -20;
    }

    private void escalaGiroscopo() {
        maximo = 20;
        minimo = -20;
    }

    private void escalaTermometro() {
        maximo = 60;
        minimo = -20;
    }

    private void escalaHigrometro() {
        maximo = 100;
        minimo = 0;
    }


    /**
     * Leaving the screen stops the worker and releases the sensor; the button labels stay as they
     * were.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        detenerHilo();
        }

    /**
     * The broker connection is closed only when the activity is destroyed, so it stays open
     * through pauses.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        terminarComunicacionConBroker();
    }

}
