/*
 * Reports five object counts for the basket and strategy server processes: baskets, indications,
 * positions, quote-manager symbols, and the symbols summed across all baskets. init() must run
 * first to create the five beans. Each getStatistics() call then refreshes their snapshots from
 * the ZConnection stores and QuoteManager, and returns them keyed by statistic key.
 * stopDatapoint() drops the beans, so getStatistics() needs another init() before it can run
 * again.
 */
package com.aldavio.monitor.statistics.dataPoint;

import com.indigo.base.Basket;
import com.indigo.sahara.communicator.ZConnection;
import com.indigo.sahara.quotefeed.QuoteManager;
import com.indigo.utils.BasketCollection;
import com.aldavio.base.AldavioProcess;
import com.aldavio.monitor.statistics.data.StatisticsDataBean;
import com.aldavio.monitor.statistics.data.SystemStatisticsConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AldavioObjectsInfoDataPoint extends AbstractSystemStatisticsDataPoint {

	/**
	 * Keys are resolved once from the shared statistics enum, and the same string names each bean
	 * and its map entry.
	 */
	private final static String BASKET_COUNT_KEY=SystemStatisticsConstants.SystemStatistics.BASKET_COUNT.getKey();
	private final static String IOI_COUNT_KEY=SystemStatisticsConstants.SystemStatistics.IOI_COUNT.getKey();
	private final static String POSITION_COUNT_KEY=SystemStatisticsConstants.SystemStatistics.POSITION_COUNT.getKey();
	private final static String QUOTE_COUNT_KEY=SystemStatisticsConstants.SystemStatistics.QUOTE_COUNT.getKey();
	private final static String SYMBOL_COUNT_KEY=SystemStatisticsConstants.SystemStatistics.SYMBOL_COUNT.getKey();
	
	private StatisticsDataBean basketCountBean;
	
	private StatisticsDataBean ioiCountBean;
	
	private StatisticsDataBean positionCountBean;
	
	private StatisticsDataBean quoteCountBean;
	
	private StatisticsDataBean symbolCountBean;
	
	@Override
	public void init() {
		basketCountBean=new StatisticsDataBean(BASKET_COUNT_KEY);
		ioiCountBean=new StatisticsDataBean(IOI_COUNT_KEY);
		positionCountBean=new StatisticsDataBean(POSITION_COUNT_KEY);
		quoteCountBean=new StatisticsDataBean(QUOTE_COUNT_KEY);
		symbolCountBean=new StatisticsDataBean(SYMBOL_COUNT_KEY);
	}

	@Override
	public List<AldavioProcess.ProcessCode> enabledForProcesses() {
		List<AldavioProcess.ProcessCode> processes=new ArrayList<AldavioProcess.ProcessCode>();
		processes.add(AldavioProcess.ProcessCode.BASKET_SERVER);
		processes.add(AldavioProcess.ProcessCode.STRATEGY_SERVER);
		return processes;
	}

	@Override
	public Map<String, StatisticsDataBean> getStatistics() {
		Map<String, StatisticsDataBean> ststisticBeans=new HashMap<String, StatisticsDataBean>(2);
		populateAldavioObjectsCounts();
		ststisticBeans.put(BASKET_COUNT_KEY, basketCountBean);
		ststisticBeans.put(IOI_COUNT_KEY, ioiCountBean);
		ststisticBeans.put(POSITION_COUNT_KEY, positionCountBean);
		ststisticBeans.put(QUOTE_COUNT_KEY, quoteCountBean);
		ststisticBeans.put(SYMBOL_COUNT_KEY, symbolCountBean);
		return ststisticBeans;
	}

	
	@Override
	public void stopDatapoint() {
		basketCountBean=null;
		ioiCountBean=null;
		positionCountBean=null;
		quoteCountBean=null;
		symbolCountBean=null;
	}
	
	private void populateAldavioObjectsCounts(){
		// The basket count is the store's size, and the symbol count below walks the same store
		// separately, so the two may disagree if baskets change in between.
		basketCountBean.setCurrentSnapshot(ZConnection.getBasketStore().size());
		ioiCountBean.setCurrentSnapshot(ZConnection.getIndicationStore().size());
		positionCountBean.setCurrentSnapshot(ZConnection.getPositionCollection().size());
		quoteCountBean.setCurrentSnapshot(QuoteManager.getInstance().getSymbolCount());
		symbolCountBean.setCurrentSnapshot(getSymbolCount());
	}
	
	/**
	 * Sums getTotalSymbols() over every basket, and an empty store gives 0; baskets with 3 and 5
	 * symbols give 8.
	 */
	private int getSymbolCount() {
		BasketCollection bc = ZConnection.getBasketStore();
		Collection<Basket> collection = null;
		int symbolCount=0;
		// The store's values are copied under its lock, so the iteration runs on a private
		// snapshot and the per-basket calls happen without holding the store lock.
		synchronized (bc) {
			collection = new Vector<Basket>(bc.values());		
		}
		Iterator<Basket> basketIter = collection.iterator();
		while (basketIter.hasNext()) {
			symbolCount += basketIter.next().getTotalSymbols();
		}
		return symbolCount;
	}	
}
