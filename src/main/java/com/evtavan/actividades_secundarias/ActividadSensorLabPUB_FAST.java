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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavan.componentes.Tabla;
import com.evtavan.comunicaciones.ClientePubSubMQTT;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;
import com.evtavan.datos.DatosTXT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that samples one sensor on a worker thread, keeps every {t, v} sample of a run in a
 * buffer and publishes the whole batch in one MQTT packet once the run passes
 * AlmacenDatosPrincipalRAM.intervalo seconds.
 */
public class ActividadSensorLabPUB_FAST extends Activity implements Runnable, SensorEventListener {

    private int tamanoLetraResolucionIncluida;

    private int maximo = 100;
    private int minimo = 0;
    private Tabla tabla;


    private int periodo;
    private int numero_datos_grafica = 20;

    private String unidad;


    private Button botonConectar, botonGuardar;
    private TextView text_aviso;

    /**
     * Created while the activity is constructed on the main thread, so every runnable the worker
     * posts through it runs on the UI thread.
     */
    private final Handler myHandler = new Handler();
    private volatile boolean corriendo;
    private int tiempo = 0;

    private DatosTXT archivoTxt;

    private float medida;
    private float medida_enviar;

    //----------------------------SENSOR-------------------------------
    private SensorManager sensorManager;

    //Para ver si es una tabla o una grafica
    private LinearLayout.LayoutParams parametros_tabla_grafica;
    private LinearLayout linear_layout_segunda_fila;

    private volatile Thread hilo;

    //Para diferenciar enque estado se les manda un objeto JSON
    private int fin = 1;
    private int inicio = 0;
    int indice;

    //-------GUI----------------

    private int color_base = Color.rgb(235, 216, 190);
    private int color_fondo = Color.rgb(237, 221, 190);

    private ClientePubSubMQTT cliente;

    private final ArrayList<JSONObject> buffer = new ArrayList<>();

    /**
     * Preparación de elementos y ventana.
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        tamanoLetraResolucionIncluida = AlmacenDatosPrincipalRAM.tamanoLetras;
        archivoTxt = new DatosTXT(this);
        crearElementosGUI();
        ViewGroup.LayoutParams parametro_layout_principal = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(crearGUI(), parametro_layout_principal);
        eventos();
        crearClientePub();
    }

    /**
     * Método que prepara los elementos de la interface con el usuario.
     */
    private void crearElementosGUI() {

        tabla = new Tabla(this);
        tabla.setEtiquetaColumnas("Time (s)", AlmacenDatosPrincipalRAM.unidad);

        // BOTON PARA INICIAR LA COMUNICACION
        botonConectar = new Button(this);
        botonConectar.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        botonConectar.setText("CONNECT");
        // MULTIPLY tints the default button background with color_base.
        botonConectar.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);

        botonGuardar = new Button(this);
        botonGuardar.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        botonGuardar.setText("STOP");
        botonGuardar.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        botonGuardar.setEnabled(false);

