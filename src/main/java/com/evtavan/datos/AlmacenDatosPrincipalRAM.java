/*
 * Process-wide settings and data live in public static fields that any class reads and writes
 * directly, with no locking, and they last only while the process lives. ClientePubSubMQTT updates
 * conectado and conectado_PubSub from MQTT callback threads. It takes its broker settings from
 * preferences, not from the MQTT fields here.
 */
package com.evtavan.datos;

import java.util.ArrayList;

public class AlmacenDatosPrincipalRAM {

    public static int    ESTADO = 0;

    public static String   path;

    public static String  dato_sensor;
    public static int     tipo_sensor;
    public static int     componente;

    public static int     alto, ancho, tamanoLetras;

    public static int    MODO_COMUNICACION = 1;

    public static String  MQTTHOST = "tcp://203.0.113.10:1883";
    public static String  USERNAME = "YOUR_USERNAME";
    public static String  PASSWORD = "YOUR_PASSWORD";
    public static String  topicoSensorLab = "sensorlab/g1";
    public static int periodoMuestreoSensorLab = 500;
    public static int nDatosGraficaSensorLab = 10;

    public static int intervalo = 100;
    public static int nDatosGraficaEsp_32 = 10;

    public static int    periodo = 100;

    public static String  conectado_PubSub = " ";
    public static boolean conectado = false;

    public static boolean esPUB = true;
    public static boolean capturar = false;

    public static String   unidad = "units";
    /**
     * Each array has a fixed capacity of 1000 points, so any index past 999 throws.
     */
    public static double[]   x = new double[1000];
    public static double[]   y = new double[1000];

    public static boolean modoAgrupado = false;

    public static ArrayList datos = new ArrayList();
    public static ArrayList<String> stringJSON = new ArrayList<String>();
}
