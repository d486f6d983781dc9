/*
 * Shows sensor readings that arrive as JSON strings through a pub/sub client, using a gauge, a
 * table, an optional chart and a text file that can be saved. onCreate builds the widgets, creates
 * and connects the client, then starts a worker thread that calls the client's leerString once per
 * second and parses each string with convertirStringJson. Parsing runs on the worker thread and
 * writes the range, period and flag fields. Each sample from the "lote" array is then posted
 * through myHandler, so the gauge, table, chart data list and file buffer are only touched on the
 * main thread. The static AlmacenDatosPrincipalRAM holds the unit, the connection status text and
 * the chart's point list, shared with other classes.
 */
package com.evtavan.actividades_secundarias;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.evtavan.utilidades.DialogoSalir;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActividadSensorLabSUB_FAST extends Activity  implements Runnable {

    private static final String TAG = "ContentValues";

    private ClientePubSubMQTT cliente;
    private JSONObject obj;
    private GaugeSimple gauge;
    private Thread hilo;
    /**
     * The worker loop reads this flag while the main thread clears it in detenerHilo, detener or
     * onDestroy; volatile makes that write visible, so the loop exits after its current sleep.
     */
    private volatile boolean corriendo;

    private Graficador graficador;
    private Tabla tabla;
    private int tiempo;
    private float medida;

    private DatosTXT archivoTxt;
    private String fecha;
    private Date date;
    private DateFormat hourdateFormat;

    private LinearLayout linear_layout_primera_fila;
    private LinearLayout linear_layout_segunda_fila;

    private LinearLayout.LayoutParams parametros_tabla_grafica;
    private Button boton_tabla_grafica;

    private Button botonGuardar;

    private int tiempo_anterior;
    private float tiempo_segundos;
    private int periodo_muestreo;
    private int numero_datos_grafica;
    private int periodo_pub;

    /**
     * Built while the activity is being constructed on the main thread, so everything posted here
     * runs on the main looper, where views may be changed.
     */
    private final Handler myHandler = new Handler();

    /**
     * limpiarBroker raises this by one per call until it reaches 0. empezarHilo and borrarDatos
     * overwrite it directly.
     */
    private int n_dato_recibido=-2;
    private DialogoSalir dialogo_salir;
    private TextView text_aviso;
    private int tamanoLetraResolucionIncluida;
    private int minimo=0;
    private int maximo=100;
    // Vale 0 cuando se habilitan los botones de gráfica y guardado
    private int fin=1;
    private int inicio=0;
    private int color_base= Color.rgb(235,216,190);
    private int color_fondo= Color.rgb(237,221,190);
    /**
     * Goes true once a message's "lote" has been read, and later batches are skipped. Only a
     * message carrying "inicio":1 sets it back to false.
     */
    private boolean yaRecibiLote = false;
    // ===============================
//  CICLO DE VIDA
    // ===============================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before crearElementosGUI, because the buttons and notice text take their size from
        // it.
        tamanoLetraResolucionIncluida = AlmacenDatosPrincipalRAM.tamanoLetras;
        archivoTxt = new DatosTXT(this);

        // The widgets must exist before crearGUI places them and before eventos attaches listeners
        // to the buttons.
        crearElementosGUI();

        ViewGroup.LayoutParams parametro_layout_principal =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setContentView(crearGUI(), parametro_layout_principal);

        eventos();
        dialogo_salir = new DialogoSalir(this);
        // The client must exist before the worker thread starts, because run calls
        // cliente.leerString on its first pass.
        crearClienteSub();
        hilo = new Thread(this);

        empezarComunicacionConBroker();

        empezarHilo();
    }


    // ===============================
    // CREACIÓN DE GUI
    // ===============================

    private void crearElementosGUI() {

        // === GAUGE ===
        gauge = new GaugeSimple(this);
        // Starts from the field defaults 0 and 100. Each posted sample sets the range again from
        // the latest "minimo" and "maximo".
        gauge.setRango(minimo, maximo);

        tabla = new Tabla(this);
        tabla.setEtiquetaColumnas("Time (s)", AlmacenDatosPrincipalRAM.unidad);

        // === GRAFICADOR ===
        graficador= new Graficador(this);
        graficador.setTituloEjeX("Time (s)");
        graficador.setTituloEjeY(AlmacenDatosPrincipalRAM.unidad);
        graficador.setGrosorLinea(2.0f);
        graficador.setColorLinea(Color.RED);
        graficador.setColorValores(Color.YELLOW);
        graficador.setColorMarcadores(Color.GREEN);
        graficador.setColorFondo(Color.BLACK);
        graficador.setColorTextoEjes(Color.WHITE);

        boton_tabla_grafica = new Button(this);
        boton_tabla_grafica.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        boton_tabla_grafica.setText("GRAPH");
        boton_tabla_grafica.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        boton_tabla_grafica.setEnabled(false); // se activa cuando fin vale 0

        botonGuardar = new Button(this);
        botonGuardar.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        botonGuardar.setText("SAVE");
        botonGuardar.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        // Enabled together with the graph button by actualizacionAviso once "final" arrives as 0.
        botonGuardar.setEnabled(false);

        text_aviso = new TextView(this);
        text_aviso.setGravity(Gravity.FILL_VERTICAL);
        text_aviso.setBackgroundColor(color_base);
        text_aviso.setTextSize(tamanoLetraResolucionIncluida);
        // Only posts to the handler, so the status text appears after onCreate returns and the
        // main thread runs the queue.
        actualizarAviso();
        text_aviso.setTextColor(Color.BLACK);

    }

    private LinearLayout crearGUI() {
        // Fila principal
        LinearLayout linear_layout_principal = new LinearLayout(this);
        linear_layout_principal.setOrientation(LinearLayout.VERTICAL);
        linear_layout_principal.setBackgroundColor(color_base);
        // The row weights 4.5 + 4.5 + 0.2 + 0.8 add up to this 10, so the rows take 45%, 45%, 2%
        // and 8% of the height.
        linear_layout_principal.setWeightSum(10);
        // Filas
        linear_layout_primera_fila = new LinearLayout(this);
        linear_layout_primera_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_primera_fila.setGravity(Gravity.FILL);
        linear_layout_primera_fila.setBackgroundColor(color_fondo);

        linear_layout_segunda_fila = new LinearLayout(this);
        linear_layout_segunda_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_segunda_fila.setGravity(Gravity.FILL);
        linear_layout_segunda_fila.setBackgroundColor(Color.rgb(245,245,245));
        linear_layout_segunda_fila.setWeightSum(1);

        LinearLayout linear_layout_tercera_fila = new LinearLayout(this);
        linear_layout_tercera_fila.setBackgroundColor(Color.RED);

        LinearLayout linear_layout_cuarta_fila = new LinearLayout(this);
        linear_layout_cuarta_fila.setOrientation(LinearLayout.HORIZONTAL);
        linear_layout_cuarta_fila.setBackgroundColor(color_base);
        linear_layout_cuarta_fila.setWeightSum(2);

        // === Distribución de filas ===
        LinearLayout.LayoutParams parametros_primera_fila = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros_primera_fila.weight = 4.5f;
        parametros_primera_fila.setMargins(20, 20, 20, 20);
        linear_layout_primera_fila.setLayoutParams(parametros_primera_fila);
        linear_layout_principal.addView(linear_layout_primera_fila);

        LinearLayout.LayoutParams parametros_segunda_fila = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros_segunda_fila.weight = 4.5f;
        parametros_segunda_fila.setMargins(20, 20, 20, 20);
        linear_layout_segunda_fila.setLayoutParams(parametros_segunda_fila);
        linear_layout_principal.addView(linear_layout_segunda_fila);

        LinearLayout.LayoutParams parametros_tercera_fila = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros_tercera_fila.weight = 0.2f;
        parametros_tercera_fila.setMargins(20, 0, 20, 0);
        linear_layout_tercera_fila.setLayoutParams(parametros_tercera_fila);
        linear_layout_principal.addView(linear_layout_tercera_fila);

        LinearLayout.LayoutParams parametros_cuarta_fila = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros_cuarta_fila.weight = 0.8f;
        parametros_cuarta_fila.setMargins(20, 20, 20, 20);
        linear_layout_cuarta_fila.setLayoutParams(parametros_cuarta_fila);
        linear_layout_principal.addView(linear_layout_cuarta_fila);

        // === Añadir elementos ===
         parametros_tabla_grafica = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros_tabla_grafica.weight = 1;
        linear_layout_primera_fila.addView(gauge, parametros_tabla_grafica);
        linear_layout_segunda_fila.addView(tabla, parametros_tabla_grafica);

        LinearLayout.LayoutParams parametrosPegadoTextView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parametrosPegadoTextView.weight = 1;
        linear_layout_tercera_fila.addView(text_aviso, parametrosPegadoTextView);

        LinearLayout.LayoutParams parametros_botones_cuarta_fila = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parametros_botones_cuarta_fila.weight = 1;
        boton_tabla_grafica.setLayoutParams(parametros_botones_cuarta_fila);
        botonGuardar.setLayoutParams(parametros_botones_cuarta_fila);

        linear_layout_cuarta_fila.addView(boton_tabla_grafica);
        linear_layout_cuarta_fila.addView(botonGuardar);

        return linear_layout_principal;
    }

    // ===============================