        text_aviso = new TextView(this);
        text_aviso.setGravity(Gravity.FILL_VERTICAL);
        text_aviso.setBackgroundColor(Color.rgb(183, 0, 0));
        text_aviso.setTextSize(tamanoLetraResolucionIncluida);
        // Posted rather than set directly. The status text is read from
        // AlmacenDatosPrincipalRAM.conectado_PubSub when the runnable runs.
        actualizarAviso(); //para el texto inicial del aviso
        text_aviso.setTextColor(Color.BLACK);

    }


    /**
     * @return LinearLayout
     */
    private LinearLayout crearGUI() {
        LinearLayout linear_layout_principal = new LinearLayout(this);
        linear_layout_principal.setOrientation(LinearLayout.VERTICAL);
        linear_layout_principal.setBackgroundColor(color_base);
        linear_layout_principal.setWeightSum(10);

        LinearLayout linear_layout_primera_fila = new LinearLayout(this);
        linear_layout_primera_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_primera_fila.setGravity(Gravity.FILL);
        linear_layout_primera_fila.setBackgroundColor(color_base);
        linear_layout_primera_fila.setWeightSum(1);

        //Segunda fila para el texto de aviso
        LinearLayout linear_layout_segunda_fila = new LinearLayout(this);
        linear_layout_segunda_fila.setBackgroundColor(Color.RED);

        LinearLayout linear_layout_tercera_fila = new LinearLayout(this);
        linear_layout_tercera_fila.setOrientation(LinearLayout.HORIZONTAL);
        linear_layout_tercera_fila.setBackgroundColor(color_base);
        // Each button has weight 1 out of 2, so each takes half the width. Both buttons share one
        // params object.
        linear_layout_tercera_fila.setWeightSum(2);



        LinearLayout.LayoutParams parametros_primera_fila = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        parametros_primera_fila.weight = 9;
        parametros_primera_fila.setMargins(20, 20, 20, 20);
        linear_layout_primera_fila.setLayoutParams(parametros_primera_fila);
        linear_layout_principal.addView(linear_layout_primera_fila);

        LinearLayout.LayoutParams parametros_segunda_fila = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        parametros_segunda_fila.weight = 0.2f;
        parametros_segunda_fila.setMargins(20, 20, 20, 20);
        linear_layout_segunda_fila.setLayoutParams(parametros_segunda_fila);
        linear_layout_principal.addView(linear_layout_segunda_fila);

        LinearLayout.LayoutParams parametros_tercera_fila = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        parametros_tercera_fila.weight = 0.8f;
        parametros_tercera_fila.setMargins(20, 20, 20, 20);
        linear_layout_tercera_fila.setLayoutParams(parametros_tercera_fila);
        linear_layout_principal.addView(linear_layout_tercera_fila);

        //***ANYADIENDO ELEMENTOS EN LA PRIMERA FILA
        //Tabla o grafica
        parametros_tabla_grafica = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        parametros_tabla_grafica.weight = 1;
        linear_layout_primera_fila.addView(tabla, parametros_tabla_grafica);

        // ***ANYADIENDO ELEMENTOS EN LA SEGUNDA FILA
        //Pegado TextView en la segunda fila
        LinearLayout.LayoutParams parametrosPegadoTextView = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        parametrosPegadoTextView.weight = 1;
        linear_layout_segunda_fila.addView(text_aviso, parametrosPegadoTextView);

        //******ANYADIENDO ELEMENTOS EN LA TERCERA FILA
        //Parametros de los botones de la tercera fila
        LinearLayout.LayoutParams parametros_botones_tercera_fila = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        parametros_botones_tercera_fila.weight = 1;

        //PROPIEDADES BOTONES
        botonConectar.setLayoutParams(parametros_botones_tercera_fila);
        botonGuardar.setLayoutParams(parametros_botones_tercera_fila);
        //BOTONES AÑADIDOS A LA TERCERA FILA
        linear_layout_tercera_fila.addView(botonConectar);
        linear_layout_tercera_fila.addView(botonGuardar);


        return linear_layout_principal;
    }

    /**
     * Método que gestiona los eventos de los botones.
     */
    private void eventos() {

        botonConectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View boton) {
                // The button text holds the state. CONNECT connects to the broker and turns into
                // START; START begins a new run.
                if (botonConectar.getText() == "CONNECT") {
                    botonConectar.setText("START");
                    empezarComunicacionConBroker();
                    actualizarAviso();
                    fin = 1;
                } else {
                    inicio = 1;
                    borrarDatos();
                    botonConectar.setEnabled(false);
                    botonGuardar.setText("STOP");
                    botonGuardar.setEnabled(true);
                    empezarHilo();
                }
            }
        });

        botonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View boton) {
                // STOP ends the run and becomes SAVE. SAVE writes the file and disables the button
                // until the next START.
                if (botonGuardar.getText() == "SAVE") {
                    guardar();
                    botonGuardar.setText("STOP");
                    botonGuardar.setEnabled(false);
                } else {
                    // Stopping by hand does not call escribir; the batch is only sent from run
                    // when the interval is exceeded.
                    fin = 0;
                    botonGuardar.setText("SAVE");
                    detenerHilo();
                    botonConectar.setEnabled(true);
                }
            }
        });

    }

    /**
     * Registra esta actividad como oyente del sensor seleccionado.
     */
    private void captarSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(AlmacenDatosPrincipalRAM.tipo_sensor), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // componente picks the value: 1 is x, 2 is y, 3 is z, 4 is the magnitude. Above 1,
        // values[1] and values[2] are read, so the sensor must report three values; e.g. (3, 4, 0)
        // gives a magnitude of 5.
        float medida_x = 0, medida_y = 0, medida_z = 0, medida_r = 0;
        //Si es de más de un componente
        medida_x = event.values[0];
        if (AlmacenDatosPrincipalRAM.componente > 1) {
            medida_y = event.values[1];
            medida_z = event.values[2];
            medida_r = (float) Math.sqrt(medida_x * medida_x + medida_y * medida_y + medida_z * medida_z);
        }

        //Tambien ver siempre que si sólo es un compomente q sea la misma medida x
        if (AlmacenDatosPrincipalRAM.componente == 1) medida = medida_x;
        if (AlmacenDatosPrincipalRAM.componente == 2) medida = medida_y;
        if (AlmacenDatosPrincipalRAM.componente == 3) medida = medida_z;
        if (AlmacenDatosPrincipalRAM.componente == 4) medida = medida_r;
        //Redondizar a 2 decimales
        medida = Math.round(medida * 100f) / 100f;

        //CONFIGURAR MAXIMO Y EL MINIMO EN FUNCION DE LA MEDIDA
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_LIGHT) escalaLuxometro();
        // These scales only change maximo and minimo, which are sent in the packet as the y-axis
        // range. Light and magnetic field choose a range from the current value; the other types
        // use a fixed range.
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_MAGNETIC_FIELD) escalaMagnetometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_ACCELEROMETER || AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_LINEAR_ACCELERATION)
            escalaAcelerometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_GYROSCOPE)
            escalaGiroscopo();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_AMBIENT_TEMPERATURE)
            escalaTermometro();
        if (AlmacenDatosPrincipalRAM.tipo_sensor == Sensor.TYPE_RELATIVE_HUMIDITY)
            escalaHigrometro();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Método utilizado para suspender la operación de la pantalla actual
     * una vez se abandona.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the acquisition loop.
        detenerHilo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        terminarComunicacionConBroker();
    }

    /**
     * Crea el cliente MQTT de publicación.
     */
    private void crearClientePub() {
        cliente = new ClientePubSubMQTT(this);
    }

    /**
     * Método que termina la conexión con el broker.
     */
    private void terminarComunicacionConBroker() {

        cliente.desconectar();

    }

    /**
     * Método que empieza la conexión con el broker.
     */
    public void empezarComunicacionConBroker() {

        cliente.conectar();
    }

    /**
     * Registra el sensor, reinicia los datos y arranca un hilo nuevo de adquisición.
     */
    public void empezarHilo() {
        // The listener is registered before the thread starts so that medida updates during the
        // run. Until the first event arrives, medida keeps its last value.
        captarSensor(ActividadSensorLabPUB_FAST.this);
        tiempo = 0;

        fin = 1;
        // borrarDatos sets fin to 0 and inicio to 1, so the run starts with those values.
        borrarDatos();
        hilo = new Thread(ActividadSensorLabPUB_FAST.this);
        hilo.start();
    }


    /**
     * Indica al hilo de adquisición que termine y deja de escuchar el sensor.
     */
    public void detenerHilo() {
        // The loop checks this flag only after a full pass, sleep included, so it can take up to
        // one sampling period to stop. The next START registers the listener again.
        this.corriendo = false;
        if (sensorManager != null) sensorManager.unregisterListener(this);
    }

    /**
     * Borra los datos almacenados, el buffer, la tabla y el archivo de texto.
     */
    private void borrarDatos() {

        fin = 0;
        inicio = 1;
        buffer.clear();
        AlmacenDatosPrincipalRAM.datos.clear();
        tabla.borrar();
        archivoTxt.borrarDatos();
    }

    @Override
    public void run() {
        // Set on the worker thread itself when the loop starts.
        corriendo = true;
        while (corriendo) {
            // The status line is refreshed on every sampling pass, so connection changes show up
            // during a run.
            actualizarAviso();

            try {
                Thread.sleep(AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A START during the sleep has handed the run to a new thread, so this one ends here.
            if (hilo != Thread.currentThread()) break;
            // tiempo grows by the nominal period, not by the time actually elapsed, so with a
            // period of 100 the timestamps are exactly 0.1, 0.2, 0.3 and so on.
            tiempo = tiempo + AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab;

            // tiempo is in milliseconds; this converts it to seconds rounded to two decimals, e.g.
            // tiempo 1250 gives 1.25.
            float t_seg = Math.round(0.001f * tiempo * 100f) / 100f;

            //---------------------AÑADIR DATO AL BUFFER----------------------------------------
            JSONObject dato = new JSONObject();
            try {
                dato.put("t", t_seg);
                dato.put("v", medida);
                buffer.add(dato);
            } catch (JSONException err) {
                err.printStackTrace();
            }
            //------------------------------ENVIAR DATO--------------------------------------------
            //Comprobar que se ha llegado a la duración máxima del experimento introducido
            if (t_seg > AlmacenDatosPrincipalRAM.intervalo) {
                // The interval has been exceeded: the buffered batch is sent once with final 0,
                // then the loop ends after this pass.
                fin = 0;
                escribir();
                detenerHilo();
            }
            // Snapshot of the value just buffered, so the table row posted next shows that sample
            // rather than whatever the sensor callback writes into medida afterwards.
            medida_enviar = medida;
            actualizarMuestra();
            // inicio is cleared after the first pass, so a packet sent in any later pass carries
            // iniciar 0.
            inicio = 0;
        } // fin del WHILE

    }


    /**
     * Método utilizado para formatear el envío al broker de un buffer de datos.
     */
    private void escribir() {

        // The batch takes the buffered samples and the buffer is then emptied, so a later send
        // starts from an empty list.
        JSONArray lote = new JSONArray(buffer);
        buffer.clear();

        JSONObject paquete = new JSONObject();
        fin = 0;
        //escala en el eje y
        try {
            paquete.put("maximo", maximo);
            paquete.put("minimo", minimo);
            paquete.put("unidad", AlmacenDatosPrincipalRAM.unidad);
            paquete.put("periodo", AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab);
            paquete.put("n_datos_grafica", numero_datos_grafica);
            paquete.put("lote", lote);
            paquete.put("modo_agrupado", 1);
            paquete.put("iniciar", inicio);
            paquete.put("final", fin);
        } catch (JSONException err) {
            err.printStackTrace();
        }
        // The JSON text is encoded with the platform default charset, which is UTF-8 on Android.
        byte[] datos = paquete.toString().getBytes();

        cliente.enviarMensaje(datos);
    }

    /**
     * Actualiza la tabla y el archivo de texto con la última medida.
     */
    final Runnable actualizacionMuestra = new Runnable() {
        @Override
        public void run() {
            // Same seconds conversion as in run, recomputed from tiempo on the UI thread.
            float t_seg = Math.round(tiempo * 0.001 * 100.0) / 100.0F;
            tabla.enviarDatos("" + t_seg, "" + medida_enviar);
            archivoTxt.llenarDatos(t_seg, medida_enviar);
            //Comprobar que se ha llegado a la duración máxima del experimento introducido
            if (t_seg > AlmacenDatosPrincipalRAM.intervalo) {
                // The UI side detects the same limit to stop the loop and switch the buttons to
                // SAVE and re-enabled START.
                detenerHilo();
                botonGuardar.setText("SAVE");
                botonConectar.setEnabled(true);
            }
        }
    };

    /**
     * Muestra en la etiqueta de aviso el estado de la conexión.
     */
    final Runnable actualizacionAviso = new Runnable() {
        @Override
        public void run() {
            String texto = AlmacenDatosPrincipalRAM.conectado_PubSub;
            text_aviso.setText(texto);

        }
    };

    /**
     * Publica en el hilo de la interfaz la actualización de la tabla.
     */
    private void actualizarMuestra() {
        myHandler.post(actualizacionMuestra);
    }

    /**
     * Publica en el hilo de la interfaz la actualización del aviso.
     */
    private void actualizarAviso() {
        myHandler.post(actualizacionAviso);
    }

    /**
     * Guarda los datos en el archivo de texto.
     */
    private void guardar() {
        archivoTxt.guardar(this);
    }

    /**
     * Método utilizado para analizar la variable medida y determinar
     * los valores máximos y mínimos de la escala del eje y.
     */
    private void escalaLuxometro() {
        // Below 100 the range resets to 0..100. Each higher band only raises maximo, e.g. 750 lx
        // gives 1000. At 100000 or more the previous range is kept.
        if (medida < 100) {
            minimo = 0;
            maximo = 100;
        }
        if ((medida > 100 || medida == 100) & medida < 500) {
            maximo = 500;
        }
        if ((medida > 500 || medida == 500) & medida < 1000) {
            maximo = 1000;
        }
        if ((medida > 1000 || medida == 1000) & medida < 10000) {
            maximo = 10000;
        }
        if ((medida > 10000 || medida == 10000) & medida < 20000) {
            maximo = 20000;
        }
        if ((medida > 20000 || medida == 20000) & medida < 50000) {
            maximo = 50000;
        }
        if ((medida > 50000 || medida == 50000) & medida < 100000) {
            maximo = 100000;
        }
    }

    /**
     * Método utilizad para analizar la variable medida y determinar
     * los valores máximos y mínimos de la escala del eje y.
     */
    private void escalaMagnetometro() {
        // The absolute value is truncated to an int and the range is symmetric, e.g. -63.7 gives
        // 63 and so ±100. At 2000 or more the previous range is kept.
        int valor_medida_magnetometro = (int) Math.abs(medida);
        if (valor_medida_magnetometro < 20) {
            minimo = -20;
            maximo = 20;
        }
        if ((valor_medida_magnetometro > 20 || valor_medida_magnetometro == 20) & valor_medida_magnetometro < 50) {
            minimo = -50;
            maximo = 50;
        }
        if ((valor_medida_magnetometro > 50 || valor_medida_magnetometro == 50) & valor_medida_magnetometro < 100) {
            minimo = -100;
            maximo = 100;
        }
        if ((valor_medida_magnetometro > 100 || valor_medida_magnetometro == 100) & valor_medida_magnetometro < 200) {
            minimo = -200;
            maximo = 200;
        }
        if ((valor_medida_magnetometro > 200 || valor_medida_magnetometro == 200) & valor_medida_magnetometro < 500) {
            minimo = -500;
            maximo = 500;
        }
        if ((valor_medida_magnetometro > 500 || valor_medida_magnetometro == 500) & valor_medida_magnetometro < 2000) {
            minimo = -2000;
            maximo = 2000;
        }
    }

    /**
     * Método utilizado para fijar el valor máximo y mínimo de la escala del eje y.
     */
    private void escalaAcelerometro() {
        minimo = -20;
        maximo = 20;
    }

    /**
     * Método utilizado para fijar el valor máximo y mínimo de la escala del eje y.
     */
    private void escalaGiroscopo() {
        minimo = -20;
        maximo = 20;
    }

    /**
     * Método utilizado para fijar el valor máximo y mínimo de la escala del eje y.
     */
    private void escalaTermometro() {
        minimo = -20;
        maximo = 60;
    }

    /**
     * Método utilizado para fijar el valor máximo y mínimo de la escala del eje y.
     */
    private void escalaHigrometro() {
        minimo = 0;
        maximo = 100;
    }

} //Cierre clase
