/*
 * Checks elapsed-time text in the form hours:minutes:seconds:ms and dates in the form
 * day-month-year 'a las' time with milliseconds.
 */
package com.obnetor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class PerformanceUtilsTest {

	@Test
	public void tiempoTranscurridoYFecha() {
		// Time 1h 2m 3s ago; milliseconds vary between runs, so a regex matches that part.
		long haceUnaHora = System.currentTimeMillis() - (60 * 60 * 1000 + 2 * 60 * 1000 + 3 * 1000);
		assertTrue(PerformanceUtils.tiempoTranscurridoDesde(haceUnaHora).matches("1h:2m:3s:\\d+ms"));

		Calendar fecha = new GregorianCalendar(2020, Calendar.MAY, 31, 10, 5, 7);
		fecha.set(Calendar.MILLISECOND, 9);
		assertEquals("31-05-2020 a las 10:05:07:009", PerformanceUtils.dateFormat(fecha.getTime()));
	}
}
