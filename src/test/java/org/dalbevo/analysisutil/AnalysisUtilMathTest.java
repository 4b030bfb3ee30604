/*
 * Checks the series arithmetic and statistics on small hand-made monthly or yearly series. The
 * helpers build UTC dates and EUR pairs, and assertValues compares values with a tolerance of
 * 1e-9. Several tests also assert that the input is or is not trimmed afterwards.
 */
package org.dalbevo.analysisutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;
import org.junit.Test;

public class AnalysisUtilMathTest {
	
	private static final Currency EUR = Currency.getInstance("EUR");
	
	/**
	 * The month is 1-based here and shifted to Calendar's 0-based field. Using UTC plus clear()
	 * makes equal arguments give equal Date objects, which the date assertions rely on.
	 */
	static Date date(final int year, final int month, final int day) {
		final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month - 1, day);
		return cal.getTime();
	}
	
	/**
	 * Left package-private so the filter test can build its series with the same dates and
	 * currency.
	 */
	static DatabaseDataPair pair(final int year, final int month, final int day, final double value) {
		return new DatabaseDataPair(date(year, month, day), value, EUR);
	}
	
	private static DatabaseData series(final DatabaseDataPair... pairs) {
		final DatabaseData data = new DatabaseData();
		for(final DatabaseDataPair pair : pairs) {
			data.add(pair);
		}
		return data;
	}
	
	private static void assertValues(final DatabaseData data, final double... expected) {
		final List<DatabaseDataPair> pairs = data.getFinancials();
		// The size is compared first, so both extra and missing entries fail even when the values
		// present match.
		assertEquals(expected.length, pairs.size());
		for(int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], pairs.get(i).getValueDouble(), 1e-9);
		}
	}
	
	@Test
	public void removeFromNowKeepsOnlyFutureEntriesInPlace() {
		// The year 2999 stays in the future, so only the second entry should survive; the test
		// checks the same object, which means the removal happens in place.
		final DatabaseData data = series(pair(2000, 1, 1, 1), pair(2999, 1, 1, 2));
		AnalysisUtilMath.removeFromNow(data);
		assertValues(data, 2);
	}
	
	@Test
	public void multiplyWithConstantLeavesInputUnchanged() {
		final DatabaseData data = series(pair(2020, 1, 1, 2), pair(2020, 2, 1, 3));
		assertValues(AnalysisUtilMath.multiplyWithConstant(data, 2.0), 4, 6);
		assertValues(data, 2, 3);
	}
	
	@Test
	public void divideByConstant() {
		assertValues(AnalysisUtilMath.divideByConstant(series(pair(2020, 1, 1, 4), pair(2020, 2, 1, 6)), 2.0), 2, 3);
	}
	
	@Test
	public void invert() {
		assertValues(AnalysisUtilMath.invert(series(pair(2020, 1, 1, 2), pair(2020, 2, 1, 4))), 0.5, 0.25);
	}
	
	@Test
	public void multiplyKeepsOnlySharedDates() {
		final DatabaseData data1 = series(pair(2020, 1, 1, 1), pair(2020, 2, 1, 2), pair(2020, 3, 1, 3));
		final DatabaseData data2 = series(pair(2020, 2, 1, 10), pair(2020, 3, 1, 20), pair(2020, 4, 1, 30));
		final DatabaseData result = AnalysisUtilMath.multiply(data1, data2);
		// Only February and March appear in both series: 2×10=20 and 3×20=60. January and April
		// are dropped.
		assertValues(result, 20, 60);
		assertEquals(date(2020, 2, 1), result.getFinancials().get(0).getDate());
	}
	
	@Test
	public void divideTrimsArgumentsButSearchesTheirSnapshots() {
		final DatabaseData data1 = series(pair(2020, 2, 1, 20), pair(2020, 2, 15, 25), pair(2020, 3, 1, 30), pair(2020, 5, 1, 50));
		final DatabaseData data2 = series(pair(2020, 1, 1, 1), pair(2020, 2, 1, 2), pair(2020, 3, 1, 4), pair(2020, 4, 1, 5));
		// April has no data1 entry: it takes May's, which the trimming removed from data1
		assertValues(AnalysisUtilMath.divide(data1, data2), 10, 7.5, 10);
		assertValues(data1, 20, 25, 30);
		assertValues(data2, 2, 4, 5);
	}
	
	@Test
	public void divideGivesData1OverData2WhenData1IsShorter() {
		final DatabaseData data1 = series(pair(2020, 1, 1, 10), pair(2020, 3, 1, 30));
		final DatabaseData data2 = series(pair(2020, 1, 1, 2), pair(2020, 2, 1, 4), pair(2020, 3, 1, 5));
		// January gives 10/2=5 and March gives 30/5=6. February has no data1 entry and yields no
		// result.
		assertValues(AnalysisUtilMath.divide(data1, data2), 5, 6);
	}
	
	@Test
	public void divideNext() {
		final DatabaseData result = AnalysisUtilMath.divideNext(series(pair(2020, 1, 1, 100), pair(2020, 2, 1, 110), pair(2020, 3, 1, 99)));
		// 110/100=1.1 and 99/110=0.9. Each ratio carries the later entry's date, and a single
		// entry yields an empty series.
		assertValues(result, 1.1, 0.9);
		assertEquals(date(2020, 2, 1), result.getFinancials().get(0).getDate());
		assertValues(AnalysisUtilMath.divideNext(series(pair(2020, 1, 1, 100))));
	}
	
	@Test
	public void polyFitFitsLineOverEpochMillis() {
		// The values rise 10 per 10 days, so a degree-2 fit is expected to come out as a line. Its
		// x axis is epoch milliseconds, so January 31 extrapolates to 130.
		final DatabaseData data = series(pair(2020, 1, 1, 100), pair(2020, 1, 11, 110), pair(2020, 1, 21, 120));
		final PolynomialFunction fitted = AnalysisUtilMath.polyFit(data, 2);
		assertEquals(1, fitted.degree());
		assertEquals(100, fitted.value(date(2020, 1, 1).getTime()), 1e-6);
		assertEquals(130, fitted.value(date(2020, 1, 31).getTime()), 1e-6);
	}
	
	@Test
	public void evalPolyProjectsYearlyAfterNewestDate() {
		final DatabaseData data = series(pair(2021, 6, 1, 5), pair(2020, 6, 1, 7));
		// The identity polynomial makes each output value equal its date's epoch millis. The two
		// existing entries keep their list order, then yearly points follow the newest date,
		// 2021-06-01, even though it is listed first.
		final DatabaseData result = AnalysisUtilMath.evalPoly(data, new PolynomialFunction(new double[] {0, 1}), 2);
		final Date[] dates = {date(2021, 6, 1), date(2020, 6, 1), date(2022, 6, 1), date(2023, 6, 1)};
		assertEquals(dates.length, result.getSize());
		for(int i = 0; i < dates.length; i++) {
			assertEquals(dates[i], result.getFinancials().get(i).getDate());
			assertEquals(dates[i].getTime(), result.getFinancials().get(i).getValueDouble(), 0);
		}
		assertValues(data, 5, 7);
	}
	
	@Test
	public void computeACGR() {
		// From 100 to 121 over 2 years: sqrt(1.21)=1.1, so the growth is 10 percent.
		assertEquals(10.0, AnalysisUtilMath.computeACGR(series(pair(2020, 1, 1, 100), pair(2022, 1, 1, 121)), 2), 1e-6);
	}
	
	@Test
	public void computeACGRGivesNullForTooFewEntriesOrNonPositiveValues() {
		// A single entry and a negative end value both give null rather than a number.
		assertNull(AnalysisUtilMath.computeACGR(series(pair(2020, 1, 1, 100)), 2));
		assertNull(AnalysisUtilMath.computeACGR(series(pair(2020, 1, 1, 100), pair(2022, 1, 1, -10)), 2));
	}
	
	@Test
	public void computeACGRfromTwoPointsInEitherOrder() {
		// From 100 to 150 over two years gives about 22.47 percent, whichever entry is listed
		// first. A single entry gives 0.
		final double expected = (Math.sqrt(1.5) - 1) * 100;
		assertEquals(expected, AnalysisUtilMath.computeACGRfromTwoPoints(series(pair(2021, 1, 1, 100), pair(2023, 1, 1, 150))), 1e-9);
		assertEquals(expected, AnalysisUtilMath.computeACGRfromTwoPoints(series(pair(2023, 1, 1, 150), pair(2021, 1, 1, 100))), 1e-9);
		assertEquals(0.0, AnalysisUtilMath.computeACGRfromTwoPoints(series(pair(2021, 1, 1, 100))), 0);
	}
	
	@Test
	public void computeAvg() {
		// (1+2+6)/3 = 3. An empty series gives NaN rather than throwing.
		assertEquals(3.0, AnalysisUtilMath.computeAvg(series(pair(2020, 1, 1, 1), pair(2020, 2, 1, 2), pair(2020, 3, 1, 6))), 1e-12);
		assertTrue(AnalysisUtilMath.computeAvg(new DatabaseData()).isNaN());
	}
}
