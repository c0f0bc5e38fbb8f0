package com.obnetor.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilidades para medir el tiempo transcurrido y formatear fechas.
 * 
 */
public class PerformanceUtils {
	
	private static SimpleDateFormat sdf = null;
	
	/**
	 * Calcula el tiempo transcurrido hasta el momento desde la fecha
	 * especificada
	 * @param timeInicial
	 *        Fecha desde.
	 * @return
	 * 	  "Xh:Ym:Zs:Wms"
	 */
	public static String tiempoTranscurridoDesde(Date timeInicial){
		return PerformanceUtils.tiempoTranscurridoDesde(timeInicial.getTime());
	}
	/**
	 * Calcula el tiempo transcurrido hasta el momento desde la fecha
	 * en milisegundos especificada
	 * @param timeInicial
	 *        Time de la fecha inicial.
	 * @return
	 * 	  "Xh:Ym:Zs:Wms"	
	 */
	public static String tiempoTranscurridoDesde(Long timeInicial){
		long now = System.currentTimeMillis();
		long elapsedTime = now - timeInicial;
		// Example: 3723456 ms gives 1h, then 123456 ms left gives 2m, then 3456 ms gives 3s and
		// 456ms, so the result is "1h:2m:3s:456ms". A start time in the future makes every part
		// negative.
		long h = elapsedTime / (60*60*1000);
		long m = (elapsedTime % (60*60*1000)) / (60*1000);
		long s = ((elapsedTime % (60*60*1000) % (60*1000))) / 1000;
		long ms = (elapsedTime % (60*60*1000) % (60*1000)) % 1000;
		return h+"h:"+m+"m:"+s+"s:"+ms+"ms";
	}
	
	/**
	 * Pasado un dato Date genera su representacion en texto
	 * @param fecha
	 * @return
	 * 	fecha en formato "dd-MM-yyyy 'a las' HH:mm:ss:SSS"
	 */
	public static synchronized String dateFormat(Date fecha){
		// The single SimpleDateFormat is shared between calls and is not thread-safe, which is why
		// this method is synchronized.
		if (sdf == null) sdf = new SimpleDateFormat ("dd-MM-yyyy 'a las' HH:mm:ss:SSS");
		return sdf.format(fecha);
	}	
}
