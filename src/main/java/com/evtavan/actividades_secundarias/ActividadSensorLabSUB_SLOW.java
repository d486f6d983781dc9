package com.evtavan.actividades_secundarias;

import static android.content.ContentValues.TAG;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscriber screen. A worker thread polls the MQTT client for the latest JSON message, and the
 * gauge, table, chart and text file are updated for each new sample.
 */
public class ActividadSensorLabSUB_SLOW extends Activity implements Runnable {

    //Final
    private final Handler myHandler = new Handler();
    // Colores de los objetos
    private int color_base = Color.rgb(235, 216, 190);
    private int color_fondo = Color.rgb(237, 221, 190);


    //Clases
    private DialogoSalir dialogo_salir; //dialogo de salida
    private Thread hilo; //El hilo para leer datos
    private ClientePubSubMQTT cliente; //El cliente de la comunicación

    //Objetos propios
    private GaugeSimple gauge;
    private Tabla tabla;
    private Graficador graficador;
    //Otros componentes
    private Button boton_tabla_grafica, botonGuardar;

    private TextView text_aviso;
    private LinearLayout.LayoutParams parametros_tabla_grafica;
    private LinearLayout linear_layout_segunda_fila;

    //Variables Utilidades
    private int tiempo, inicio, fin, tiempo_anterior, periodo_muestreo, periodo_pub, numero_datos_grafica;
    private float medida, tiempo_segundos;
    /**
     * Gauge range used until the first message supplies "minimo" and "maximo".
     */
    private int minimo = 0, maximo = 100, n_dato_recibido = -2;
    private String fecha;
    private volatile boolean corriendo;
    private JSONObject obj;
    private DatosTXT archivoTxt; //Objeto para manejar el txt
    private Date date; //Objeto para la fecha actual
    private DateFormat hourdateFormat; //Objeto para la fecha actual
    private int tamanoLetraResolucionIncluida;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text size is read once, so later changes to the stored size do not affect this
        // screen.
        tamanoLetraResolucionIncluida = AlmacenDatosPrincipalRAM.tamanoLetras;
        inicio = 0;
        fin = 1;
        // Polls five times per sampling period of this device's settings until a message gives the
        // publisher's period.
        periodo_muestreo = (int) (0.2 * AlmacenDatosPrincipalRAM.periodoMuestreoSensorLab);

        archivoTxt = new DatosTXT(this);


        crearElementosGUI();

        ViewGroup.LayoutParams parametro_layout_principal = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(crearGUI(), parametro_layout_principal);
        eventos();
        dialogo_salir = new DialogoSalir(this);

        crearClienteSub();
        // This Thread is never started. empezarHilo replaces it with the one that actually runs.
        hilo = new Thread(this);
        empezarComunicacionConBroker();

