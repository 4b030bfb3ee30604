/*
 * Static helpers that transform DatabaseData series: scaling, inversion, date-matched products and
 * ratios, successive ratios, polynomial fitting and evaluation, growth rates and averages. Most
 * methods build a new pair list and return it in a DatabaseData copied from an input.
 * removeFromNow and divide instead change the lists of the data they are given. computeACGR chains
 * polyFit and evalPoly, fitting first and then evaluating the fit at two dates.
 */
package org.dalbevo.analysisutil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.optimization.fitting.CurveFitter;
import org.apache.commons.math3.optimization.general.LevenbergMarquardtOptimizer;
import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;

public final class AnalysisUtilMath {
	
	/**
	 * Removes in place every pair dated strictly before the current instant, so only present and
	 * future entries remain.
	 */
	public static void removeFromNow(DatabaseData data){
		Date currentDate = new Date();

		for(final Iterator<DatabaseDataPair> iterator = data.getFinancials().iterator(); iterator.hasNext(); ) {
			final DatabaseDataPair next = iterator.next();
			if(next.getDate().before(currentDate)) {
			    iterator.remove();
			}
		}
	}
	
	private AnalysisUtilMath () {
	}
	
	/**
	 * multi is unboxed for each element, so a null factor throws NullPointerException once the
	 * list is non-empty.
	 */
	public static DatabaseData multiplyWithConstant (final DatabaseData data, final Double multi) {
		final List<DatabaseDataPair> result = new ArrayList<>();
		
		for(Iterator<DatabaseDataPair> iterator = data.getFinancials().iterator(); iterator.hasNext(); ) {
			result.add(new DatabaseDataPair(iterator.next()));
		}
		
		for(int i = 0; i < result.size(); i++) {
			double yItemOrg = result.get(i).getValueDouble();
			double yItem = yItemOrg * multi;
			result.get(i).setValueDouble(yItem);
		}
		
		final DatabaseData returnData = new DatabaseData(data);
		returnData.setFinancials(result);
		return returnData;
	}
	
	public static DatabaseData divideByConstant (final DatabaseData data, final Double divisor) {
		// A divisor of 0.0 gives a factor of Infinity, so non-zero values become infinite and
		// zeros become NaN.
		return multiplyWithConstant(data, 1./divisor);
	}
	
	public static DatabaseData invert (final DatabaseData data) {
		final List<DatabaseDataPair> result = new ArrayList<>();
		
		for(Iterator<DatabaseDataPair> iterator = data.getFinancials().iterator(); iterator.hasNext(); ) {
			DatabaseDataPair next = iterator.next();
			Double valueDouble = next.getValueDouble();
			Date date = next.getDate();
			Currency currency = next.getCurrency();
			// A zero value gives Infinity rather than an exception, because this is double
			// division.
			result.add(new DatabaseDataPair(date, 1.0/valueDouble, currency));
		}
		
		final DatabaseData returnData = new DatabaseData(data);
		returnData.setFinancials(result);
		return returnData;
	}
	
	public static DatabaseData multiply (final DatabaseData data1, final DatabaseData data2) {
		final List<DatabaseDataPair> result = new ArrayList<>();
		List<DatabaseDataPair> outerData;
		List<DatabaseDataPair> innerData;
		
		// the larger dataset drives the outer loop
		if(data1.getFinancials().size() >= data2.getFinancials().size()) {
			outerData = data1.getFinancials();
			innerData = data2.getFinancials();
		} else {
			outerData = data2.getFinancials();
			innerData = data1.getFinancials();
		}
		
		for(Iterator<DatabaseDataPair> outerIterator = outerData.iterator(); outerIterator.hasNext(); ) {
			DatabaseDataPair nextOuter = outerIterator.next();
			
			final Date dateOuter = nextOuter.getDate();
			final Currency currency = nextOuter.getCurrency();
			
			for(Iterator<DatabaseDataPair> innerIterator = innerData.iterator(); innerIterator.hasNext(); ) {
				
				DatabaseDataPair nextInner = innerIterator.next();
				Date dateInner = nextInner.getDate();
				if(dateOuter.equals(dateInner)) {
					double yOuter = nextOuter.getValueDouble();
					double yInner = nextInner.getValueDouble();
					double yMultiplication = yOuter * yInner;
					
					result.add(new DatabaseDataPair(dateOuter, yMultiplication, currency));
				}
			}
		}
		
		// Metadata always comes from data1, whichever list drove the loop.
		final DatabaseData returnData = new DatabaseData(data1);
		returnData.setFinancials(result);
		return returnData;
	}
	
