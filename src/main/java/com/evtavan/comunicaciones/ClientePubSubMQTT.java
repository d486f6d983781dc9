/*
 * Wraps a Paho asynchronous MQTT client. It connects to the broker set in the "mqtt_settings"
 * preferences, subscribes to one topic, keeps the newest payload received and publishes to that
 * same topic. conectar builds the client and registers this object as both the message callback
 * and the connect listener, so onSuccess or onFailure follows, and onSuccess then subscribes. The
 * connection state is mirrored into this instance's flag and into
 * AlmacenDatosPrincipalRAM.conectado and conectado_PubSub. Callbacks run on Paho's threads, which
 * is why the shared fields are volatile and toasts are posted to the main looper.
 */
package com.evtavan.comunicaciones;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evtavan.datos.AlmacenDatosPrincipalRAM;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class ClientePubSubMQTT implements MqttCallback, IMqttActionListener {

    private static final String TAG = "ClientePubSubMQTT";

    private final Activity actividad;
    private final String MQTTHOST;
    private final String USERNAME;
    private final String PASSWORD;
    private final String topicStr;
    private final MqttConnectOptions options;
    private MqttAsyncClient client;
    private volatile boolean conectado = false;
    /**
     * Holds only the last payload received; each new message replaces it, and it stays null until
     * the first one arrives.
     */
    private volatile String datoString;

    public ClientePubSubMQTT(Activity actividad) {
        this.actividad = actividad;

        // Leer configuración de SharedPreferences
        SharedPreferences prefs = actividad.getSharedPreferences("mqtt_settings", Context.MODE_PRIVATE);
        // The preference file and keys match those written by MqttSettingsDialog. They are read
        // once here, so a later save takes effect only in a new instance, and each value is an
        // empty string if nothing was ever saved.
        MQTTHOST = prefs.getString("brokerUrl", "");
        USERNAME = prefs.getString("username", "");
        PASSWORD = prefs.getString("password", "");
        topicStr = prefs.getString("topic", "");

        // Configuración de opciones de conexión
        options = new MqttConnectOptions();
        // A clean session means the broker keeps no subscriptions between connections, so
        // onSuccess subscribes again after every connect.
        options.setCleanSession(true);
        options.setUserName(USERNAME);
        options.setPassword(PASSWORD.toCharArray());
    }

    public void conectar() {
        // Each call makes a fresh random client id and a new client object, which replaces the
        // reference held in client.
        String clientId = MqttClient.generateClientId();
        try {
            client = new MqttAsyncClient(MQTTHOST, clientId, new MemoryPersistence());
            // The callback is set before connect, so a message or a connection loss right after
            // connecting already reaches this object.
            client.setCallback(this);
            client.connect(options, null, this);  // `this` implementa IMqttActionListener
            Log.d(TAG, "🔌 Intentando conectar al broker: " + MQTTHOST);
        } catch (MqttException | IllegalArgumentException e) {
            // An empty or malformed broker URL is refused by the client constructor.
            Log.e(TAG, "❌ Error al iniciar la conexión", e);
        }
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Log.d(TAG, "✅ Conectado exitosamente al broker");
        conectado = true;
        AlmacenDatosPrincipalRAM.conectado = true;
        AlmacenDatosPrincipalRAM.conectado_PubSub = "Conectado al broker";

        // This runs on a Paho thread, and a Toast must be shown from the UI thread, hence the post
        // to the main looper.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(actividad, "Conectado al broker", Toast.LENGTH_SHORT).show());

        try {
            // Incoming messages use QoS 0; the asynchronous subscribe returns without waiting for
            // the broker's acknowledgement.
            client.subscribe(topicStr, 0);
            Log.d(TAG, "📡 Suscripción al tópico exitosa: " + topicStr);
        } catch (MqttException e) {
            Log.e(TAG, "❌ Error al suscribirse al tópico", e);
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.e(TAG, "❌ Falló la conexión al broker", exception);
        conectado = false;
        AlmacenDatosPrincipalRAM.conectado = false;
        // getMessage can be null, which gives the text "Fallo al conectar: null".
        AlmacenDatosPrincipalRAM.conectado_PubSub = "Fallo al conectar: " + exception.getMessage();
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(actividad, "Fallo al conectar: " + exception.getMessage(), Toast.LENGTH_LONG).show());
    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.w(TAG, "⚠️ Conexión perdida con el broker", cause);
        // The options set no automatic reconnect, so after a loss the state stays disconnected
        // until conectar is called again.
        conectado = false;
        AlmacenDatosPrincipalRAM.conectado = false;
        AlmacenDatosPrincipalRAM.conectado_PubSub = "Conexión perdida con el broker";
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
        String payload = new String(mqttMessage.getPayload());
        datoString = payload;
        Log.d(TAG, "📩 Mensaje recibido en " + topic + ": " + payload);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        Log.d(TAG, "📤 Mensaje entregado completamente");
    }

    public String leerString() {
        Log.d(TAG, "leyendo...");
        return datoString;
    }

    public void enviarMensaje(byte[] datoBytesEnviar) {
        if (client != null && client.isConnected()) {
            MqttMessage message = new MqttMessage();
            // QoS 2 with retain means the broker delivers exactly once and keeps this payload as
            // the topic's last value for later subscribers. This client is subscribed to the same
            // topic, so its own message also comes back through messageArrived and replaces
            // datoString.
            message.setQos(2);
            message.setRetained(true);
            message.setPayload(datoBytesEnviar);
            try {
                client.publish(topicStr, message);
                Log.d(TAG, "📤 Mensaje publicado al tópico: " + topicStr);
            } catch (MqttException e) {
                Log.e(TAG, "❌ Error al publicar mensaje", e);
            }
        } else {
            Log.w(TAG, "❌ Cliente no conectado, mensaje no enviado");
        }
    }

    public void desconectar() {
        if (client != null && client.isConnected()) {
            try {
                // Both calls are asynchronous and only send requests, so the flags below are
                // cleared without waiting for the broker. When the client is absent or not
                // connected, the method does nothing.
                client.unsubscribe(topicStr);
                client.disconnect();
                conectado = false;
                AlmacenDatosPrincipalRAM.conectado = false;
                AlmacenDatosPrincipalRAM.conectado_PubSub = "Cliente desconectado del broker";
                Log.d(TAG, "🔌 Cliente desconectado del broker");
            } catch (MqttException e) {
                Log.e(TAG, "❌ Error al desconectarse", e);
            }
        }
    }

    public boolean estaConectado() {
        // Reflects only this instance's flag; AlmacenDatosPrincipalRAM.conectado holds the same
        // value for code that has no reference to this object.
        return conectado;
    }

}
