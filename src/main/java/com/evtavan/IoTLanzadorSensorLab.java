/*
 * Entry screen of the app. It sizes text from the screen, asks for storage, phone-state, wake-lock
 * and audio permissions, shows a disclaimer that must be answered, and lays out a cover image
 * above a row of four image buttons. onCreate fixes the order of these steps. gestionarResolucion
 * must run before creacionElementosGUI because the dialog text reads tamano_letras. The buttons
 * must exist before crearGUI adds them and eventos attaches their listeners. One button opens
 * IoTSensorLab, and the other three hand a web page to whatever app handles ACTION_VIEW; screen
 * sizes go into static fields of AlmacenDatosPrincipalRAM, which is state held outside this
 * activity.
 */
package com.evtavan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evtavan.datos.AlmacenDatosPrincipalRAM;
import com.evtavan.utilidades.Boton;

import java.io.File;

public class IoTLanzadorSensorLab extends Activity 
{
	/**
	 * Beige background of the button row, applied in crearGUI.
	 */
	private int color_base=Color.rgb(235,216,190);
	
	// Botones de las diferentes pestañas
	private Boton boton_entrar;
	private Boton boton_actualizar;
	private Boton boton_leame;
	private Boton boton_tutor;
	private TextView informacion_1;
	/**
	 * Text size in sp, set by gestionarResolucion; it stays zero until that runs, so
	 * creacionElementosGUI must be called after it.
	 */
	private int tamano_letras;
	
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
		// Screen metrics are read before the portrait lock below; only the smaller side is used,
		// so the result is the same whatever the orientation at this moment.
		gestionarResolucion();
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	// Verificar permisos necesarios
    	verificarPermisos();
    	// Se crean/cargan los elementos de la interfaz gráfica - GUI
    	creacionElementosGUI();
        // The disclaimer dialog was already shown inside creacionElementosGUI; the layout set here
        // appears behind it.
        setContentView(crearGUI()); 
        // Se registran los "escuchadores"
        eventos();
		// Se crean los directorios base
		crearDirectorios();
    }

    private void gestionarResolucion() 
    {
        // Para conocer el tamaño de la pantalla
		DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        int alto = displayMetrics.heightPixels;
        int ancho = displayMetrics.widthPixels;
		int dimension_referencia;
		// The smaller side is the reference so the text size does not depend on orientation: on a
		// 1080 x 2340 screen it is 1080, and 1080 * 0.01 = 10.8 truncates to 10 sp. A side under
		// 100 pixels gives 0.
		if(alto>ancho)dimension_referencia=ancho;
		else dimension_referencia=alto;
		// Se genera el tamaño de la fuente de las letras
		tamano_letras=(int)(dimension_referencia*0.01);
		// Se crean almacenan valores básicos geométrico dela ventana...  
		AlmacenDatosPrincipalRAM.tamanoLetras=tamano_letras;
		AlmacenDatosPrincipalRAM.alto=alto;
		AlmacenDatosPrincipalRAM.ancho=ancho;
    }

	private void creacionElementosGUI() 
	{
		// Se crean los elementos de la interface
		boton_entrar=new Boton(this);
			boton_entrar.setImagen(R.drawable.entrar);
			boton_entrar.setText(" ");
		boton_leame=new Boton(this);
			boton_leame.setImagen(R.drawable.informar);
			boton_leame.setText(" ");
		boton_actualizar=new Boton(this);
			boton_actualizar.setImagen(R.drawable.actualizar);
			boton_actualizar.setText(" ");
		boton_tutor=new Boton(this);
			boton_tutor.setImagen(R.drawable.tutor);
			boton_tutor.setText(" ");
		informacion_1=new TextView(this);
		informacion_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,tamano_letras);
		informacion_1.setGravity(Gravity.FILL_HORIZONTAL);
		// setJustificationMode exists only from API 26, so older devices keep the plain fill
		// gravity.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)informacion_1.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
		String text = "1. <font color='yellow'>IoT.SensorLab</font> is one of the products achieved as a result of the research project with code <font color='red'> HERMES 64790 of the year 2025 of the Faculty of Sciences of the National University of Colombia, Medellín Campus </font> and titled: <font color='yellow'> IoT.SensorLab: TRANSFORMING MOBILE DEVICES INTO IoT MEASURING INSTRUMENTS FOR PHYSICS TEACHING</font>.<br><br>2. <font color='yellow'>IoT.SensorLab</font> uses the Internet connection and additionally it is necessary to communicate with a BROKER. Based on this, its proper functioning will depend on the bandwidth of the network.<br><br>3. <font color='yellow'>IoT.SensorLab</font> was designed to be used in the BASIC TEACHING LABORATORIES of NATURAL SCIENCES and NOT FOR PROFESSIONAL USE.<br><br>4. In activities where laboratory equipment is built, minors must be accompanied by an adult.<br><br>5. Although the use of this software should not cause damage or misconfigure the device (cell phone or tablet), the authors assume no responsibility for this.<br><br>6. If the text files or the warning notices are not displayed correctly (tildes, etc...), the Android WebView application must be updated, which can be obtained from Google Play.";
		// Html.fromHtml turns the font and br tags into styled spans and line breaks that the
		// TextView can show.
		informacion_1.setText(Html.fromHtml(text));
		informacion_1.setPadding(20,20,20,20);   // Separación del texto con los bordes
		// The scroll view lets the long notice be read inside the dialog on small screens.
		ScrollView scroller = new ScrollView(this);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("INFORMATION");
		informacion_1.setTextSize(12);
		//Configuración de la vista
		informacion_1.setPadding(20,20,20,20);   // Separación del texto con los bordes
		//Añadir el TextView al ScrollView
		scroller.addView(informacion_1);
		b.setView(scroller);
		// A null listener means ACCEPT only closes the dialog, and the activity keeps running.
		b.setPositiveButton("ACCEPT", null);
        b.setNegativeButton("NOT ACCEPT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Si no se aceptan las condiciones se cierra la actividad
				finish();
            }
        });
		Dialog d = b.create();	
        // Not cancelable, so back and touches outside cannot close it; the user must pick one of
        // the two buttons.
        d.setCancelable(false);
        d.show();
	}

	private LinearLayout crearGUI() 
	{
		// Se crea la interfaz gráfica
		LinearLayout linearLayoutPrincipal = new LinearLayout(this);
		linearLayoutPrincipal.setOrientation(LinearLayout.VERTICAL);
		linearLayoutPrincipal.setBackgroundColor(Color.BLACK);
		// With a weight sum of 10, the cover row (8.5) gets 85% of the height and the button row
		// (1.5) gets 15%; a 2000-pixel tall window gives 1700 and 300 pixels.
		linearLayoutPrincipal.setWeightSum(10);
		
		Drawable fondo;
		fondo=getResources().getDrawable(R.drawable.portada);
		
		LinearLayout linearLayoutPrimeraFila=new LinearLayout(this);
		linearLayoutPrimeraFila.setBackgroundColor(Color.BLACK);
		linearLayoutPrimeraFila.setOrientation(LinearLayout.VERTICAL);
		// The cover image becomes the row background and replaces the black color set just above.
		linearLayoutPrimeraFila.setBackgroundDrawable(fondo);
		LinearLayout linearLayoutSegundaFila=new LinearLayout(this);
		linearLayoutSegundaFila.setBackgroundColor(color_base);
		linearLayoutSegundaFila.setOrientation(LinearLayout.HORIZONTAL);
		// Four buttons of weight 1 each split the row width evenly.
		linearLayoutSegundaFila.setWeightSum(4);
		LinearLayout.LayoutParams parametrosPrimeraFila = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0);
		parametrosPrimeraFila.weight = 8.5f;
		linearLayoutPrimeraFila.setLayoutParams(parametrosPrimeraFila);
		LinearLayout.LayoutParams parametrosSegundaFila = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0); // MATCH_PARENT para el ancho, el alto lo define el peso
		parametrosSegundaFila.weight = 1.5f;
		linearLayoutSegundaFila.setLayoutParams(parametrosSegundaFila);
		linearLayoutPrincipal.addView(linearLayoutPrimeraFila);
		linearLayoutPrincipal.addView(linearLayoutSegundaFila);
		linearLayoutPrimeraFila.setGravity(Gravity.CENTER);
		// Width 0 lets the weights decide it. The same params object is added with all four
		// buttons, so each holds a reference to it, and a later change to it would affect every
		// button.
		LinearLayout.LayoutParams parametrosPegadoBotones = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		int borde=10;
		// The 10-pixel margin on every side keeps buttons apart and off the row edges; on a
		// 1080-pixel row each slot is 270 pixels, which leaves a 250-pixel-wide button.
		parametrosPegadoBotones.setMargins(borde, borde, borde, borde);
		parametrosPegadoBotones.weight=1f; // Para que todos los botones ocupen el mismo espacio
		linearLayoutSegundaFila.addView(boton_entrar, parametrosPegadoBotones);
		linearLayoutSegundaFila.addView(boton_actualizar, parametrosPegadoBotones);
		linearLayoutSegundaFila.addView(boton_leame, parametrosPegadoBotones);
		linearLayoutSegundaFila.addView(boton_tutor, parametrosPegadoBotones);
		return linearLayoutPrincipal;
	}

	private void eventos() 
	{
		
		boton_entrar.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					entrar();
				}
			}
        );
		boton_actualizar.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// The page opens in whichever app handles ACTION_VIEW for this URI;
					// startActivity throws ActivityNotFoundException if no app does.
					String url = "http://proyecto.example/evtavan/versiones.html";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			}
        );
		boton_leame.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					leame();
				}
			}
        );
		boton_tutor.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					lanzarTutorial();
				}
			}
        );
	}
	
	private void entrar() 
	{
		// Opens the next screen on top of this one, which stays in the back stack.
		Intent intent = new Intent(this, IoTSensorLab.class);
        startActivity(intent);
	}

    private void leame() 
    {
		String url = "http://proyecto.example/evtavan/software.html";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
    }

	public void lanzarTutorial()
	{
		String url = "http://proyecto.example/evtavan/tutorial.html";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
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
	// Creación de los directorios base de la aplicación
	private void crearDirectorios()
	{
		// Before Android 10 the folder goes under the shared external storage root, which needs
		// the write permission asked for in verificarPermisos; from Android 10 on it goes in the
		// app-specific external directory, which needs no permission.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		{
			File file = new File(Environment.getExternalStorageDirectory(), "evtavan/sensor_lab");
			// A folder that already exists is left alone, so repeat calls do nothing.
			if (!file.exists()) {
				// mkdirs also creates the parent evtavan folder when it is absent.
				file.mkdirs();
			}
		} 
		else 
		{
			File file = new File(this.getExternalFilesDir(null), "/evtavan/sensor_lab");
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
	// Para verificar los permisos
	public static final int MY_PERMISSIONS_REQUEST = 0;

	// Con el permiso ya respondido se intentan de nuevo los directorios base
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission answers arrive after onCreate has already tried once; calling again here lets
		// a first run create the folder once write access is granted. It runs for any request code
		// and any result.
		crearDirectorios();
	}

    public void verificarPermisos()
    {		
		// If any one of the four is missing, all four are requested together; the answer comes
		// back later in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) 
        {
            // Se solicitan los permisos que falten
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE,
																  Manifest.permission.READ_PHONE_STATE,
																  Manifest.permission.WAKE_LOCK,
																  Manifest.permission.RECORD_AUDIO
			}, MY_PERMISSIONS_REQUEST);
        }
	}
}