	public static DatabaseData divide (final DatabaseData data1, final DatabaseData data2) {
		final List<DatabaseDataPair> result = new ArrayList<>();
		List<DatabaseDataPair> outerData;
		List<DatabaseDataPair> innerData;

		// These copies are taken before the trimming loops below and serve as the inner lists for
		// the lookup.
		DatabaseData data1Orig = new DatabaseData();
		data1Orig.copy(data1);
		DatabaseData data2Orig = new DatabaseData();
		data2Orig.copy(data2);
		
		int size1 = data1.getFinancials().size();
		int size2 = data2.getFinancials().size();
		// The first and last elements are taken as the range ends, which assumes ascending dates.
		// An empty series fails at get(0).
		Date date1Start = data1.getFinancials().get(0).getDate();
		Date date2Start = data2.getFinancials().get(0).getDate();
		Date date1End = data1.getFinancials().get(size1-1).getDate();
		Date date2End = data2.getFinancials().get(size2-1).getDate();
		// Trims data1 to data2's date range, then trims data2 to data1's range captured before
		// trimming. Both caller lists are modified.
		for(Iterator<DatabaseDataPair> iterator = data1.getFinancials().iterator(); iterator.hasNext(); ) {
			DatabaseDataPair data = iterator.next();
			Date date = data.getDate();
			if(date.before(date2Start))
				iterator.remove();
			if(date.after(date2End))
				iterator.remove();
		}
		for(Iterator<DatabaseDataPair> iterator = data2.getFinancials().iterator(); iterator.hasNext(); ) {
			DatabaseDataPair data = iterator.next();
			Date date = data.getDate();
			if(date.before(date1Start))
				iterator.remove();
			if(date.after(date1End))
				iterator.remove();
		}
		
		long resolution1 = data1.getFinancials().size();
		long resolution2 = data2.getFinancials().size();
		// loop the smaller dataset, to be quicker
		if(resolution1 < resolution2) {
			outerData = data1.getFinancials();
			innerData = data2Orig.getFinancials();
		} else {
			outerData = data2.getFinancials();
			innerData = data1Orig.getFinancials();
		}
		
		for(Iterator<DatabaseDataPair> outerIterator = outerData.iterator(); outerIterator.hasNext(); ) {
			DatabaseDataPair nextOuter = outerIterator.next();
			
			final Date dateOuter = nextOuter.getDate();
			final Currency currency = nextOuter.getCurrency();
			
			for(Iterator<DatabaseDataPair> innerIterator = innerData.iterator(); innerIterator.hasNext(); ) {
				DatabaseDataPair nextInner = innerIterator.next();
				Date dateInner = nextInner.getDate();
				// Each outer date takes the first inner entry dated on or after it, then stops.
				// The ratio is always data1 over data2: with data1 outer at day 5 and value 10,
				// and inner entries day 4 = 2 and day 6 = 5, the result is 10/5 = 2.0.
				if(dateInner.after(dateOuter) || dateInner.equals(dateOuter)) {
					double yOuter = nextOuter.getValueDouble();
					double yInner = nextInner.getValueDouble();
					double yDivision;
					if(resolution1 < resolution2) {
						yDivision = yOuter / yInner;
					} else {
						yDivision = yInner / yOuter;
					}
					
					result.add(new DatabaseDataPair(dateOuter, yDivision, currency));
					break;
				}
			}
		}
		
		final DatabaseData returnData = new DatabaseData(data1);
		returnData.setFinancials(result);
		return returnData;
	}

	/**
	 * Each result is a value divided by its predecessor, dated with the later entry. For example,
	 * 100, 110, 121 gives 1.1 and 1.1. A series of n entries yields n-1 results, or none when n is
	 * at most 1.
	 */
	public static DatabaseData divideNext (final DatabaseData data) {
		DatabaseDataPair previous = null;
		final List<DatabaseDataPair> result = new ArrayList<>();
		
		Iterator<DatabaseDataPair> iterator = data.getFinancials().iterator();
		if(iterator.hasNext())
			previous = iterator.next();
		
		while(iterator.hasNext()) {
			final DatabaseDataPair next = iterator.next();
			final Double nextValue = next.getValueDouble();
			final Date nextDate = next.getDate();
			final Currency currency = next.getCurrency();
			
			final Double previousValue = previous.getValueDouble();
			
			result.add(new DatabaseDataPair(nextDate, nextValue / previousValue, currency));
			previous = next;
		}
		
		final DatabaseData returnData = new DatabaseData(data);
		returnData.setFinancials(result);
		return returnData;
	}
	
	/**
	 * x is epoch milliseconds. The zero-filled start vector has order entries, so the fitted
	 * polynomial has order coefficients and degree order-1.
	 */
	public static PolynomialFunction polyFit(final DatabaseData data, final int order){
		final CurveFitter fitter = new CurveFitter(new LevenbergMarquardtOptimizer());
		for (final DatabaseDataPair d : data.getFinancials()) {
			final double time = d.getDate().getTime();
			final double value = d.getValueDouble();
			fitter.addObservedPoint(time, value);
		}
		final double[] init = new double[order];
		final double[] best = fitter.fit(new PolynomialFunction.Parametric(), init);
		return new PolynomialFunction(best);
	}

