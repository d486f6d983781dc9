/*
 * Second menu, opened from IoTLanzadorSensorLab, with a cover image over three equal buttons. One
 * button starts ActividadConfiguracion, one starts a subscriber screen and one opens
 * MqttSettingsDialog. onCreate first stores text and screen sizes in AlmacenDatosPrincipalRAM,
 * then builds the buttons, lays them out and attaches listeners. That order matters because
 * crearGUI and eventos both use the buttons. The subscriber choice reads the altaFrecuencia flag
 * from the mqtt_settings preferences on every press, so a change saved elsewhere takes effect on
 * the next press.
 */
package com.evtavan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evtavan.actividades_secundarias.ActividadConfiguracion;
import com.evtavan.actividades_secundarias.ActividadSensorLabSUB_FAST;
import com.evtavan.actividades_secundarias.ActividadSensorLabSUB_SLOW;
import com.evtavan.datos.AlmacenDatosPrincipalRAM;
import com.evtavan.utilidades.Boton;
import com.evtavan.utilidades.MqttSettingsDialog;

public class IoTSensorLab extends Activity
{
    /**
     * Beige background of the button row.
     */
    private int color_base=Color.rgb(235,216,190);
    // BOTONES
    private Boton boton_PUB;
    private Boton boton_SUB;
    private Boton boton_configurar;

    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
		gestionarResolucion();
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	// Se crean/cargan los elementos de la interfaz gráfica - GUI
    	creacionElementosGUI();
        setContentView(crearGUI()); 
        // Se registran los "escuchadores"
        eventos();
    }

    private void gestionarResolucion() 
    {
        // Para conocer el tamaño de la pantalla
		DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int alto = displayMetrics.heightPixels;
        int ancho = displayMetrics.widthPixels;
		int dimension_referencia;
		// Same rule as the entry screen: the smaller side times 0.01, truncated, so a 720 x 1600
		// screen gives 7 sp. Here the value is only stored in the shared fields.
		if(alto>ancho)dimension_referencia=ancho;
		else dimension_referencia=alto;
		// Se genera el tamaño de la fuente de las letras
		int tamano_letras=(int)(dimension_referencia*0.01);
		// Se crean almacenan valores básicos geométrico dela ventana...  
		AlmacenDatosPrincipalRAM.tamanoLetras=tamano_letras;
		AlmacenDatosPrincipalRAM.alto=alto;
		AlmacenDatosPrincipalRAM.ancho=ancho;
    }

	private void creacionElementosGUI() 
	{
		// Se crean los elementos de la interface
		boton_PUB=new Boton(this);
			boton_PUB.setImagen(R.drawable.wifi_subida);
			boton_PUB.setText(" ");
		boton_SUB=new Boton(this);
			boton_SUB.setImagen(R.drawable.wifi_bajada);
			boton_SUB.setText(" ");
		boton_configurar=new Boton(this);
			boton_configurar.setImagen(R.drawable.configuracion);
		boton_configurar.setText(" ");
	}

	private LinearLayout crearGUI() 
	{
		// Se crea la interfaz gráfica
		LinearLayout linearLayoutPrincipal = new LinearLayout(this);
		linearLayoutPrincipal.setOrientation(LinearLayout.VERTICAL);
		linearLayoutPrincipal.setBackgroundColor(Color.BLACK);
		linearLayoutPrincipal.setWeightSum(10);
		
		Drawable fondo;
		fondo=getResources().getDrawable(R.drawable.portada_dos);
		
		LinearLayout linearLayoutPrimeraFila=new LinearLayout(this);
		linearLayoutPrimeraFila.setBackgroundColor(Color.BLACK);
		linearLayoutPrimeraFila.setOrientation(LinearLayout.VERTICAL);
		linearLayoutPrimeraFila.setBackgroundDrawable(fondo);
		LinearLayout linearLayoutSegundaFila=new LinearLayout(this);
		linearLayoutSegundaFila.setBackgroundColor(color_base);
		linearLayoutSegundaFila.setOrientation(LinearLayout.HORIZONTAL);
		// Three buttons of weight 1 share the width in thirds; they get no margins, so they touch
		// each other and the row edges.
		linearLayoutSegundaFila.setWeightSum(3);
		LinearLayout.LayoutParams parametrosPrimeraFila = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0);
		// 8.5 of the total 10 gives the cover 85% of the height, which leaves 15% for the buttons.
		parametrosPrimeraFila.weight = 8.5f;
		linearLayoutPrimeraFila.setLayoutParams(parametrosPrimeraFila);
		LinearLayout.LayoutParams parametrosSegundaFila = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0); // MATCH_PARENT para el ancho, el alto lo define el peso
		parametrosSegundaFila.weight = 1.5f;
		linearLayoutSegundaFila.setLayoutParams(parametrosSegundaFila);
		linearLayoutPrincipal.addView(linearLayoutPrimeraFila);
		linearLayoutPrincipal.addView(linearLayoutSegundaFila);
		linearLayoutPrimeraFila.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams parametrosPegadoBotones = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		parametrosPegadoBotones.weight=1f; // Para que todos los botones ocupen el mismo espacio
		linearLayoutSegundaFila.addView(boton_PUB, parametrosPegadoBotones);
		linearLayoutSegundaFila.addView(boton_SUB, parametrosPegadoBotones);
		linearLayoutSegundaFila.addView(boton_configurar, parametrosPegadoBotones);
		return linearLayoutPrincipal;
	}

	private void eventos() 
	{
		boton_configurar.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
                    // Crear una instancia de MqttSettingsDialog
                    MqttSettingsDialog dialog = new MqttSettingsDialog(
                        IoTSensorLab.this, // Pasa la referencia a la Activity actual
                        (broker, user, pass, topic) -> {
                            // Se llama cuando el usuario guarda los cambios en el diálogo;
                            // aquí no se hace nada con los nuevos datos.
                        }
                    );
                    // Mostrar el diálogo
                    dialog.show();
				}
			}
        );
		// PUB leads to ActividadConfiguracion, not straight to a sensor screen.
		boton_PUB.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					lanzarConfiguracion();
				}
			}
        );
		boton_SUB.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					lanzarSUB();
				}
			}
        );
	}  

	private void lanzarConfiguracion() 
	{
		Intent intent = new Intent(this, ActividadConfiguracion.class);
        startActivity(intent);
	}

	private void lanzarSUB() 
	{
		// Set before the branch, so whichever subscriber activity starts finds the shared state
		// already at 2.
		AlmacenDatosPrincipalRAM.ESTADO=2;
        SharedPreferences prefs = getSharedPreferences("mqtt_settings", MODE_PRIVATE);
        // A missing key or preferences file reads as false, so the slow subscriber screen is the
        // default.
        boolean altaFrecuencia = prefs.getBoolean("altaFrecuencia", false);
        if(altaFrecuencia)
        {
			Intent intent = new Intent(this, ActividadSensorLabSUB_FAST.class);
			startActivity(intent);
		}
        else
        {
			Intent intent = new Intent(this, ActividadSensorLabSUB_SLOW.class);
			startActivity(intent);
        }	
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		finish();
	}

	private void pruebaSensor() 
	{
		AlmacenDatosPrincipalRAM.dato_sensor="LUXOMETER";
		AlmacenDatosPrincipalRAM.tipo_sensor=Sensor.TYPE_LIGHT;
		AlmacenDatosPrincipalRAM.unidad="lx";
		AlmacenDatosPrincipalRAM.componente=1;
	
	}
}
