/*
 * Shows an editable form for the MQTT broker URL, user name, password, topic and a speed choice.
 * It stores them in the "mqtt_settings" preferences and reports them to an optional listener. The
 * constructor opens the preferences, and each call to show rebuilds the views, pre-fills them from
 * stored values or defaults and wires the SAVE button. SAVE trims the texts and stores nothing if
 * any of them is empty; otherwise it writes all five values and then calls the listener. The keys
 * written here are the ones ClientePubSubMQTT reads when it is constructed.
 */
package com.evtavan.utilidades;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class MqttSettingsDialog {
    /**
     * Receives the four saved strings after they are written. The speed choice is not passed, so
     * it must be read from the preferences.
     */
    public interface OnSettingsSavedListener {
        void onSave(String brokerUrl, String username, String password, String topic);
    }

    private final Context context;
    /**
     * May be null, and SAVE checks for that before calling it.
     */
    private final OnSettingsSavedListener listener;

    private SharedPreferences prefs;
    private EditText brokerUrl, username, password, topic;

    public MqttSettingsDialog(Context context, OnSettingsSavedListener listener) {
        this.context = context;
        this.listener = listener;
        this.prefs = context.getSharedPreferences("mqtt_settings", Context.MODE_PRIVATE);
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 50, 50, 50);
        layout.setBackgroundColor(0xFFD7CCC8);

        // Campo para Broker URL
        brokerUrl = new EditText(context);
        brokerUrl.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // These defaults appear only in the form, and nothing is stored until SAVE. Before a first
        // save, ClientePubSubMQTT falls back to its own defaults, which are empty strings.
        brokerUrl.setText(prefs.getString("brokerUrl", "tcp://203.0.113.10:1883"));
        layout.addView(createLabeledField("BROKER URL", brokerUrl));

        // Campo para Username
        username = new EditText(context);
        username.setText(prefs.getString("username", "YOUR_USERNAME"));
        layout.addView(createLabeledField("USERNAME", username));

        // Campo for Password
        password = new EditText(context);
        // The password variation masks the characters as they are typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setText(prefs.getString("password", "YOUR_PASSWORD"));
        layout.addView(createLabeledField("PASSWORD", password));

        // Campo para Topic
        topic = new EditText(context);
        topic.setText(prefs.getString("topic", "iot/test"));
        layout.addView(createLabeledField("TOPIC", topic));

        // RadioGroup para seleccionar velocidad
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        RadioButton normalButton = new RadioButton(context);
        normalButton.setText("Normal");

        RadioButton altaFreqButton = new RadioButton(context);
        altaFreqButton.setText("Alta Frecuencia");

        radioGroup.addView(normalButton);
        radioGroup.addView(altaFreqButton);

        // Exactly one option starts checked, taken from the stored flag, which is false when
        // nothing was ever saved. The RadioGroup keeps the two buttons mutually exclusive.
        boolean altaFrecuenciaDefault = prefs.getBoolean("altaFrecuencia", false);
        if (altaFrecuenciaDefault) {
            altaFreqButton.setChecked(true);
        } else {
            normalButton.setChecked(true);
        }

        // Agregar el radioGroup al layout
        layout.addView(radioGroup);

        // ScrollView para permitir desplazamiento
        ScrollView scrollView = new ScrollView(context);
        // A ScrollView takes a single child, so the whole form sits inside one layout.
        scrollView.addView(layout);

        // Crear el diálogo
        new AlertDialog.Builder(context)
                .setTitle("MQTT Configuration")
                .setView(scrollView)
                .setPositiveButton("SAVE", (dialog, which) -> {
                    String broker = brokerUrl.getText().toString().trim();
                    String user = username.getText().toString().trim();
                    // Trimming also removes leading and trailing spaces from the password.
                    String pass = password.getText().toString().trim();
                    String top = topic.getText().toString().trim();

                    boolean altaFrecuencia = altaFreqButton.isChecked();

                    // AlertDialog buttons close the dialog, so on this path the entries are
                    // dropped and the form must be opened again.
                    if (broker.isEmpty() || user.isEmpty() || pass.isEmpty() || top.isEmpty()) {
                        Toast.makeText(context, "Todos los campos son obligatorios", Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("brokerUrl", broker);
                        editor.putString("username", user);
                        editor.putString("password", pass);
                        editor.putString("topic", top);
                        editor.putBoolean("altaFrecuencia", altaFrecuencia);
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so a read right after SAVE already sees the new values.
                        editor.apply();

                        // The listener is called only after the values are stored, so anything it
                        // reads from the preferences already finds the new values.
                        if (listener != null) {
                            listener.onSave(broker, user, pass, top);
                        }

                        Toast.makeText(context, "Configuración guardada", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    private LinearLayout createLabeledField(String labelText, EditText input) {
        LinearLayout fieldLayout = new LinearLayout(context);
        fieldLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(context);
        label.setText(labelText);
        label.setTextColor(Color.BLACK);
        // A fixed label width of 300 pixels lines up the fields. The input gets width 0 and weight
        // 1, so it takes the rest of the row.
        label.setWidth(300);
        fieldLayout.addView(label);

        // The size is 12 scaled pixels, the default unit of setTextSize.
        input.setTextSize(12);  // Tamaño de fuente opcional
        fieldLayout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return fieldLayout;
    }
}