	/**
	 * Every copied date is re-evaluated, so the original values are replaced by fitted ones.
	 * yearsToProject extra points are appended at 12-month steps after the newest item; 0 appends
	 * none.
	 */
	public static DatabaseData evalPoly(final DatabaseData data, final PolynomialFunction poly, final int yearsToProject){
		final List<DatabaseDataPair> result = new ArrayList<>();
		
		// first copy the data
		for (final Iterator<DatabaseDataPair> iterator = data.getFinancials().iterator(); iterator.hasNext();) {
			result.add(new DatabaseDataPair(iterator.next()));
		}
		
		DatabaseDataPair lastItem = data.getNewestDataItem();
		Date lastDay = lastItem.getDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(lastDay);
		for(int i=0; i< yearsToProject; i++) {
			cal.add(Calendar.MONTH, 12);
			result.add(new DatabaseDataPair(cal.getTime(), 0.0, lastItem.getCurrency()));
		}
		
		for(int i = 0; i < result.size(); i++) {
			double xItem = result.get(i).getDate().getTime();
			double yItem = poly.value(xItem);
			result.get(i).setValueDouble(yItem);
		}
		
		final DatabaseData returnData = new DatabaseData(data);
		returnData.setFinancials(result);
		return returnData;
	}
	
	/**
	 * Returns null for one point or fewer, or when either fitted value is not positive. polyFit
	 * with order 2 fits a straight line. It is evaluated at the last element's date and at that
	 * date minus years, then annualised: PV 100, FV 121, years 2 gives (1.1 - 1) * 100 = 10.
	 */
	public static Double computeACGR(final DatabaseData data, final int years){
		if(data.getFinancials().size() <= 1)
			return null;
		
		final PolynomialFunction pData = polyFit(data, 2);
		
		// current date, PV is present value, FV is future value
		final DatabaseDataPair dataPair = data.getFinancials().get(data.getFinancials().size() - 1);
		final Date dateFV = dataPair.getDate();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(dateFV);
		cal.add(Calendar.YEAR, -years);
		final Date datePV = cal.getTime();
		
		final DatabaseData dataPoints = new DatabaseData();
		dataPoints.add( new DatabaseDataPair( datePV, 0.0, dataPair.getCurrency() ) );
		dataPoints.add( new DatabaseDataPair( dateFV, 0.0, dataPair.getCurrency() ) );
		
		final List<DatabaseDataPair> fData = evalPoly(dataPoints, pData, 0).getFinancials();
		
		final Double valuePV = fData.get(0).getValueDouble();
		final Double valueFV = fData.get(1).getValueDouble();
		
		if(valuePV <= 0.0 || valueFV <= 0.0)
			return null;
		
		return (Math.pow(valueFV / valuePV, 1.0 / years) - 1.0) * 100.0;
	}

	/**
	 * Returns 0.0 unless there are exactly two points. The earlier-dated point is taken as the
	 * present value. Years are measured as 365-day spans in milliseconds, so 100 to 110 over 365
	 * days gives 10.
	 */
	public static Double computeACGRfromTwoPoints(final DatabaseData data){
		if(data.getSize() != 2)
			return 0.0;
		
		final List<DatabaseDataPair> fData = data.getFinancials();
		if(fData.get(0).getDate().before(fData.get(1).getDate())) {
			final double valuePV = fData.get(0).getValueDouble();
			final double valueFV = fData.get(1).getValueDouble();
			final double diff = fData.get(1).getDate().getTime() - fData.get(0).getDate().getTime();
			final double d = 365.0*24.0*3600.0*1000.0;
			final double years = diff / d;
			return (Math.pow(valueFV / valuePV, 1.0 / years) - 1.0) * 100.0;
		} else {
			final double valuePV = fData.get(1).getValueDouble();
			final double valueFV = fData.get(0).getValueDouble();
			final double diff = fData.get(0).getDate().getTime() - fData.get(1).getDate().getTime();
			final double d = 365.0*24.0*3600.0*1000.0;
			final double years = diff / d;
			return (Math.pow(valueFV / valuePV, 1.0 / years) - 1.0) * 100.0;
		}
	}
	
	/**
	 * Returns the value of the first entry dated at or after targetDate, or the last entry's value
	 * if none is. An empty list throws.
	 */
	private static double getDateNearest (final List<DatabaseDataPair> data, final Date targetDate){
		for(int i = 0; i < data.size(); i++) {
			final Date date = data.get(i).getDate();
			if(date.compareTo(targetDate) >= 0) {
				return data.get(i).getValueDouble();
			}
		}
		
		return data.get(data.size()-1).getValueDouble();
	}
	
	/**
	 * An empty series gives 0.0 / 0, which is NaN.
	 */
	public static Double computeAvg(final DatabaseData data){
		final int size = data.getSize();
		double sum = 0.0;
		for(int i=0;i<size;i++)
			sum += data.getFinancials().get(i).getValueDouble();

		return sum / size;
	}
}
