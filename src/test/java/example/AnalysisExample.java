/*
 * Builds two six-year series that share their dates and runs three analyses on them, printing each
 * result. The shares series is used only as the divisor for revenue per share.
 */
package example;

import java.util.Calendar;
import java.util.Currency;

import org.dalbevo.analysisutil.AnalysisUtilFilter;
import org.dalbevo.analysisutil.AnalysisUtilMath;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;

/**
 * Builds two small yearly series, denoises and divides them and prints their growth.
 */
public final class AnalysisExample {
	
	public static void main(final String[] args) {
		final double[] revenue = {100, 104, 98, 150, 155, 149};
		final double[] shares = {10, 10, 11, 12, 12, 13};
		final DatabaseData revenueData = new DatabaseData();
		final DatabaseData sharesData = new DatabaseData();
		final Calendar cal = Calendar.getInstance();
		// Clearing first zeroes the time fields, so both series get the same midnight dates and
		// the division can match them.
		cal.clear();
		cal.set(2018, Calendar.DECEMBER, 31);
		for(int i = 0; i < revenue.length; i++) {
			revenueData.add(new DatabaseDataPair(cal.getTime(), revenue[i], Currency.getInstance("EUR")));
			sharesData.add(new DatabaseDataPair(cal.getTime(), shares[i], Currency.getInstance("EUR")));
			// Stepping one year per pass gives the dates 2018-12-31 through 2023-12-31, the same
			// six for both series.
			cal.add(Calendar.YEAR, 1);
		}
		
		print("revenue denoised (lambda 5)", AnalysisUtilFilter.filterTotalVariationDenoising(revenueData, 5.0));
		print("revenue per share", AnalysisUtilMath.divide(revenueData, sharesData));
		// The doubled percent sign prints a literal percent, since the tests expect computeACGR to
		// return a percentage.
		System.out.printf("revenue growth per year over 5 years: %.2f %%%n", AnalysisUtilMath.computeACGR(revenueData, 5));
	}
	
	private static void print(final String title, final DatabaseData data) {
		System.out.println(title + ":");
		for(final DatabaseDataPair pair : data.getFinancials()) {
			System.out.printf("  %tF  %.3f %s%n", pair.getDate(), pair.getValueDouble(), pair.getCurrency());
		}
	}
}
