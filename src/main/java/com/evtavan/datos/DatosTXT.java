/*
 * Collects time and value pairs in memory and writes them to a tab-separated text file named after
 * the current time. llenarDatos appends to two parallel Vectors at the same index, guardar walks
 * them together, and borrarDatos empties both. Saving does not clear the buffers.
 */
package com.evtavan.datos;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class DatosTXT {

    private Vector almacen_tiempo = new Vector();
    private Vector almacen_datos = new Vector();

    private Activity actividad;

    //CONSTRUCTOR
    public DatosTXT(Activity actividad){
        this.actividad = actividad;
    }

    /**
     * Both values are autoboxed to Double. Adding to both lists in one call keeps their sizes
     * equal, which guardar relies on when it reads index i from each.
     */
    public void llenarDatos(double tiempo2, double dato2){
        almacen_tiempo.addElement(tiempo2);
        almacen_datos.addElement(dato2);
    }

    public void borrarDatos(){
        almacen_tiempo.removeAllElements();
        almacen_datos.removeAllElements();
    }

    public void guardar(Context contexto){
        FileOutputStream fos;
        OutputStreamWriter osw;
        Date date = new Date();
        DateFormat hora_fecha = new SimpleDateFormat("yy-MM-dd hh:mm:ss");
        File path;

        try{
            // Below Android 10 the file goes under the shared external storage root. From Android
            // 10 on it goes to this app's own external files folder.
            if(Build.VERSION.SDK_INT< Build.VERSION_CODES.Q){
                path = new File(Environment.getExternalStorageDirectory(), "evtavan/sensor_lab");
            }else{
                path = new File(contexto.getExternalFilesDir(null),"/evtavan/sensor_lab");
            }
            String marca = hora_fecha.format(date);
            File nameFile = new File(path, "datos_"+marca+".txt");
            fos = new FileOutputStream(nameFile);
            osw = new OutputStreamWriter(fos);

            for(int i=0;i <almacen_tiempo.size();i++){
                // The casts unbox the stored Double values.
                double tiempo = (double) almacen_tiempo.get(i);
                double dato =  (double) almacen_datos.get(i);

                DecimalFormatSymbols simbolo_decimal = new DecimalFormatSymbols();
                // The decimal point is forced so the file reads the same in every locale, whatever
                // the device's own separator.
                simbolo_decimal.setDecimalSeparator('.');
                DecimalFormat escalar_tiempo = new DecimalFormat("0.00",simbolo_decimal);
                DecimalFormat escalar_magnitud= new DecimalFormat("0.00",simbolo_decimal);

                // Example: time 1.5 and value 3.14159 give "1.50", three tabs, "3.14", then CRLF.
                osw.write(escalar_tiempo.format(tiempo));
                osw.write("\t");
                osw.write("\t");
                osw.write("\t");
                osw.write(escalar_magnitud.format(dato)+ "\r\n");
            }
            osw.flush();
            osw.close();

            String aviso;

            // The message names the folder that matches the branch chosen above for the path.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
                aviso = "The data was saved in the folder:\nMis archivos/evtavan/sensor_lab";
            }else{
                aviso = "The data was saved in the folder:\nAndroid/data/com.evtavan/files/evtavan/sensor_lab";
            }

            Toast tost = Toast.makeText(actividad,aviso,Toast.LENGTH_LONG);
            tost.show();
        }catch(IOException ex){
            ex.printStackTrace();
            Toast.makeText(actividad,"The data could not be saved",Toast.LENGTH_LONG).show();
        }
    }
}