        // borrarDatos inside empezarHilo uses tabla and archivoTxt, so this must come after
        // crearElementosGUI. The loop reads from cliente, so it must also come after
        // crearClienteSub.
        empezarHilo(); //El hilo es el último que debe de ejecutarse

    }//onCreate

    private void crearElementosGUI() {

        //Objetos propios
        gauge = new GaugeSimple(this);
        gauge.setRango(minimo, maximo);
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
        //Botones
        boton_tabla_grafica = new Button(this);
        boton_tabla_grafica.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        boton_tabla_grafica.setText("GRAPH");
        boton_tabla_grafica.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        boton_tabla_grafica.setEnabled(false);
        botonGuardar = new Button(this);
        botonGuardar.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanoLetraResolucionIncluida);
        botonGuardar.setText("SAVE");
        botonGuardar.getBackground().setColorFilter(color_base, PorterDuff.Mode.MULTIPLY);
        botonGuardar.setEnabled(false);
        //Text

        text_aviso = new TextView(this);
        text_aviso.setGravity(Gravity.FILL_VERTICAL);
        text_aviso.setBackgroundColor(color_base);
        text_aviso.setTextSize(tamanoLetraResolucionIncluida);
        // Posted rather than run directly. The connection text is set on the main thread after
        // creation finishes.
        actualizarAviso();
        text_aviso.setTextColor(Color.BLACK);
    }

    //CrearGUI
    private LinearLayout crearGUI() {

        //Layouts
//Layout principal
        LinearLayout linear_layout_principal = new LinearLayout(this);
        linear_layout_principal.setOrientation(LinearLayout.VERTICAL);
        linear_layout_principal.setBackgroundColor(color_base);
        // Row weights add up to 10: 4.5 + 4.5 + 0.2 + 0.8.
        linear_layout_principal.setWeightSum(10);
//Primera fila
        LinearLayout linear_layout_primera_fila = new LinearLayout(this);
        linear_layout_primera_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_primera_fila.setGravity(Gravity.CENTER | Gravity.FILL);
        linear_layout_primera_fila.setBackgroundColor(color_fondo);
//Segunda fila
        linear_layout_segunda_fila = new LinearLayout(this);
        linear_layout_segunda_fila.setOrientation(LinearLayout.VERTICAL);
        linear_layout_segunda_fila.setGravity(Gravity.CENTER | Gravity.FILL);
        linear_layout_segunda_fila.setBackgroundColor(Color.rgb(245, 245, 245));
        linear_layout_segunda_fila.setWeightSum(1);
//Tercera fila
        LinearLayout linear_layout_tercera_fila = new LinearLayout(this);
        linear_layout_tercera_fila.setBackgroundColor(Color.RED);
//Cuarta fila
        LinearLayout linear_layout_cuarta_fila = new LinearLayout(this);
        linear_layout_cuarta_fila.setOrientation(LinearLayout.HORIZONTAL);
        linear_layout_cuarta_fila.setBackgroundColor(color_base);
        linear_layout_cuarta_fila.setWeightSum(2);

        //Los layaouts con sus parámetros
        LinearLayout.LayoutParams parametros;

        //Primera fila
        parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros.weight = 4.5f;
        parametros.setMargins(20, 20, 20, 20);
        linear_layout_primera_fila.setLayoutParams(parametros);
        linear_layout_principal.addView(linear_layout_primera_fila);
        //Segunda fila
        parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros.weight = 4.5f;
        parametros.setMargins(20, 20, 20, 20);
        linear_layout_segunda_fila.setLayoutParams(parametros);
        linear_layout_principal.addView(linear_layout_segunda_fila);
        //Tercera fila
        parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros.weight = 0.2f;
        parametros.setMargins(20, 0, 20, 0);
        linear_layout_tercera_fila.setLayoutParams(parametros);
        linear_layout_principal.addView(linear_layout_tercera_fila);
        //Cuarta fila
        parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros.weight = 0.8f;
        parametros.setMargins(20, 20, 20, 20);
        linear_layout_cuarta_fila.setLayoutParams(parametros);
        linear_layout_principal.addView(linear_layout_cuarta_fila);
//Rellenamos el layout
        linear_layout_primera_fila.addView(gauge);
        parametros_tabla_grafica = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        parametros_tabla_grafica.weight = 1;
        // This params object is reused when the table and graph are swapped, so whichever one is
        // shown takes the same slot.
        linear_layout_segunda_fila.addView(tabla, parametros_tabla_grafica);
        LinearLayout.LayoutParams parametrosPegadoTextView;
        parametrosPegadoTextView = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parametrosPegadoTextView.weight = 1;
        linear_layout_tercera_fila.addView(text_aviso, parametrosPegadoTextView);
        LinearLayout.LayoutParams parametros_botones_cuarta_fila;
        parametros_botones_cuarta_fila = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        parametros_botones_cuarta_fila.weight = 1;
        boton_tabla_grafica.setLayoutParams(parametros_botones_cuarta_fila);
        // Both buttons share one params object. Each has weight 1 out of a sum of 2, so each takes
        // half the width.
        botonGuardar.setLayoutParams(parametros_botones_cuarta_fila);
        linear_layout_cuarta_fila.addView(boton_tabla_grafica);
        linear_layout_cuarta_fila.addView(botonGuardar);

        return linear_layout_principal;
    }


    //Eventos
    private void eventos() {
        //Cambio de grafica a tabla o viceversa
        boton_tabla_grafica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boton_tabla_grafica.getText() == "TABLE") {
                    boton_tabla_grafica.setText("GRAPH");

                    linear_layout_segunda_fila.removeView(graficador); //Removemos el graficador
                    linear_layout_segunda_fila.addView(tabla, parametros_tabla_grafica);
                } else {
                    boton_tabla_grafica.setText("TABLE");

                    linear_layout_segunda_fila.removeView(tabla); //Removemos la tabla
                    linear_layout_segunda_fila.addView(graficador, parametros_tabla_grafica);
                }

            }
        });
        // TODO: Probar el look de los botones
        botonGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });
    }

    //Métodos para manejar la información del cliente
    public void lanzarDesconectar(){ //Desconecta del broker
        cliente.desconectar();
    }

    //Métodos para manejar el hilo
    public void empezarHilo() {

        // borrarDatos, called next, sets this to 1, so counting starts at 1 rather than 0.
        n_dato_recibido = 0;
        tiempo = 0;

        borrarDatos();//Es necesario borra los datos, asegurarnos que no hay basura

        hilo = new Thread(this);
        hilo.start();


    }

    public void detenerHilo() {
        //TODO:Ver si podemos detener el broker sin problemas

        corriendo = false;
    }

    //Métodos para la comunicación con el MQTT
    private void crearClienteSub() {
        cliente = new ClientePubSubMQTT(this);
    }

    public void empezarComunicacionConBroker() {

        cliente.conectar();
    }

    private void terminarComunicacionConBroker() {

        cliente.desconectar();
    }

    //Métodos de aplicación
    private void borrarDatos() {
        n_dato_recibido = 1;//Obviamos el primero para que el inicial esté limpio
        AlmacenDatosPrincipalRAM.datos.clear();
        tabla.borrar();
        archivoTxt.borrarDatos();

    }

    //Hilo
    @Override
    public void run() {
        corriendo = true;
        while (corriendo) {
            leer();
            // Refreshes the connection notice on every poll, whether or not a message arrived.
            actualizarAviso();

            try {
                // An interrupt is only logged and does not end the loop. Only clearing corriendo
                // stops it.
                Thread.sleep(periodo_muestreo);//El periodo de muestreo
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //Lee un dato del cliente y lo procesa si es nuevo
    private void leer() {

        //Leemos del cliente
        String nuevo_dato_string;
        //Intentamos leer el dato
        nuevo_dato_string = cliente.leerString();

        if (nuevo_dato_string != null) {


            convertirStringJson(nuevo_dato_string);//Adapta la información recibida y la convierte en las varaibles correspondientes
            gauge.setMedida(medida);
            limpiarBroker(); //Durante las dos primeras muestras no se recogen datos


            // Several reads fall in each publish period, so the same message is usually read more
            // than once. Only a changed "tiempo" counts as a new sample.
            if (tiempo != tiempo_anterior) {//Comprobación que hay un valor nuevo

//Posibilidades

            if (n_dato_recibido>0||n_dato_recibido==0){ // Durante las dos primeras muestras no recogemos datos
                actualizarMuestra();

                n_dato_recibido++;
            }else{

                Log.d(TAG, "son iguales");}

                }else{
                    Log.d(TAG, "son iguales");//Era el mismo dato de muestra

                }

            tiempo_anterior = tiempo; //Actualiza el tiempo anterior
        } else {
            Log.d(TAG, "No recibe datos...");
        }

    }

    private void guardar() {
        archivoTxt.guardar(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        dialogo_salir.mostrarPopMenu();
    }

    @Override
    protected void onDestroy() {
        // Stops the read loop and disconnects from the broker. The worker finishes its current
        // iteration and sleep before it exits.
        super.onDestroy();
        if (hilo != null) {
            detener();
            hilo = null;
        }
        if (cliente != null) {
            terminarComunicacionConBroker();

        }

    }

    //Métodos eleminar dependientes
    public void detener() {
        corriendo = false;

        // Only drops the reference and does not interrupt. The worker exits after its current
        // sleep, once it sees corriendo false.
        hilo = null;

    }
    //convertir datos, debería de convertir el JSON a double
    public void convertirStringJson(String datoString) {
        //Pasamos los datos JSON que recibimos del broker a double para
        //llenar las listas

        //Pasamos el string con el JSON
        try {
            // If parsing fails, the message is skipped and every field keeps its previous value.
            obj = new JSONObject(datoString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        //Mensaje de cabecera
        try {
            AlmacenDatosPrincipalRAM.unidad = obj.getString("unidad");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All numeric fields share one try. If a key is missing, the fields read before it keep
        // the new values and those after it keep the previous message's values.
        try {
            //Tiempo
            tiempo = obj.getInt("tiempo");

            //Periodo de muestreo
            periodo_pub = obj.getInt("periodo");
            // Polls five times per publish period, so a "periodo" of 1000 ms gives a 200 ms sleep.
            periodo_muestreo=(int)(0.2*periodo_pub);//Muestrea 5 veces por periodo de publicación

            //Numero de datos para la grafica
            numero_datos_grafica = obj.getInt("n_datos_grafica");

            //Medida
            medida = (float) obj.getDouble("valor");

            //Mínimo
            minimo = obj.getInt("minimo");

            //Máximo
            maximo = obj.getInt("maximo");

            //iniciar
            inicio = obj.getInt("iniciar");

            //final
            fin = obj.getInt("final");

            //Modo agrupado
            AlmacenDatosPrincipalRAM.modoAgrupado = (obj.has("modo_agrupado") && (obj.getInt("modo_agrupado") == 1));

            Log.d(TAG, "fin:" + fin);
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }


    //Modifica
    private void actualizarMuestra() {
        myHandler.post(actualizacionMuestra);
    }

    /**
     * Runs on the main thread and reads the fields when it runs, not when it was posted. A later
     * message may already have overwritten them by then.
     */
    final Runnable actualizacionMuestra = new Runnable() {
        public void run() {
//Comprobamos si se pulsa el botón play de iniciar
            if (inicio == 1) {
                borrarDatos();
            }



//Gauge
            gauge.setUnidades(AlmacenDatosPrincipalRAM.unidad);
            gauge.setRango(minimo, maximo);
//Tabla
            tiempo_segundos = ((float) Math.round(tiempo * 0.001 * 100)) / 100;
            tabla.setEtiquetaColumnas("Tiempo en s", "Medida en " + AlmacenDatosPrincipalRAM.unidad);
            // The table, chart and text file all receive the same rounded time and measurement for
            // each sample.
            tabla.enviarDatos(String.valueOf(tiempo_segundos), String.valueOf(medida));

            //Grafica
            graficador.setDominioVisible(numero_datos_grafica * periodo_pub / 1000);
            graficador.setTituloEjeY(AlmacenDatosPrincipalRAM.unidad);
            // This is the shared list that borrarDatos clears. The whole list is passed to the
            // chart on every sample, not just the new point.
            AlmacenDatosPrincipalRAM.datos.add(new Entry(tiempo_segundos, medida));

            graficador.setDatos(AlmacenDatosPrincipalRAM.datos);

//Actualizamos el archivo txt

            archivoTxt.llenarDatos(tiempo_segundos, medida);

            if(fin==0){ //Ya ha terminado la conexión
                if(inicio==1){//Si se ha pulsado el botón de inicio se activa el botón de tabla/gráfica
                    boton_tabla_grafica.setEnabled(true);
                    botonGuardar.setEnabled(true);
                }

            }

        }
    };

    //Modifica
    private void actualizarAviso() {
        myHandler.post(actualizacionAviso);
    }

    final Runnable actualizacionAviso = new Runnable() {
        public void run() {
        //cambio el mensaje para avisar si se tiene conexión

            String aviso = AlmacenDatosPrincipalRAM.conectado_PubSub;
            text_aviso.setText(aviso);

        }
    };
    /**
     * Only counts negative values up toward 0. Once the count is 0 or more, this does nothing.
     */
    public void limpiarBroker(){
        //Limpiamos el broker

        if (n_dato_recibido < 0 ) {//Durante las primeras muestras no recibimos datos

            n_dato_recibido++;
        }
    }
}
