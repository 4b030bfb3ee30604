/*
 * Checks total variation denoising on an eight-month series with three noisy plateaus. It expects
 * one output value per input entry, with the dates unchanged, and an empty result for an empty
 * series.
 */
package org.dalbevo.analysisutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;
import org.junit.Test;

public class AnalysisUtilFilterTest {
	
	@Test
	public void denoisesNoisyStepsIntoFlatRuns() {
		final double[] values = {1, 1.2, 0.9, 5, 5.3, 4.8, 1, 1};
		// Each plateau comes out as one flat run, giving three constant levels for the three noisy
		// steps in the input.
		final double[] expected = {1.2, 1.2, 1.2, 4.7, 4.7, 4.7, 1.25, 1.25};
		final DatabaseData data = new DatabaseData();
		for(int i = 0; i < values.length; i++) {
			data.add(AnalysisUtilMathTest.pair(2020, i + 1, 1, values[i]));
		}
		
		final List<DatabaseDataPair> result = AnalysisUtilFilter.filterTotalVariationDenoising(data, 0.5).getFinancials();
		
		assertEquals(expected.length, result.size());
		for(int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], result.get(i).getValueDouble(), 1e-9);
			// Output dates must match the input dates position by position, so the filter may
			// change only the values.
			assertEquals(data.getFinancials().get(i).getDate(), result.get(i).getDate());
		}
	}
	
	@Test
	public void emptySeriesGivesEmptyList() {
		assertTrue(AnalysisUtilFilter.filterTotalVariationDenoising(new DatabaseData(), 0.5).getFinancials().isEmpty());
	}
}
