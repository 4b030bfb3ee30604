/*
 * Smooths a series' values by one-dimensional total variation denoising in a single forward pass,
 * producing a new DatabaseData with the same dates and currencies. The loop keeps one open segment
 * starting at k0 and two candidate levels, vmin and vmax, and fixes a run of output values as soon
 * as the samples force the level to jump.
 */
package org.dalbevo.analysisutil;

import java.util.ArrayList;
import java.util.List;

import org.dalbevo.database.DatabaseData;
import org.dalbevo.database.DatabaseDataPair;

public final class AnalysisUtilFilter {
	
	/**
	 * Larger Lambda yields longer constant runs. The input pairs are only read. An empty series
	 * skips the loop and returns a copy with an empty list.
	 */
	public static DatabaseData filterTotalVariationDenoising(final DatabaseData data, final double Lambda) {
		// Direct (non-iterative) algorithm for 1D total variation denoising
		List<DatabaseDataPair> input = data.getFinancials();
		
		int width = input.size();
		List<DatabaseDataPair> output = new ArrayList<>();
		
		// copy all timestamps to output
		for(final DatabaseDataPair inputElement : input) {
			// The value starts as null and is set by the loop below, which writes each index from
			// k0 upward as runs are fixed.
			DatabaseDataPair outputElement = new DatabaseDataPair(inputElement.getDate(), null, inputElement.getCurrency());
			output.add(outputElement);
		}
		
		if(width>0) {
			int k=0;
			int k0=0;
			// umin and umax are running sums of residuals against vmin and vmax, clipped to
			// [-Lambda, Lambda]; kminus and kplus record the last index where each level was
			// adjusted.
			double umin=Lambda;
			double umax=-Lambda;
			double vmin=input.get(0).getValueDouble()-Lambda;
			double vmax=input.get(0).getValueDouble()+Lambda;
			int kplus=0;
			int kminus=0;
			double twolambda = 2.0*Lambda;
			double minlambda = -Lambda;
		
			for(;;) {
				// At the last sample the open segment must be closed. If the lower level
				// overshoots, the run up to kminus is written and scanning restarts after it;
				// likewise for the upper level. Otherwise the remaining samples get one averaged
				// level and the method returns.
				if(k==width-1) {
					if(umin<0) {
						do {
							output.get(k0++).setValueDouble(vmin);
						} while (k0<=kminus);
						k=k0;
						kminus=k0;
						vmin=input.get(k0).getValueDouble();
						umin=Lambda;
						umax=vmin+Lambda-vmax;
					} else if(umax>0) {
						do {
							output.get(k0++).setValueDouble(vmax);
						} while (k0<=kplus);
						k=k0;
						kplus=k0;
						vmax=input.get(k0).getValueDouble();
						umax=minlambda;
						umin=vmax+minlambda-vmin;
					} else {
						vmin += umin / (k-k0+1);
						do {
							output.get(k0++).setValueDouble(vmin);
						} while (k0<=k);
						DatabaseData returnData = new DatabaseData(data);
						returnData.setFinancials(output);
						return returnData;
					}
				} else {
					umin += input.get(k+1).getValueDouble()-vmin;
					// The next sample falls below the tube, so the run up to kminus keeps vmin and
					// a new segment starts with its levels 2*Lambda apart.
					if(umin<minlambda) {
						do {
							output.get(k0++).setValueDouble(vmin);
						} while (k0<=kminus);
						k=k0;
						kminus=k0;
						kplus=k0;
						vmin=input.get(k0).getValueDouble();
						vmax=vmin+twolambda;
						umin=Lambda;
						umax=minlambda;
					} else {
						umax += input.get(k+1).getValueDouble()-vmax;
						if (umax>Lambda) {
							do {
								output.get(k0++).setValueDouble(vmax);
							} while (k0<=kplus);
							k=k0;
							kminus=k0;
							kplus=k0;
							vmax=input.get(k0).getValueDouble();
							vmin=vmax-twolambda;
							umin=Lambda;
							umax=minlambda;
						} else {
							k=k+1;
							// Surplus residual is spread over the segment length: an excess of 0.3
							// over 3 samples raises vmin by 0.1.
							if (umin>=Lambda) {
								kminus=k;
								vmin += (umin-Lambda) / (k-k0+1);
								umin=Lambda;
							}
							if (umax<=minlambda) {
								kplus=k;
								vmax += (umax+Lambda) / (k-k0+1);
								umax=minlambda;
							}
						}
					}
				}
			}
		}
		DatabaseData returnData = new DatabaseData(data);
		returnData.setFinancials(output);
		return returnData;
	}
}
