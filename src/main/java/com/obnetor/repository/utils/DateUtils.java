package com.obnetor.repository.utils;

import com.obnetor.repository.exceptions.RepositoryException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Utilidades de conversion de fechas.
 * 
 */
public class DateUtils {

	/**
	 * Fecha en milisegundos desde 1970.
	 */
	public static long dateToLong(Date date) {
		return date.getTime();
	}

	/**
	 * Convierte un texto en XMLGregorianCalendar.
	 * @param value
	 *        Fecha en texto
	 * @param pattern
	 *        Formato de la fecha; si es null, formato XML (ISO 8601), p.ej. 2020-05-31T10:00:00.000+02:00
	 */
	public static XMLGregorianCalendar stringToXMLGregorianCalendar(String value, String pattern) throws RepositoryException {
		try {
			DatatypeFactory factory = DatatypeFactory.newInstance();
			if (pattern == null)
				return factory.newXMLGregorianCalendar(value.trim());

			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(new SimpleDateFormat(pattern).parse(value));
			return factory.newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException | ParseException | IllegalArgumentException e) {
			throw new RepositoryException("Fecha no valida: " + value, e);
		}
	}

	public static Date xmlGregorianCalendarToDate(XMLGregorianCalendar calendar) {
		return calendar.toGregorianCalendar().getTime();
	}
}