// EVENTOS DE INTERFAZ
// ===============================

    private void eventos() {

        boton_tabla_grafica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps the chart from being added a second time; addView
                // throws if the view already has a parent.
                boton_tabla_grafica.setEnabled(false);
                linear_layout_primera_fila.addView(graficador,parametros_tabla_grafica);
            }
        });

        botonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });

    }

    // Desconecta el cliente del broker
    public void lanzarDesconectar() {cliente.desconectar();}

    // Reinicia contadores, borra los datos y crea e inicia un hilo nuevo.
    public void empezarHilo() {
        n_dato_recibido=0;
        tiempo = 0;

        // borrarDatos sets n_dato_recibido to 1, so the 0 assigned above does not last.
        borrarDatos();
        // A new Thread is needed on each call because a Thread object cannot be started twice.
        hilo = new Thread(this);
        hilo.start();
    }

    public void detenerHilo() {
        // Only clears the flag. The thread ends after the sleep in progress, and its last leer may
        // still post samples.
        corriendo = false;
    }

    private void crearClienteSub() {
        cliente = new ClientePubSubMQTT(this);
    }

    public void empezarComunicacionConBroker() {
        cliente.conectar();
    }

    private void terminarComunicacionConBroker(){ cliente.desconectar(); }

    // Borra los datos recibidos de la gráfica, la tabla y el archivo.
    private void borrarDatos() {
        // Clears the table widget, so it has to run on the main thread. onCreate calls it
        // directly, and convertirStringJson posts it.
        n_dato_recibido=1;
        AlmacenDatosPrincipalRAM.datos.clear();
        tabla.borrar();
        archivoTxt.borrarDatos();
    }

    // ===============================
    // HILO Y BUCLE
    // ===============================

    @Override
    public void run() {
        corriendo=true;
        while(corriendo)   {
            leer();
            actualizarAviso();
            // An interrupt is only logged and the loop carries on; only corriendo set to false
            // ends it.
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        }
    }

    private void leer()
    {
        String nuevo_dato_string;
        nuevo_dato_string=cliente.leerString();

        // Null means nothing was read on this pass; it is logged and the next attempt comes one
        // second later.
        if(nuevo_dato_string!=null)
        {
            convertirStringJson(nuevo_dato_string);
        }
        else
        {
            Log.d(TAG, "No recibe datos...");
        }
    }

    // REGISTRO DE DATOS
    // ===============================
    private void guardar() {
        archivoTxt.guardar(this);
    }

    // ===============================
    // LIMPIEZA
    // ===============================

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity straight away.
        dialogo_salir.mostrarPopMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop before the client disconnects, so leerString is not called on a
        // closed connection.
        if(hilo!=null) {
            detener();
            hilo = null;
        }
        if(cliente!=null)
        { terminarComunicacionConBroker(); }
    }

    public void detener() {
        corriendo=false;
        hilo=null;
    }

    // ===============================
    // PROCESAMIENTO DE JSON
    // ===============================
    public void convertirStringJson(String datoString) {
        // A string that is not valid JSON is dropped here and no field changes.
        try { obj = new JSONObject(datoString); } catch (JSONException e) { e.printStackTrace(); return; }

        // Has its own try so that a missing "unidad" keeps the previous unit and the rest of the
        // message is still parsed.
        try { AlmacenDatosPrincipalRAM.unidad = obj.getString("unidad"); } catch (JSONException e) { e.printStackTrace(); }

        // The six ints are read in order, and the first missing key jumps to the catch. If
        // "iniciar" is absent, maximo, minimo, periodo_pub and numero_datos_grafica are updated,
        // inicio and fin keep their old values, and the batch is skipped.
        try {
            maximo =obj.getInt("maximo");
            minimo =obj.getInt("minimo");
            periodo_pub=obj.getInt("periodo");
            numero_datos_grafica=obj.getInt("n_datos_grafica");
            inicio =obj.getInt("iniciar");
            fin =   obj.getInt("final");

            // Si viene aviso de reinicio, limpia todo (en el hilo de la interfaz, antes de las muestras)
            if (obj.has("inicio") && obj.getInt("inicio") == 1) {
                yaRecibiLote = false;
                myHandler.post(this::borrarDatos);
                Log.d(TAG, "🔁 Reinicio automático por bandera 'inicio':1");
            }

            // Si ya se cargó el lote completo, no seguir cargando
            if (yaRecibiLote) return;

            JSONArray lote = obj.getJSONArray("lote");
            // Set before the loop, so a malformed pair halfway through leaves the earlier samples
            // posted and the flag still true; the rest of that batch is not read again.
            yaRecibiLote = true;
            // Recorre todas las mediciones
            for (int i = 0; i < lote.length(); i++) {
                JSONObject par = lote.getJSONObject(i);

                float t = (float) par.getDouble("t"); // tiempo en segundos
                float v = (float) par.getDouble("v"); // valor medido

                // Each pair is posted as its own task, and the tasks run on the main thread in
                // array order.
                agregarMuestra(t, v);

            }

            Log.d(TAG,"fin:"+fin);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ===============================
    // ACTUALIZACIÓN DE GRAFICADOR
    // ===============================

    final Runnable actualizacionMuestra = new Runnable() {
        @Override
        public void run() {
            tabla.setEtiquetaColumnas("Tiempo en s", "Medida en " + AlmacenDatosPrincipalRAM.unidad);
            tabla.enviarDatos(tiempo_segundos + "", medida + "");

        }
    };

    private void actualizarMuestra() { myHandler.post(actualizacionMuestra); }


    private void agregarMuestra(float tSeg, float valor) {
        // The lambda reads minimo, maximo, numero_datos_grafica and periodo_pub when it runs, not
        // when it is posted, so it uses the latest parsed message.
        myHandler.post(() -> {
            // Actualizar componentes de la GUI
            gauge.setMedida(valor);
            gauge.setUnidades(AlmacenDatosPrincipalRAM.unidad);
            gauge.setRango(minimo, maximo);

            tabla.setEtiquetaColumnas("Time (s)", "Value (" + AlmacenDatosPrincipalRAM.unidad+")");
            tabla.enviarDatos(tSeg+""  , valor + "");
            // Integer arithmetic multiplies first and then divides: 50 points with period 200
            // gives 10000/1000 = 10 axis units, and 3 with 300 truncates 900/1000 to 0.
            graficador.setDominioVisible(numero_datos_grafica * periodo_pub/1000);
            graficador.setTituloEjeY(AlmacenDatosPrincipalRAM.unidad);

            // Enviar datos al graficador
            AlmacenDatosPrincipalRAM.datos.add(new Entry(tSeg, valor));
            graficador.setDatos(AlmacenDatosPrincipalRAM.datos);

            // Guardar datos en archivo
            archivoTxt.llenarDatos(tSeg, valor);
        });
    }


    // ===============================
    // MENSAJES EN LA INTERFAZ
    // ===============================

    //mensaje que aparece en el recuadro vacío
    final Runnable actualizacionAviso= new Runnable() {
        @Override
        public void run() {

            // The status text comes from the shared store and is refreshed once per loop pass.
            String aviso = AlmacenDatosPrincipalRAM.conectado_PubSub;

            text_aviso.setText(aviso);

            // The on latch enables the buttons only once, the first time fin is seen as 0, so
            // later values of fin do not disable them again.
            if(fin==0 && on==0)
            {
                boton_tabla_grafica.setEnabled(true);
                botonGuardar.setEnabled(true);
                on=1;
            }
        }
    };

    private void actualizarAviso() {
        myHandler.post(actualizacionAviso);
    }

    /**
     * Flag for actualizacionAviso: 0 until the buttons are enabled, then 1 for good.
     */
    private int on=0;

    public void limpiarBroker()
    {
        // Moves the counter up toward 0 and stops there, so from the initial -2 two calls reach 0
        // and later calls change nothing.
        if (n_dato_recibido<0){
            n_dato_recibido++;
        }
    }

}
