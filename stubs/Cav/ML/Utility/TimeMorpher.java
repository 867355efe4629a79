package Cav.ML.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the monitoring product's date utility: converts between dates and epoch millis in
 * the machine's time zone.
 */
public class TimeMorpher {

	public static long dateToMillis(String date, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(date).getTime();
	}

	public static String millisToDate(long millis, String format) {
		return new SimpleDateFormat(format).format(new Date(millis));
	}
}
